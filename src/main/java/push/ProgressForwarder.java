/*
 * Turns each progress report into a ProgressNotifier posted to the main-thread handler, where the
 * task forwards it unless it is cancelled.
 */
package push;

class ProgressForwarder implements ProgressListener {
	final RequestTask task;
	
	ProgressForwarder(RequestTask task) {
		this.task = task;
	}
	
	@Override
	public void onProgress(long totalBytes, long bytesTransferred) {
		RequestTask.mainHandler.post(new ProgressNotifier(task, totalBytes, bytesTransferred));
	}
}
