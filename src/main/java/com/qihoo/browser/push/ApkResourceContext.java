/*
 * Makes resources, assets and inflated layouts come from the APK at ConfigUtil.apkPath instead of
 * from the host app. The constructor parses that archive, points its source paths at the file and
 * asks the PackageManager for its Resources. getResources and getAssets return those, and
 * getSystemService hands out an inflater bound to this wrapper so that layouts inflate against
 * them.
 */
package com.qihoo.browser.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.qihoo.browser.push.utils.AppContextHolder;
import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.LogUtils;

public class ApkResourceContext extends ContextThemeWrapper {
    /**
     * Stays null when the archive could not be parsed or loaded, and getResources and getAssets
     * then fall back to the base context.
     */
    private Resources pluginResources;
    private LayoutInflater inflater;

    public ApkResourceContext(Context context) {
        super(context, android.R.style.Theme_DeviceDefault);

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(ConfigUtil.apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);

        if (null != packageInfo) {
            // getResourcesForApplication opens the APK named by these paths, so both are set to
            // the archive file before the call.
            packageInfo.applicationInfo.sourceDir = ConfigUtil.apkPath;
            packageInfo.applicationInfo.publicSourceDir = ConfigUtil.apkPath;
            try {
                pluginResources = pm.getResourcesForApplication(packageInfo.applicationInfo);

                LogUtils.debug(AppContextHolder.TAG, "PushContextWrapper: get resource for application success!");

            } catch (Exception e) {
                LogUtils.error(AppContextHolder.TAG, "PushContextWrapper: get resource for application failed!!");
                e.printStackTrace();
            }

        } else {
            LogUtils.error(AppContextHolder.TAG, "PushContextWrapper: get packageInfo failed!! " + ConfigUtil.apkPath);
        }
    }

    @Override
    public Resources getResources() {
        return (null != pluginResources) ? pluginResources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return (null != pluginResources) ? pluginResources.getAssets() : super.getAssets();
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // The inflater is cached so repeated lookups share one instance, and
                // cloneInContext binds it to this wrapper so that inflated layouts read the
                // resources above.
                inflater = ((LayoutInflater) getBaseContext().getSystemService(name)).cloneInContext(this);
            }
            return inflater;
        }
        return getBaseContext().getSystemService(name);
    }
}
