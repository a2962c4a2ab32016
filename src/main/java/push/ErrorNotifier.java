/*
 * Runnable that carries one failure's throwable, code and status text to its task. The task
 * forwards them to the request's callback unless it is cancelled.
 */
package push;

class ErrorNotifier implements Runnable {
	final RequestTask owner;
	Throwable e;
	int errorCode;
	String statusText;
	
	public ErrorNotifier(RequestTask owner, Throwable e, int errorCode, String statusText) {
		this.owner = owner;
		this.e = e;
		this.errorCode = errorCode;
		this.statusText = statusText;
	}
	
	@Override
	public void run() {
		owner.deliverError(e, errorCode, statusText);
	}
}
