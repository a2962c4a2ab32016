/*
 * Runnable holding one progress snapshot, captured when reported so later reports don't overwrite
 * it. When run, it hands the counts to the task, which drops them if it is cancelled.
 */
package push;

class ProgressNotifier implements Runnable {
	final RequestTask owner;
	
	long totalBytes;
	long bytesTransferred;
	
	public ProgressNotifier(RequestTask owner, long totalBytes, long bytesTransferred) {
		this.owner = owner;
		this.totalBytes = totalBytes;
		this.bytesTransferred = bytesTransferred;
	}
	
	@Override
	public void run() {
		owner.deliverProgress(totalBytes, bytesTransferred);
	}
}
