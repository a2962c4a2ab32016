/*
 * Pairs a timestamp with raw bytes, which getDataAsString decodes with the platform default
 * charset.
 */
package push;

public class RawPayload {
	private long timestamp;
	private byte[] data;
	public RawPayload(long timestamp, byte[] data) {
		this.timestamp = timestamp;
		this.data = data;
	}
	public String getDataAsString() {
		return new String(data);
	}
}
