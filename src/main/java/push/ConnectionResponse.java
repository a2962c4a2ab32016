/*
 * Wraps an already created HttpURLConnection. The status calls and readBody trigger the request on
 * first use, readBody buffers the whole body in memory while reporting progress, and close
 * disconnects. The listener must be set before readBody to receive any updates.
 */
package push;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP exchange: the opened connection, its status and its body.
 */
public class ConnectionResponse {
	private final HttpURLConnection connection;
	private ProgressListener progressListener;

	public ConnectionResponse(HttpURLConnection connection) {
		this.connection = connection;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public int getStatusCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getStatusText() throws IOException {
		return connection.getResponseMessage();
	}

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * Reads the whole body, reporting each chunk read to the progress listener.
	 */
	public byte[] readBody() throws IOException {
		// -1 when the server sends no Content-Length, so listeners then get -1 as the total.
		long total = connection.getContentLengthLong();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				if (progressListener != null) {
					// Reports the bytes read so far: with full 8192-byte reads, a 20000-byte body
					// reports 8192, 16384, then 20000.
					progressListener.onProgress(total, out.size());
				}
			}
		}
		return out.toByteArray();
	}

	public void close() {
		connection.disconnect();
	}
}
