package push;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.Map;

/**
 * A small HTTP server on NanoHTTPD. Each request reaches serve with its uri, method, headers
 * (including "http-client-ip", the caller's address), query or form parameters and uploaded files.
 */
public abstract class EmbeddedHttpServer extends NanoHTTPD {

	public EmbeddedHttpServer(String host, int port) {
		super(host, port);
	}

	public abstract ServerResponse serve(String uri, RequestMethod method, Map headers, Map params, Map files);

	@Override
	@SuppressWarnings("deprecation")
	public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
			Map<String, String> files) {
		RequestMethod requestMethod;
		try {
			requestMethod = RequestMethod.valueOf(method.name());
		} catch (IllegalArgumentException e) {
			requestMethod = null;
		}
		return serve(uri, requestMethod, headers, parms, files).response;
	}

	public ServerResponse newResponse(ResponseStatus status, String mimeType, String text) {
		return new ServerResponse(newFixedLengthResponse(status.status, mimeType, text));
	}

	public ServerResponse newResponse(ResponseStatus status, String mimeType, InputStream data, long length) {
		return new ServerResponse(newFixedLengthResponse(status.status, mimeType, data, length));
	}
}
