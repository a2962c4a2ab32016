/*
 * A resource freed by release, which may fail with an IOException.
 */
package push;

import java.io.IOException;

public interface ReleasableResource {
	void release() throws IOException;
}
