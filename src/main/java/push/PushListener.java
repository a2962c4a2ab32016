package push;

import android.content.Context;
import android.os.Bundle;

/**
 * Starts a news page on behalf of the push SDK. Returns whether the launch was handled.
 */
public interface PushListener {
	boolean launch(Context context, String packageName, String activityClassName, Bundle extras);
}
