package push;

import fi.iki.elonen.NanoHTTPD;

/**
 * The answer to one request of the embedded server.
 */
public class ServerResponse {
	final NanoHTTPD.Response response;

	ServerResponse(NanoHTTPD.Response response) {
		this.response = response;
	}

	public void addHeader(String name, String value) {
		response.addHeader(name, value);
	}
}
