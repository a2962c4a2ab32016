/*
 * Drives an activity shown over the lock screen that lists up to three push messages. onCreate
 * first tries to launch another app from a launch URI extra and finishes if that worked; it also
 * finishes when a preference says a charging-protect screen is showing. Otherwise it builds a
 * full-screen window with the wallpaper as background, registers a dismiss receiver and turns the
 * launching intent into a row. addPushItem, also reached from onNewIntent, puts entries at the
 * front of the static pushItems list, starts icon and picture downloads, and has refreshItemViews
 * rebuild the rows. onClick closes the screen or opens the tapped message, and finish unregisters
 * the receiver and clears the list.
 */
package com.qihoo.browser.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.light.news.news_push.R;
import com.qihoo.browser.push.utils.AppContextHolder;
import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.ResourceUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;
import com.qihoo.browser.pushmanager.ActivityDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import push.HttpClientManager;

public class LockScreenActivityDelegate implements View.OnClickListener,
                                                           ActivityDelegate {
    /**
     * Hosting activity; its window, intent, package manager and finish are driven from here.
     */
    final Activity activity;
    /**
     * Context wrapping the activity, used for inflating layouts, resources, system services,
     * broadcasts and starting activities.
     */
    private final ApkResourceContext context;

    private LinearLayout contentLayout;
    private ImageView closeImage;
    /**
     * Holder for the one row that can show a downloaded picture, created lazily the first time an
     * entry has a largeIcon.
     */
    private NotificationViewHolder largeItemHolder;
    /**
     * Pool of plain-row holders, grown on demand and reused by index across refreshes so rows are
     * not re-inflated each time.
     */
    private List singleItemHolders;
    /**
     * Displayed entries, newest at index 0; static and public, and cleared both in onCreate and in
     * finish.
     */
    public static List pushItems = new ArrayList<>();
    private GestureDetector gestureDetector;
    /**
     * Receives gestures detected from the touch events that onTouchEvent passes to
     * gestureDetector.
     */
    private GestureDetector.OnGestureListener gestureListener = new FlingCloseListener(this);
    /**
     * Null until registerDismissReceiver runs; finish checks it before unregistering.
     */
    private BroadcastReceiver dismissReceiver;



    public LockScreenActivityDelegate(Activity activity) {
        this.activity = activity;
        this.context = new ApkResourceContext(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        // A launch URI extra takes precedence: when another app was started from it, this screen
        // is never built.
        boolean openIsOk = this.startOtherAppFromIntent(this.activity.getIntent());
        if(openIsOk) {
            this.activity.finish();
        } else {
            // Defaults to false, so the screen is shown when the preference key is absent.
            boolean keyguardActivityIsShowing = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("charging_protect_is_showing", false);
            if(keyguardActivityIsShowing) {
                this.activity.finish();
            } else {
                // Inflating through the wrapping context, not the activity, decides which
                // resources the layout is built from.
                LayoutInflater inflater = LayoutInflater.from(this.context);
                View mainView = inflater.inflate(R.layout.lock_screen_main, (ViewGroup)null);
                this.activity.setContentView(mainView);
                // show over the lock screen, dismiss the keyguard and go fullscreen
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // Any exception while reading the wallpaper leaves this null, which falls back to
                // black below.
                Drawable wallpaper = null;

                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.context.getApplicationContext());
                    wallpaper = wallpaperManager.getDrawable();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Black is used when no wallpaper was read, and on the device model L50u whatever
                // the wallpaper.
                if(wallpaper == null || Build.MODEL.equalsIgnoreCase("L50u")) {
                    wallpaper = new ColorDrawable(Color.BLACK);
                }

                // setBackground exists from API 16; older versions take the same drawable through
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT >= 16) {
                    this.activity.getWindow().getDecorView().setBackground(wallpaper);
                } else {
                    this.activity.getWindow().getDecorView().setBackgroundDrawable((Drawable)wallpaper);
                }

                if(ResourceUtils.isTranslucentSupported()) {
                    ResourceUtils.setTranslucent(this.activity, true);
                }

                LogUtils.debug(AppContextHolder.TAG, "onCreate");
                this.contentLayout = (LinearLayout)mainView.findViewById(R.id.content_layout);
                this.closeImage = (ImageView)mainView.findViewById(R.id.close_img);
                this.closeImage.setOnClickListener(this);
                // Built only on this full setup path, after the listener field is initialised.
                this.gestureDetector = new GestureDetector(this.context, this.gestureListener);
                // The list is static, so entries left by an earlier screen are removed before the
                // first row is added.
                pushItems.clear();
                // Registered before the first row, and only once because registerDismissReceiver
                // checks for an existing receiver.
                this.registerDismissReceiver();
                this.addPushItem(this.activity.getIntent());
            }
        }
    }

    /**
     * Parses the launcher_other_app_key extra as an intent URI and starts it when
     * isLaunchTargetAllowed agrees. Returns true only when startActivity returned normally; a null
     * intent, an empty extra, a parse error, a refused target or a thrown exception all give
     * false.
     */
    private boolean startOtherAppFromIntent(Intent intent) {
        boolean success = false;

        try {
            if(intent != null) {
                String launchUri = intent.getStringExtra("launcher_other_app_key");
                if(!TextUtils.isEmpty(launchUri)) {
                    Intent otherLaunchSource = Intent.parseUri(launchUri, 0);
                    // Clears all four URI permission grant flags, so the parsed intent cannot pass
                    // on read, write, persistable or prefix URI grants from this app.
                    otherLaunchSource.setFlags(otherLaunchSource.getFlags()
                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    // Without a selector, resolution and the allowed check below apply to the
                    // parsed intent itself.
                    otherLaunchSource.setSelector(null);
                    if(this.isLaunchTargetAllowed(otherLaunchSource)) {
                        this.activity.startActivity(otherLaunchSource);
                        success = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Allows the launch when nothing resolves, when the resolved activity is exported, or when it
     * belongs to another package; the only refusal is a non-exported activity in this app's own
     * package.
     */
    private boolean isLaunchTargetAllowed(Intent target) {
        ResolveInfo info = this.activity.getPackageManager().resolveActivity(target, 0);
        if(info == null || info.activityInfo == null) {
            return true;
        }
        return info.activityInfo.exported
                || !this.activity.getPackageName().equals(info.activityInfo.packageName);
    }

    private void addPushItem(Intent intent) {
        if(intent != null) {
            PushNotifyInfo notifyInfo = new PushNotifyInfo();
            // Style defaults to 30001 when the type extra is missing; PushDispatcher maps it to
            // the bundled icon and to the default notification id.
            notifyInfo.style = intent.getIntExtra("type", 30001);
            notifyInfo.iconUrl = intent.getStringExtra("iconUrl");
            notifyInfo.imageUrl = intent.getStringExtra("imageUrl");
            // bigImage starts as the bundled icon for the style and is what each row's small icon
            // shows.
            notifyInfo.bigImage = BitmapFactory.decodeResource(this.activity.getResources(), PushDispatcher.getTypeIconRes(notifyInfo.style));
            PushMessage msg = new PushMessage();
            msg.setTitle(intent.getStringExtra("title"));
            msg.setContent(intent.getStringExtra("subTitle"));
            msg.setUrl(intent.getStringExtra("url"));
            msg.setId(intent.getStringExtra("pushId"));
            msg.setRawData(intent.getStringExtra("pushRawData"));
            msg.setIconUrl(notifyInfo.iconUrl);
            msg.setImgUrl(notifyInfo.imageUrl);
            // An explicit notification_id extra wins; otherwise the id is derived from the style.
            msg.setNotificationId(intent.getIntExtra("notification_id", PushDispatcher.getNotifyIdForType(notifyInfo.style)));
            msg.setPushTone(intent.getStringExtra("push_tone"));
            msg.setFromNewServer(intent.getBooleanExtra("msg_from_new_server", false));
            msg.setAppUri(intent.getStringExtra("appUri"));
            msg.setPushChannel(intent.getStringExtra("push_channel"));
            notifyInfo.message = msg;
            // Newest first: with three entries already present the add makes four, and removing
            // index 3 drops the oldest, keeping three.
            pushItems.add(0, notifyInfo);
            if(pushItems.size() > 3) {
                pushItems.remove(3);
            }

            if(!TextUtils.isEmpty(notifyInfo.iconUrl)) {
                // Each download gets this delegate and the entry it belongs to; only non-empty
                // URLs are requested.
                HttpClientManager.getInstance().sendRequest(notifyInfo.iconUrl, new IconLoadCallback(this, notifyInfo));
            }

            if(!TextUtils.isEmpty(notifyInfo.imageUrl)) {
                HttpClientManager.getInstance().sendRequest(notifyInfo.imageUrl, new PictureLoadCallback(this, notifyInfo));
            }

            // Rows are drawn at once with the bundled icons rather than waiting for the downloads.
            this.refreshItemViews();
            HashMap map = new HashMap();
            // ShowNum is the count after insertion and trimming, so 1 to 3 here.
            map.put("ShowNum", "" + pushItems.size());
            map.put("pchl", msg.getPushChannel());
            StatisticsUtils.onEvent("Push_show_Browser_lock_screen_new", map);
            StatisticsUtils.onEvent("Push_show_Browser_new", msg.getId(), msg.isFromNewServer(), "unlock", msg.getPushTone(), msg.getPushChannel());
        }

    }

    /**
     * Clears the layout and re-adds one row per entry, up to three, in list order, doing nothing
     * when contentLayout is null. The first entry with a largeIcon takes the large holder; every
     * other entry, including later ones with a largeIcon, takes the next plain holder. Example:
     * [plain, picture, picture] gives plain row 0, the large row, then plain row 1. Each row's
     * root carries its entry as tag for onClick.
     */
    final void refreshItemViews() {
        if(this.contentLayout != null) {
            this.contentLayout.removeAllViews();
            int smallViewIndex = 0;
            boolean hasLargeView = false;

            for(int i = 0; i < pushItems.size() && i < 3; ++i) {
                PushNotifyInfo notifyInfo = (PushNotifyInfo)pushItems.get(i);
                // Display position, 0-based; onClick reports it plus one as Sequence.
                notifyInfo.notifyType = i;
                NotificationViewHolder viewHolder;
                if(notifyInfo.largeIcon == null || hasLargeView) {
                    if(this.singleItemHolders == null) {
                        this.singleItemHolders = new ArrayList();
                    }

                    // The pool only grows when this position has no holder yet; the holder is then
                    // fetched by index either way.
                    if(this.singleItemHolders.size() <= smallViewIndex) {
                        viewHolder = this.createSingleItemView();
                        this.singleItemHolders.add(viewHolder);
                    }

                    viewHolder = (NotificationViewHolder)this.singleItemHolders.get(smallViewIndex);
                    viewHolder.root.setTag(notifyInfo);
                    viewHolder.icon.setImageBitmap(notifyInfo.bigImage);
                    viewHolder.titleView.setText(notifyInfo.message.getTitle());
                    viewHolder.contentView.setText(notifyInfo.message.getContent());
                    this.contentLayout.addView(viewHolder.root);
                    ++smallViewIndex;
                } else {
                    hasLargeView = true;
                    if(this.largeItemHolder == null) {
                        this.largeItemHolder = this.createLargeItemView();
                    }

                    this.largeItemHolder.root.setTag(notifyInfo);
                    this.largeItemHolder.icon.setImageBitmap(notifyInfo.bigImage);
                    this.largeItemHolder.titleView.setText(notifyInfo.message.getTitle());
                    this.largeItemHolder.contentView.setText(notifyInfo.message.getContent());
                    this.largeItemHolder.picture.setImageBitmap(notifyInfo.largeIcon);
                    this.contentLayout.addView(this.largeItemHolder.root);
                }

                // The read flag makes the show record happen once per entry across repeated
                // refreshes.
                if(!notifyInfo.read) {
                    notifyInfo.read = true;
                    StatisticsUtils.recordShow(notifyInfo.message.getId());
                }
            }

        }
    }

    /**
     * Inflates the picture row and routes its clicks to onClick. Size is full width (-1) by 252 dp
     * with 5 dp side and top margins, converted by density; at density 2.0 that is 504 px high
     * with 10 px margins.
     */
    private NotificationViewHolder createLargeItemView() {
        float density = this.context.getResources().getDisplayMetrics().density;
        NotificationViewHolder viewHolder = new NotificationViewHolder();
        viewHolder.root = LayoutInflater.from(this.context).inflate(R.layout.push_lock_screen_news_large, (ViewGroup)null);
        viewHolder.icon = (ImageView)viewHolder.root.findViewById(R.id.image_icon);
        viewHolder.titleView = (TextView)viewHolder.root.findViewById(R.id.title);
        viewHolder.contentView = (TextView)viewHolder.root.findViewById(R.id.sub_title);
        viewHolder.picture = (ImageView)viewHolder.root.findViewById(R.id.large_image);
        viewHolder.root.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, (int)(252.0F * density));
        lp.leftMargin = (int)(5.0F * density);
        lp.rightMargin = (int)(5.0F * density);
        lp.topMargin = (int)(5.0F * density);
        viewHolder.root.setLayoutParams(lp);
        return viewHolder;
    }

    /**
     * Like the large row but 78 dp high and without a picture view, so picture stays unset in
     * these holders; at density 3.0 the height is 234 px.
     */
    private NotificationViewHolder createSingleItemView() {
        float density = this.context.getResources().getDisplayMetrics().density;
        NotificationViewHolder viewHolder = new NotificationViewHolder();
        viewHolder.root = LayoutInflater.from(this.context).inflate(R.layout.push_lock_screen_news_single, (ViewGroup)null);
        viewHolder.icon = (ImageView)viewHolder.root.findViewById(R.id.image_icon);
        viewHolder.titleView = (TextView)viewHolder.root.findViewById(R.id.title);
        viewHolder.contentView = (TextView)viewHolder.root.findViewById(R.id.sub_title);
        viewHolder.root.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, (int)(78.0F * density));
        lp.leftMargin = (int)(5.0F * density);
        lp.rightMargin = (int)(5.0F * density);
        lp.topMargin = (int)(5.0F * density);
        viewHolder.root.setLayoutParams(lp);
        return viewHolder;
    }

    /**
     * On an already showing screen a new intent either launches another app or adds a row; unlike
     * onCreate, a successful launch does not finish the activity.
     */
    public void onNewIntent(Intent intent) {
        boolean openIsOk = this.startOtherAppFromIntent(intent);
        if(!openIsOk) {
            LogUtils.info(AppContextHolder.TAG, "onNewIntent " + intent);
            this.addPushItem(intent);
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Returns whether the detector consumed the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * Unregister errors are swallowed so the static list is still cleared.
     */
    public void finish() {
        try {
            if(this.dismissReceiver != null) {
                this.activity.unregisterReceiver(this.dismissReceiver);
            }
        } catch (Exception ignored) {
        }

        pushItems.clear();
    }

    @Override
    public void onClick(View v) {
        // The close icon reports Sequence 0, the current count and, when present, the newest
        // entry's channel, then finishes.
        if(v == this.closeImage) {
            HashMap map = new HashMap();
            map.put("Sequence", "0");
            map.put("ShowNum", "" + pushItems.size());
            if(pushItems.size() > 0) {
                PushMessage message = ((PushNotifyInfo)pushItems.get(0)).message;
                if(message != null) {
                    map.put("pchl", message.getPushChannel());
                }
            }

            StatisticsUtils.onEvent("Push_onClick_Browser_lock_screen_new", map);
            this.activity.finish();
        } else if(v.getTag() instanceof PushNotifyInfo) {
            PushNotifyInfo tag = (PushNotifyInfo)v.getTag();
            long tm = System.currentTimeMillis();
            Intent browserIntent;
            // Messages with raw data go as a push_receive broadcast limited to this package,
            // carrying the extras needed to open them; the notification is then cancelled and a
            // push_delete broadcast sent with its id.
            if(!TextUtils.isEmpty(tag.message.getRawData())) {
                browserIntent = new Intent("com.light.news.push_receive");
                browserIntent.setPackage(this.context.getPackageName());
                browserIntent.putExtra("pushRawData", tag.message.getRawData());
                browserIntent.putExtra("id", tag.message.getId());
                browserIntent.putExtra("body_type", tag.style);
                browserIntent.putExtra("msg_from_new_server", tag.message.isFromNewServer());
                browserIntent.putExtra("push_tone", tag.message.getPushTone());
                browserIntent.putExtra("push_channel", tag.message.getPushChannel());
                browserIntent.putExtra("appUri", tag.message.getAppUri());
                browserIntent.putExtra("showType", "unlock");
                browserIntent.putExtra("record_click_time", true);
                this.context.getApplicationContext().sendBroadcast(browserIntent);
                ((NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag.message.getNotificationId());
                browserIntent = new Intent("com.light.news.push_delete");
                browserIntent.putExtra("notification_id", tag.message.getNotificationId());
                this.context.sendBroadcast(browserIntent);
            } else {
                // Without raw data the app URI is tried first; when PushIntents gives no intent,
                // the launcher activity is opened in a new tab.
                browserIntent = PushIntents.buildLaunchIntent(this.activity, tag.message.getAppUri(), false);
                if(browserIntent != null) {
                    this.context.startActivity(browserIntent);
                } else {
                    browserIntent = new Intent();
                    browserIntent.setClassName(this.context.getApplicationContext(), "com.qihoo.browser.launcher.LauncherActivity");
                    browserIntent.setAction("com.qihoo.browser.action.SHORTCUT2");
                    browserIntent.putExtra("com.android.browser.application_id", this.context.getPackageName());
                    browserIntent.putExtra("create_new_tab", true);
                    // The URL goes into data and extras only when non-empty; otherwise the
                    // launcher opens without one.
                    if(!TextUtils.isEmpty(tag.message.getUrl())) {
                        browserIntent.setData(Uri.parse(tag.message.getUrl()));
                        browserIntent.putExtra("flag_push_url", tag.message.getUrl());
                    }

                    this.context.startActivity(browserIntent);
                }

                ((NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag.message.getNotificationId());
                browserIntent = new Intent("com.light.news.push_delete");
                browserIntent.putExtra("notification_id", tag.message.getNotificationId());
                this.context.sendBroadcast(browserIntent);
                // The last click time is stored only on this branch, not for raw-data messages.
                NotifyCountUtils.getInstance(this.context).putLong("last_push_click_time", tm);
            }

            HashMap map1 = new HashMap();
            // Sequence is 1-based, so the top row reports 1 and the close icon's 0 stays distinct.
            map1.put("Sequence", String.valueOf(tag.notifyType + 1));
            map1.put("ShowNum", "" + pushItems.size());
            map1.put("pchl", tag.message.getPushChannel());
            StatisticsUtils.onEvent("Push_onClick_Browser_lock_screen_new", map1);
            StatisticsUtils.recordClick(tag.message.getId());
            StatisticsUtils.onEvent("Push_onClick_Browser_new", tag.message.getId(), tag.message.isFromNewServer(), "unlock", tag.message.getPushTone(), tag.message.getPushChannel());
            this.activity.finish();
        }

    }

    /**
     * A second call while a receiver exists does nothing; the receiver listens for
     * push_lock_screen_activity_dismiss broadcasts.
     */
    public void registerDismissReceiver() {
        if(this.dismissReceiver == null) {
            this.dismissReceiver = new CloseActivityReceiver(this);
            this.activity.registerReceiver(this.dismissReceiver, new IntentFilter("push_lock_screen_activity_dismiss"));
        }

    }
}
