/*
 * Filters sound files: with no name set, it accepts any file name starting with sound; otherwise
 * it accepts only the exact given name.
 */
package com.qihoo.browser.push;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class SoundFileFilter implements FilenameFilter
{
  final String soundName;
  
  SoundFileFilter(String paramString)
  {
    this.soundName = paramString;
  }
  
  @Override
  public boolean accept(File paramFile, String paramString)
  {
    if (TextUtils.isEmpty(this.soundName)) {
        return paramString.startsWith("sound");
    }
    return this.soundName.equals(paramString);
  }
}
