package push;

/**
 * The default preparation of a connection: connect and read timeouts.
 */
public class DefaultRequestConfig implements ConnectionHandler {
	static final int TIMEOUT_MILLIS = 15000;

	@Override
	public void onResponse(ConnectionResponse response) {
		response.getConnection().setConnectTimeout(TIMEOUT_MILLIS);
		response.getConnection().setReadTimeout(TIMEOUT_MILLIS);
	}
}
