/*
 * Starts and stops the local server on port 39537, keeping at most one instance. Both methods are
 * synchronized, so start and stop cannot interleave.
 */
package push;

public class ServerController {
	private ServerHost hostCallback;
	private LocalHttpServer server;

	public ServerController(ServerHost delegator) {
		this.hostCallback = delegator;
	}

	public synchronized void start() {
		if (server == null) {
			// Kept even if its start failed, so start does not try again until stop is called.
			server = new LocalHttpServer(39537, hostCallback);
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
