/*
 * Builds the target from the inherited url and params, sets the headers and lets an optional
 * handler see the response before returning it. handleResponse then stores the body bytes as
 * result, and I/O failures in either step are rethrown unchecked.
 */
package push;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A GET request whose result is the response body as a byte array.
 */
public class ResultRequest extends AbstractRequest {

	@Override
	ConnectionResponse executeRequest() {
		try {
			StringBuilder target = new StringBuilder(url);
			if (params != null && !params.isEmpty()) {
				// Uses & when the url already has a query, so "a?x=1" with {y: 2} gives
				// "a?x=1&y=2"; every later pair uses &.
				char separator = url.contains("?") ? '&' : '?';
				for (Object entry : params.entrySet()) {
					Map.Entry param = (Map.Entry) entry;
					// Keys and values go through String.valueOf before UTF-8 URL encoding, so a
					// null value is sent as the text null.
					target.append(separator)
							.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
					separator = '&';
				}
			}
			// openConnection only creates the connection object; request properties must be set
			// before it connects, which is why headers follow here.
			HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
			if (headers != null) {
				for (Object entry : headers.entrySet()) {
					Map.Entry header = (Map.Entry) entry;
					connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
				}
			}
			ConnectionResponse response = new ConnectionResponse(connection);
			if (handler != null) {
				handler.onResponse(response);
			}
			return response;
		} catch (IOException e) {
			// Wrapped because the overridden method declares no checked exception.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	void handleResponse(ConnectionResponse response) {
		try {
			result = response.readBody();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
