/*
 * Immutable pair of a validation code and the notify data it applies to; the data is null when no
 * message was parsed.
 */
package push;

public class RouteResult {
	public final int code;
	public final NotifyData target;

	public RouteResult(int code, NotifyData target) {
		this.code = code;
		this.target = target;
	}
}
