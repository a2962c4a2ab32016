package push;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own WallpaperManager shadow names a class its SDK 35 jar lacks; this one answers
 * that no wallpaper is set.
 */
@Implements(WallpaperManager.class)
public class QuietWallpaperManager {
    @Implementation
    protected Drawable getDrawable() {
        return null;
    }
}
