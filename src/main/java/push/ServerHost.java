/*
 * Callbacks the local server uses to report failures, open pages and supply the app details it
 * returns.
 */
package push;

import java.util.Map;

public interface ServerHost {
	void onServerStartFailed();

	void onError(Throwable e);

	boolean openPage(Map params);

	int getVersionCode();

	String getVersionName();

	String getM2();

	String getChannel();
}
