/*
 * Tells whether request parameters ask for https; params must not be null, and a missing or
 * different value gives false.
 */
package push;

import java.util.Map;

public class ProtocolUtil {
	public static boolean isHttps(Map params) {
		return "https".equals(params.get("protocol"));
	}
}
