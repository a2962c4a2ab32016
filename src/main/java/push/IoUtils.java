/*
 * A UTF-8 charset constant and a close helper that ignores null and swallows any exception from
 * close.
 */
package push;

import java.io.Closeable;
import java.nio.charset.Charset;

public class IoUtils {
	public static final Charset UTF_8 = Charset.forName("UTF-8");

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}
}
