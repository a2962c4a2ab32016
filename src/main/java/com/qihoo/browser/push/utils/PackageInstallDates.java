package com.qihoo.browser.push.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Date;

public class PackageInstallDates {
    /**
     * When the package was first installed, or null when it isn't known.
     */
    public static Date getInstallDate(PackageManager pm, String packageName) {
        try {
            return new Date(pm.getPackageInfo(packageName, 0).firstInstallTime);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first install time of the context's package in milliseconds, or 0 when it isn't known.
     */
    public static long getInstallTime(Context context) {
        Date date = getInstallDate(context.getPackageManager(), context.getPackageName());
        return date == null ? 0L : date.getTime();
    }
}
