package push;

import java.io.IOException;

public class ResourceReleaser {
	private ReleasableResource resource;
	private Integer refCount;

	public void release() {
		refCount++;
		try {
			resource.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		resource = null;
	}
}
