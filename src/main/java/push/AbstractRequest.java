/*
 * Holds the settings of one HTTP request, set through chained setters, and routes its outcome to
 * an optional callback. A worker calls executeRequest and then handleResponse on a subclass, and
 * later calls one of the deliver methods.
 */
package push;

import java.util.Map;

public abstract class AbstractRequest {
	String url;

	Map params;

	Map headers;

	ConnectionHandler handler;

	ResponseCallback callback;

	/**
	 * The value handed to onSuccess. It stays null unless a subclass assigns it, and deliverResult
	 * passes whatever it holds at that moment.
	 */
	Object result;

	public AbstractRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public AbstractRequest setParams(Map params) {
		this.params = params;
		return this;
	}

	public AbstractRequest setHeaders(Map headers) {
		this.headers = headers;
		return this;
	}

	public AbstractRequest setHandler(ConnectionHandler handler) {
		this.handler = handler;
		return this;
	}

	public AbstractRequest setCallback(ResponseCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Does nothing when no callback was set; the same holds for deliverError.
	 */
	public void deliverResult() {
		if (callback != null) {
			callback.onSuccess(result);
		}
	}

	public void deliverError(Throwable e, int errorCode, String statusText) {
		if (callback != null) {
			callback.onFailure(e, errorCode, statusText);
		}
	}

	/**
	 * Empty by default, so progress reports are dropped unless a subclass overrides this.
	 */
	public void onProgress(long totalBytes, long bytesTransferred) {
	}

	abstract ConnectionResponse executeRequest();

	abstract void handleResponse(ConnectionResponse response);
}
