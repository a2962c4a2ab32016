/*
 * Callback for a finished connection response, with one shared default instance that the client
 * manager uses.
 */
package push;

public interface ConnectionHandler {
	public static final ConnectionHandler DEFAULT_HANDLER = new DefaultRequestConfig();
	
	public void onResponse(ConnectionResponse response);
}
