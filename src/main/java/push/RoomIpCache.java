/*
 * Lazily created singleton holding a private SharedPreferences file named share_roomip. init opens
 * the file only when none is held, so later calls keep the first one. release drops the reference,
 * so the next init opens it again.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * roomip 保存类
 *
 */
public class RoomIpCache {
    private static RoomIpCache instance = null;
    private SharedPreferences sharedPrefs = null;

    public static RoomIpCache getInstance() {
        if (instance == null) {
            instance = new RoomIpCache();
        }

        return instance;
    }

    public void init(Context runtimeCtx) {
        if (sharedPrefs == null) {
            sharedPrefs = runtimeCtx.getSharedPreferences("share_roomip",
                    Context.MODE_PRIVATE);
        }

    }

    public void release() {
        if (sharedPrefs != null) {
            sharedPrefs = null;
        }

    }

    private RoomIpCache() {
    }
}
