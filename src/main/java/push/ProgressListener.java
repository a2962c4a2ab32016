/*
 * Callback reporting the bytes transferred so far against the total.
 */
package push;

public interface ProgressListener {
	void onProgress(long totalBytes, long bytesTransferred);
}
