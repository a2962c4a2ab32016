/*
 * Runnable that tells its task to pass the success result on to the request's callback.
 */
package push;

class CompletionNotifier implements Runnable {
	final RequestTask owner;

	CompletionNotifier(RequestTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.deliverSuccess();
	}
}
