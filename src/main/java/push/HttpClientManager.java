/*
 * Singleton entry point that builds a request with the default connection handler and wraps it in
 * a task. It submits the task to a shared thread pool and returns it to the caller.
 */
package push;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientManager {
	private static HttpClientManager instance = new HttpClientManager();
	
	/**
	 * The queue has no bound, so it is never full and the pool keeps to its one core thread. Tasks
	 * therefore run one at a time in submission order.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(1, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	public static HttpClientManager getInstance() {
		return instance;
	}
	
	/**
	 * Same as enqueueRequest, but with no params or headers.
	 */
	public RequestTask sendRequest(String url, RequestCallback callback) {
		return enqueueRequest(url, null, null, callback);
	}
	
	public RequestTask enqueueRequest(String url, Map params, Map headers, RequestCallback callback) {
		AbstractRequest request = new ResultRequest()
					.setUrl(url)
					.setParams(params)
					.setHeaders(headers)
					.setHandler(ConnectionHandler.DEFAULT_HANDLER)
					.setCallback(callback);
		RequestTask reqTask = new RequestTask(request);
		reqTask.execute(executor);
		return reqTask;
	}
}
