/*
 * Outcome pair: onSuccess with the typed result, or onFailure with the throwable, code and status
 * text.
 */
package push;

public interface ResponseCallback<T> {
	
	public abstract void onFailure(Throwable e, int statusCode, String statusText);

	public abstract void onSuccess(T resultObject);
}
