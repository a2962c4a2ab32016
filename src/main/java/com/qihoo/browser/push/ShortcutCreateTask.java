/*
 * Creates a launcher shortcut from image bytes. createShortcut decodes the first parameter and
 * scales it to the launcher icon size. It then parses the host's source into the shortcut's
 * intent, tags it with the host's tag and installs it through ShortcutHelper. onPostExecute
 * expects that Boolean result and passes it to the host's reportIconResult.
 */
package com.qihoo.browser.push;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.browser.push.utils.BackgroundTask;
import com.qihoo.browser.push.utils.ImageDecoder;
import com.qihoo.browser.push.utils.ShortcutHelper;

class ShortcutCreateTask
    extends BackgroundTask {
  final IconCreateCallback host;

  ShortcutCreateTask(IconCreateCallback paramHost) {
    this.host = paramHost;
  }
  
  @Override
  protected Object doInBackground(Object[] paramArrayOfObject) {
      return createShortcut(paramArrayOfObject);
  }
  
  @Override
  protected void onPostExecute(Object paramObject) {
      onResult((Boolean)paramObject);
  }
  
  protected Boolean createShortcut(Object... paramVarArgs)
  {
      Boolean localBoolean = Boolean.valueOf(false);
      try
      {
          // The first parameter must be a byte array; a missing or wrong argument throws and is
          // caught, giving false.
          Object localObject = (byte[])paramVarArgs[0];
          Bitmap bitmap = ImageDecoder.decode((byte[])localObject);
          if (bitmap == null) {
              return localBoolean;
          }
          // The icon is scaled to a square whose side is the platform app_icon_size dimension in
          // pixels.
          int i = (int)this.host.context.getResources().getDimension(android.R.dimen.app_icon_size);
          Bitmap localBitmap = Bitmap.createScaledBitmap(bitmap, i, i, true);
          if (this.host.source.startsWith("intent:")) {
              localObject = Intent.parseUri(this.host.source, Intent.URI_INTENT_SCHEME);
          } else {
              localObject = Intent.parseUri(this.host.source, 0);
          }
          if (localObject == null) {
              return localBoolean;
          }
          if ((this.host.context == null) || (TextUtils.isEmpty(this.host.tag)) || (localObject == null) || (localBitmap == null)) {
              return localBoolean;
          }
          ((Intent)localObject).putExtra("shortcut_extra", this.host.tag);
          localBoolean = ShortcutHelper.installShortcut(this.host.context, this.host.tag, (Intent)localObject, localBitmap, false);
      }
      catch (Exception localException)
      {
          localException.printStackTrace();
      }
      return localBoolean;
  }
  
  protected void onResult(Boolean paramBoolean)
  {
      this.host.reportIconResult(paramBoolean);
  }
}
