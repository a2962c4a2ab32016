/*
 * Reports whether the app may post notifications by calling AppOpsManager.checkOpNoThrow through
 * reflection with the OP_POST_NOTIFICATION op code, the app's uid and its package name. The
 * method's doc lists the int codes it returns, and any lookup or invocation failure yields 1.
 */
package com.qihoo.browser.push;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {

    /**
     * 0: below KitKat, 1: check failed, 2: notifications allowed, 3: notifications not allowed
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getNotifyPermissionState(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return 0;
        }
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored, and its value is the op
            // number given to checkOpNoThrow.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Mode 0 is AppOpsManager.MODE_ALLOWED and maps to 2, while any other mode maps to 3.
            return (Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0 ? 2 : 3;
        } catch (RuntimeException e) {

        } catch (Exception e) {
        }
        return 1;
    }
}
