/*
 * Counts release calls and frees the held resource once, printing rather than rethrowing an
 * IOException. Later calls only raise the count.
 */
package push;

import java.io.IOException;

public class ResourceReleaser {
	private ReleasableResource resource;
	private int refCount;

	public void release() {
		refCount++;
		if (resource != null) {
			try {
				resource.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		resource = null;
	}
}
