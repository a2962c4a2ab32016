package push;

public interface ResponseCallback {
	
	public abstract void onError(Throwable e, int statusCode, String statusText);

	public abstract void onSuccess(Object resultObject);
}
