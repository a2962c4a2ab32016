/*
 * Runs one request on a pool thread and hands each outcome back to the main thread through posted
 * notifiers. run executes the request, counts a status below 300 as success and lets the request
 * handle the response, then closes it. It then posts either a success notifier or an error
 * notifier. Each delivery method checks the cancelled flag first, so a cancelled task reaches no
 * callback.
 */
package push;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class RequestTask implements Runnable {
	/**
	 * Bound to the main looper, so every posted notifier runs on the app's main thread.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	AbstractRequest request;
	
	private boolean cancelled;
	
	Future future;
	
	public RequestTask(AbstractRequest request) {
		this.request = request;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	final void deliverSuccess() {
		if (!isCancelled()) {
			request.deliverResult();
		}
	}
	
	final void deliverError(Throwable e, int errorCode, String statusText) {
		if (!isCancelled()) {
			request.deliverError(e, errorCode, statusText);
		}
	}
	
	final void deliverProgress(long totalBytes, long bytesTransferred) {
		if (!isCancelled()) {
			request.onProgress(totalBytes, bytesTransferred);
		}
	}
	
	void execute(ExecutorService threadPool) {
		// Keeps the Future returned by submit; the work runs later on a pool thread.
		future = threadPool.submit(this);
	}

	@Override
	public void run() {
		// errorCode also marks how far run got. It is -1 if executeRequest throws, and -2 if
		// reading the status fails, including a null response. It is the real status for codes of
		// 300 or more, and -3 if handleResponse throws.
		int errorCode = -1;
		String statusText = null;
		boolean success = false;
		Exception error = null;
		ConnectionResponse response = null;
		try {
			response = request.executeRequest();
			errorCode = -2;
			errorCode = response.getStatusCode();
			// For example, 204 counts as success while 301 and 404 count as failure; codes below
			// 200 also pass.
			if (errorCode < 300) {
				// Attached before handleResponse, so progress made while the body is handled is
				// forwarded.
				response.setProgressListener(new ProgressForwarder(this));
				errorCode = -3;
				request.handleResponse(response);
				success = true;
				statusText = null;
			} else  {
				success = false;
				statusText = response.getStatusText();
				error = new HeadsUpHelper(new IOException(statusText));
			}
		} catch (Exception e) {
			error = e;
			success = false;
			statusText = e.getMessage();
		}
		// Closed before anything is posted, on both success and failure.
		if (response != null) {
			response.close();
		}
		// Exactly one notifier is posted per run.
		if (success) {
			mainHandler.post(new CompletionNotifier(this));
		} else {
			mainHandler.post(new ErrorNotifier(this, error, errorCode, statusText));
		}
	}
}
