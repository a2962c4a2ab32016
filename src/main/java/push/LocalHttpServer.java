/*
 * Embedded HTTP server that answers only requests from the loopback address, with the host app's
 * details or by asking the host to open a page. Requests from any other client IP get 403, and any
 * other path gets 404. Each answer is JSON: when the protocol parameter is "https" it is packed
 * into a PNG image with a wildcard CORS header. Otherwise it is plain text, wrapped in a JSONP
 * call when the callback name passes the pattern check. The host callback receives startup
 * failures and errors raised while serving.
 */
package push;

import android.os.Build;
import android.text.TextUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalHttpServer extends NanoHTTPD {
	/**
	 * May be null; every use checks it first.
	 */
	private ServerHost hostCallback;
	private static final Object SERVER_VERSION = 1;
	// A JSONP callback wraps the answer only when it is a plain script name such as "f" or "app.cb".
	private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

	/**
	 * Starts listening at once. A start failure is not thrown: it is reported to the host as
	 * onServerStartFailed and then onError.
	 */
	LocalHttpServer(int port, ServerHost hostCallback) {
		super(null, port);
		this.hostCallback = hostCallback;
		try {
			start();
		} catch (Exception e) {
			if (hostCallback != null) {
				hostCallback.onServerStartFailed();
				hostCallback.onError(e);
			}
		}
	}

	private void reportError(Throwable e) {
		if (hostCallback != null) {
			hostCallback.onError(e);
		}
	}

	@Override
	public Response serve(String uri, Method method,
			Map headers, Map params,
			Map files) {
		Response response = null;
		try {
			// The client address comes from the http-client-ip header that NanoHTTPD adds to each
			// request.
			String clientIp = (String) headers.get("http-client-ip");
			if (!TextUtils.isEmpty(uri) && TextUtils.isEmpty(clientIp) && uri.contains(clientIp)) {
			}
			// The literal is the receiver of equals, so a missing header gives null and is refused
			// with 403 rather than throwing.
			if (!"127.0.0.1".equals(clientIp)) {
				response = newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
			} else if (uri.equals("/getClientInfo")) {
				response = getClientInfo(params);
			} else if (uri.equals("/openPage")) {
				response = openPage(params);
			}
			// Reached with no response only for paths other than the two handled ones.
			if (response == null) {
				response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found: " + uri);
			}
		} catch (Exception e) {
			reportError(e);
			// Any exception while serving, including a null params map, is reported to the host
			// and answered as 404, not as a server error.
			response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found: " + uri);
		}
		return response;
	}

	/**
	 * Returns null unless the protocol parameter is exactly "https", which makes callers fall back
	 * to text. For https, the JSON is encoded into PNG pixels, and an empty string yields an image
	 * body of length zero.
	 */
	private Response buildImageResponse(Map params,
			String jsonString) {
		Response response = null;
		// params must not be null here, since isHttps reads from it directly.
		if (ProtocolUtil.isHttps(params)) {
			if (!TextUtils.isEmpty(jsonString)) {
				byte[] pngBytes = QrCodeEncoder.encodeStringToPng(jsonString);
				response = newFixedLengthResponse(Response.Status.OK, "image/png",
						new ByteArrayInputStream(pngBytes), pngBytes.length);
			} else {
				response = newFixedLengthResponse(Response.Status.OK, "image/png", null, 0L);
			}
			addCorsHeader(response);
		}
		return response;
	}
	
	private Response addCorsHeader(Response response) {
		response.addHeader("Access-Control-Allow-Origin", "*");
		return response;
	}

	private Response getClientInfo(Map params) {
		String callback = (String) params.get("callback");
		JSONObject root = new JSONObject();
		try {
			// With no host, only the three fixed fields are sent.
			if (hostCallback != null) {
				root.put("verCode", hostCallback.getVersionCode());
				root.put("verName", hostCallback.getVersionName());
				root.put("m2", hostCallback.getM2());
				root.put("channel", hostCallback.getChannel());
			}
			root.put("server_version", SERVER_VERSION);
			root.put("OS_version", Build.VERSION.SDK_INT);
			root.put("shake", Boolean.TRUE);
		} catch (JSONException e) {
			e.printStackTrace();
			reportError(e);
		}
		String output = root.toString();
		Response response = buildImageResponse(params, output);
		if (response == null) {
			// For example, callback=app.cb gives app.cb({...}), while a value such as a(b) fails
			// the pattern and the bare JSON is sent.
			if (TextUtils.isEmpty(callback) || !CALLBACK_NAME.matcher(callback).matches()) {
				response = newFixedLengthResponse(Response.Status.OK, "text/plain", output);
			} else {
				response =  newFixedLengthResponse(Response.Status.OK, "text/plain", callback + "(" + output
						+ ")");
			}
		}
		return response;
	}

	/**
	 * A null map gives an empty 200 body. Otherwise the host is asked only when the map has at
	 * least one entry, and it receives the whole map, including callback and protocol. The reply
	 * reports the outcome as isSuccessed and then takes the same image or JSONP path as
	 * getClientInfo.
	 */
	public Response openPage(Map params) {
		Response response;
		if (params == null) {
			response =  newFixedLengthResponse(Response.Status.OK, "text/plain", "");
		} else {
			boolean isSuccessOpen = false;
			if (!params.isEmpty() && hostCallback != null) {
				isSuccessOpen = hostCallback.openPage(params);
			}
			JSONObject replyJson = new JSONObject();
			try {
				replyJson.put("isSuccessed", isSuccessOpen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String output = replyJson.toString();
			String callback = (String) params.get("callback");
			response = buildImageResponse(params,
					output);
			if (response == null) {
				if (TextUtils.isEmpty(callback) || !CALLBACK_NAME.matcher(callback).matches()) {
					response =  newFixedLengthResponse(Response.Status.OK, "text/plain", output);
				} else {
					response =  newFixedLengthResponse(Response.Status.OK, "text/plain", callback + "("
							+ output + ")");
				}
			}
		}
		return response;
	}
}
