package push;

import android.content.Context;
import android.util.Log;

/**
 * The news statistics server is not part of this project: each event is written to the log with
 * its name and fields.
 */
public class PushStatReporter {
	static final String TAG = "PushStat";

	public static void reportMessageEvent(Context context, String event, String source, PushMessage2 message) {
		Log.i(TAG, commonFields(event) + " source=" + source + " push_id=" + message.pushId + " task_id="
				+ message.taskId + " news_id=" + message.newsId);
	}

	public static void reportEvent(Context context, String event) {
		Log.i(TAG, commonFields(event));
	}

	private static String commonFields(String event) {
		return "event=" + event + " sign=" + PushConfig.getSign() + " market=" + PushConfig.getMarket()
				+ " version=" + PushConfig.getVersion() + " channel=" + PushConfig.getChannel();
	}
}
