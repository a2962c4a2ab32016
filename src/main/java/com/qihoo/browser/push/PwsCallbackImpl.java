/*
 * Acts as the ServerHost callback for the push server. It reports start failures and errors to
 * statistics and logs, and supplies version, channel and m2 values from ConfigUtil. openPage
 * parses the map's uri entry into an intent and refuses explicit targets in other packages. It
 * then pins the intent to this package and starts it.
 */
package com.qihoo.browser.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

import java.util.Map;

import push.ServerHost;

public class PwsCallbackImpl
        implements ServerHost {
    private final Context context;

    public PwsCallbackImpl(Context paramContext) {
        // Keeping the application context avoids holding a shorter-lived context such as an
        // activity.
        this.context = paramContext.getApplicationContext();
    }

    @Override
    public void onServerStartFailed() {
        StatisticsUtils.reportEvent("PUSH_PWS_Start_Failed");
        LogUtils.debug("pws", "[onStartFailed]");
    }

    @Override
    public void onError(Throwable paramThrowable)
    {
        // The reporting call has its own try, so a failure while reporting is still logged instead
        // of escaping the callback.
        try {
            StatisticsUtils.reportError("[PUSH_PWS]" + Log.getStackTraceString(paramThrowable), null);
            LogUtils.logException("pws", "[onError]1", paramThrowable);
        } catch (Throwable localThrowable) {
            LogUtils.logException("pws", "[onError]2", localThrowable);
        }
    }

    @Override
    public int getVersionCode() {
        return ConfigUtil.versionCode;
    }

    @Override
    public String getVersionName()
    {
        return ConfigUtil.versionName;
    }

    @Override
    public String getM2() {
        return ConfigUtil.verifyId;
    }

    @Override
    public String getChannel() {
        return ConfigUtil.channel;
    }

    @Override
    public boolean openPage(Map paramMap)
    {
        Intent intent = extractIntent(paramMap);
        if (intent == null) {
            LogUtils.debug("pws", "[jumpScheme] intent null");
            return false;
        }
        if (!isInPackage(intent, this.context.getPackageName())) {
            LogUtils.debug("pws", "[jumpScheme] invalid pn");
            return false;
        }
        try {
            // Setting the package confines an implicit intent to this app's activities, so the
            // earlier check only has to catch explicit components.
            intent.setPackage(this.context.getPackageName());
            // NEW_TASK is required because an application context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return true;
        } catch (Throwable localThrowable) {
            LogUtils.logException("pws", "[jumpScheme] start error.", localThrowable);
            return false;
        }
    }

    private static boolean isInPackage(Intent paramIntent, String paramString)
    {
        if (paramIntent.getComponent() == null) {
            // A null component means an implicit intent, which openPage then pins to this package.
            return true;
        }
        return TextUtils.equals(paramIntent.getComponent().getPackageName(), paramString);
    }

    private Intent extractIntent(Map paramMap)
    {
            String localObject = null;
            try {
                if (paramMap != null) {
                    localObject = (String) paramMap.get("uri");
                }
                if (localObject != null) {
                    // intent: URIs are parsed with URI_INTENT_SCHEME, and any other string uses
                    // flags 0. A non-string uri value fails the cast and, like a parse error, is
                    // logged and gives null.
                    if (localObject.startsWith("intent:")) {
                        return Intent.parseUri(localObject, Intent.URI_INTENT_SCHEME);
                    }
                    return Intent.parseUri(localObject, 0);
                }
            } catch (Exception e) {
                LogUtils.logException("pws", "[extractIntent] error.", e);
            }
            return null;
    }
}
