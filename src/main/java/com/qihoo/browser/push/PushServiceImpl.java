/*
 * Carries the push service lifecycle as a delegate: onCreate sets up network monitoring,
 * receivers, the intent handler, an optional hourly alarm and the server connection, then starts
 * the keep-alive scheduler. Each onStartCommand routes its intent through PushIntentHandler, moves
 * the static state to RUNNING and announces the start by broadcast. A network state change queues
 * an immediate reconnect on a Handler, while reconnect() queues a delayed one from a fixed table
 * of delays. onDestroy marks the state FINISHED and releases the scheduler, receiver, monitor,
 * cache, notifications and connection.
 */
package com.qihoo.browser.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.browser.push.utils.AppContextHolder;
import com.qihoo.browser.push.utils.ConfigUtil;
import com.qihoo.browser.push.utils.DeviceIdUtils;
import com.qihoo.browser.push.utils.DeviceUtils;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;
import com.qihoo.browser.pushmanager.PushServiceDelegate;

import java.util.List;

import push.NetworkMonitor;
import push.NetworkStateListener;
import push.NetworkUtils;
import push.PushInitializer;
import push.RoomIpCache;
import push.ServerController;

public class PushServiceImpl implements PushServiceDelegate , NetworkStateListener {
    /**
     * Static: FINISHED until onCreate, START until the first onStartCommand, then RUNNING, and
     * FINISHED again after onDestroy; restartTask does nothing while FINISHED.
     */
    private static PushTaskState serviceState = PushTaskState.FINISHED;
    final Context context;
    private PushIntentHandler intentHandler;
    private BroadcastReceiver pushReceiver;
    private boolean started = false;
    private PushDottingScheduler keepAliveTask;
    private boolean inForeground;
    private ServerController connectionTask = null;
    private final Handler reconnectHandler;
    /**
     * Index into reconnectDelays; scheduleReconnect clamps it to 2, the last delay.
     */
    int reconnectIndex = 0;
    /**
     * Message code used to detect and replace a pending reconnect.
     */
    private final int reconnectMessageWhat = 0x3e9;
    /**
     * 30 s, 60 s and 5 min, in milliseconds.
     */
    private long[] reconnectDelays = {30 * 1000, 60 * 1000, 5 * 60 * 1000};

    public PushServiceImpl(Context context){
        inForeground = true;
        reconnectHandler = new PushServiceHandler(this);
        // All later work, including receiver registration and broadcasts, uses this wrapped
        // context.
        this.context = new ApkResourceContext(context);
        NotifyCountUtils.getInstance(this.context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stops the current connection, then queues a delayed reconnect unless one is already pending.
     */
    final void reconnect(){
        PushServiceHelper.getInstance(this).stopConnection();
        scheduleReconnect(false);
    }

    /**
     * Does nothing when offline. immediate drops any pending reconnect and sends one now;
     * otherwise a message is queued only when none is pending, with the delay at reconnectIndex,
     * e.g. index 0 waits 30000 ms.
     */
    private void scheduleReconnect(boolean immediate){
        boolean connected = NetworkUtils.isConnected(this.context);
        if(!connected){
            LogUtils.info(AppContextHolder.TAG,"network is unavailable, do not reconnect");
            return;
        }
        LogUtils.info(AppContextHolder.TAG, "reConn oncall!");
        Message message = reconnectHandler.obtainMessage();
        message.what = reconnectMessageWhat;
        if (this.reconnectIndex > 2) {
            this.reconnectIndex = 2;
        }

        if (immediate) {
            reconnectHandler.removeMessages(this.reconnectMessageWhat);
            reconnectHandler.sendMessage(message);
        } else if (!reconnectHandler.hasMessages(this.reconnectMessageWhat)) {
            reconnectHandler.sendMessageDelayed(message,
                    this.reconnectDelays[this.reconnectIndex]);
        }
    }

    public void restartService() {
        restartTask(false);
    }

    /**
     * Creates and starts the keep-alive scheduler once, while the state is not FINISHED; with a
     * scheduler already present nothing happens.
     */
    public void restartTask(boolean force) {
        if (serviceState != PushTaskState.FINISHED) {
            LogUtils.debug(AppContextHolder.TAG, "<--reStartService-->");
            if (this.keepAliveTask == null) {
                this.keepAliveTask = new PushDottingScheduler(this);
                this.keepAliveTask.start();
            }
        }
    }

    private void initReceivers() {
        this.pushReceiver = new PushMessageReceiver(this);
        this.registerActions();
    }

    /**
     * Opens url in the launcher activity as a new task, adding news_flow only when non-empty; a
     * failed start is ignored.
     */
    final void openLauncherUrl(String url, String title, Long time, String newsFlow) {
        Intent intent = new Intent("com.qihoo.browser.action.SHORTCUT2");
        intent.setClassName(this.context, "com.qihoo.browser.launcher.LauncherActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        intent.putExtra("flag_push_url", url);
        if (!TextUtils.isEmpty(newsFlow)) {
            intent.putExtra("news_flow", newsFlow);
        }

        try {
            this.context.startActivity(intent);
        } catch (Exception ignored) {
        }

    }
    /**
     * Starts an ACTION_VIEW intent for uri only when at least one activity resolves it with
     * MATCH_DEFAULT_ONLY, returning whether it started. For type 9 the notify count is reset to 0
     * and a pushdata extra added before that check, even when uri is empty.
     */
    final boolean openUriIfHandled(String uri, String type, Context context){
        boolean isHandle = false;
        LogUtils.info(AppContextHolder.TAG, "uri:"+uri+"--type:"+type);
        Intent browserIntent ;
        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if("9".equals(type)){
        NotifyCountUtils.getInstance().setNotifyCount(0);
            browserIntent.putExtra("pushdata", true);
        }
        if(!TextUtils.isEmpty(uri)){
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                    this.context.startActivity(browserIntent);
                isHandle = true;
            }
        }
            return isHandle;
    }

    /**
     * These six actions all reach pushReceiver, including the push_receive and push_delete
     * broadcasts sent by the lock screen.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.light.news.client_error");
        filter.addAction("com.light.news.push_receive");
        filter.addAction("com.light.news.push_delete");
        filter.addAction("com.light.news.push_receive_update");
        filter.addAction("com.light.news.push_receive_update_click");
        filter.addAction("com.light.news.push_receive_update_later");
        this.context.registerReceiver(this.pushReceiver, filter);
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    private void unregisterReceivers() {
        if(this.pushReceiver != null) {
            this.context.unregisterReceiver(this.pushReceiver);
            this.pushReceiver = null;
        }
    }

    public boolean getStarted() {
        return started;
    }
    public void setInForeground(boolean foreground) {
        this.inForeground = foreground;
    }

    /**
     * Binding is not offered: onBind returns null and onUnbind asks for no rebind.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void onRebind(Intent intent) {

    }


    public void onCreate() {
        PushInitializer.initialize(this.context);
        // State is START and started is true before any intent arrives, which onStartCommand
        // relies on for the first command.
        serviceState = PushTaskState.START;
        started = true;
        RoomIpCache.getInstance().init(this.context);
        NetworkMonitor.getInstance().start(this.context.getApplicationContext());
        NetworkMonitor.getInstance().addListener(this);

        // Version info is read once into static fields; a failure leaves them unset and the next
        // onCreate tries again.
        if(ConfigUtil.versionName == null) {
            try {
                PackageManager pm = this.context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                ConfigUtil.versionName = pi.versionName;
                ConfigUtil.versionCode = pi.versionCode;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        LogUtils.info(AppContextHolder.TAG, "push service onCreate --> wid=" + ConfigUtil.verifyId);
        if(ConfigUtil.DEBUG) {
            LogUtils.info(AppContextHolder.TAG, "push service onCreate --> wid=" + DeviceIdUtils.getDeviceId(this.context));
        }

        this.initReceivers();
        this.intentHandler = new PushIntentHandler(this);
        StatisticsUtils.init(this.context);
        // On devices where DeviceUtils says so, an RTC wakeup alarm broadcasts
        // LIGHT_NEWS_PUSH_SERVICE_TIK_TOK every hour. Its first trigger is one hour after the
        // epoch, already past, so it fires right away; FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent, so a later onCreate replaces the alarm.
        if(DeviceUtils.shouldUseAlarm()) {
            Intent intent = new Intent("LIGHT_NEWS_PUSH_SERVICE_TIK_TOK");
            PendingIntent pt = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager aM = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
            aM.setRepeating(AlarmManager.RTC_WAKEUP, 1 * AlarmManager.INTERVAL_HOUR, 1 * AlarmManager.INTERVAL_HOUR, pt);
        }

        // Notification ids are loaded before the connection starts, then the keep-alive scheduler
        // starts last.
        PushDispatcher.loadNotificationIds(this);
        this.initConnection();
        this.startConnection();
        this.restartService();

    }

    /**
     * Created once; later calls keep the existing controller.
     */
    private void initConnection(){
        if(this.connectionTask == null ){
            this.connectionTask = new ServerController(new PwsCallbackImpl(this.context));
        }
    }

    private void startConnection(){
        // The connection is not started when push is disabled.
        if(!NotifyCountUtils.getInstance().isPushDisabled()){
            this.connectionTask.start();
        }
    }

    private void stopConnection() {
        this.connectionTask.stop();
    }

    public int onStartCommand(Intent intent, int flags, int startId){
        LogUtils.debug(AppContextHolder.TAG, "onStartCommand " + intent);
        // True only for the first command after onCreate, when the state is START; later commands
        // see RUNNING and set false, so keep-alive starts are reported only for that first intent.
        this.started = serviceState == PushTaskState.START;
        this.intentHandler.handleIntent(intent);
        serviceState = PushTaskState.RUNNING;
        context.sendBroadcast(new Intent("com.qihoo.browser.pushstart"));
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }
    public void onDestroy() {
        serviceState = PushTaskState.FINISHED;
        LogUtils.debug(AppContextHolder.TAG, "push service onDestroy");
        if (this.keepAliveTask != null) {
            this.keepAliveTask.stop();
            this.keepAliveTask = null;
        }

        this.unregisterReceivers();
        NetworkMonitor.getInstance().stop();
        RoomIpCache.getInstance().release();
        PushDispatcher.getInstance().cancelAllNotifications(this);
        stopConnection();
    }

    @Override
    public void onStateChanged(int state) {
        // Every state except -1 queues an immediate reconnect, which scheduleReconnect still skips
        // when offline.
        if(state != -1) {
            scheduleReconnect(true);
        }
    }
}
