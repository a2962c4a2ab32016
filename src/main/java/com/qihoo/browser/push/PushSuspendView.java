/*
 * Shows a push message as a floating banner added to the WindowManager at the top of the screen,
 * and removes it after a delay, on a tap or on a swipe. show fills the views through updateData,
 * adds the window, slides it in and calls scheduleHide. HideHandler then calls animateOut, whose
 * listener calls dismiss. onInterceptTouchEvent claims moves past the touch slop, and onTouchEvent
 * drags the banner sideways or upward through dragBy and animateTo, then settles it on release
 * through SwipeAnimatorListener. The static instance and isShowing track the banner that
 * getInstance shares.
 */
package com.qihoo.browser.push;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.light.news.news_push.R;

import com.qihoo.browser.push.utils.LogUtils;
import com.qihoo.browser.push.utils.NotifyCountUtils;
import com.qihoo.browser.push.utils.ResourceUtils;
import com.qihoo.browser.push.utils.StatisticsUtils;

import push.PushConfig;

public class PushSuspendView extends LinearLayout implements View.OnClickListener {

    /**
     * Set true after show adds the window and false in dismiss, so other code can read whether a
     * banner is on screen.
     */
    public static boolean isShowing = false;

    private String messageId;

    private ImageView iconView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView timeView;
    private View rootView;

    private Context context;
    private String targetUrl;
    /**
     * When non-empty, onClick takes the dispatch path and targetUrl is not used.
     */
    private String rawData;
    /**
     * Both onClick paths first try to build a launch intent from this through
     * PushIntents.getLaunchIntent.
     */
    private String appUri;
    /**
     * notificationId is the system notification that onClick cancels and broadcasts; messageType
     * is the value dismissById compares against.
     */
    private int notificationId, messageType;
    private ImageView closeView;

    private float downX, downY;
    private boolean isDragging = false;
    private VelocityTracker velocityTracker;
    private SwipeDirection swipeDirection = SwipeDirection.NONE;
    /**
     * Current translation of rootView along the swipe axis in pixels, as last set by dragBy, and
     * reset to 0 after each release so the next gesture starts from rest.
     */
    private float offset = 0;
    private float density;

    /**
     * Volatile so the double-checked lock in getInstance sees a fully built view; dismiss sets it
     * back to null so the next getInstance builds a fresh banner.
     */
    private static volatile PushSuspendView instance = null;
    /**
     * Carries the delayed message 0 that triggers animateOut, and is package-private so
     * SwipeAnimatorListener can post it again.
     */
    HideHandler handler;
    private static final String tag = PushSuspendView.class.getSimpleName();

    /**
     * Distance in pixels a finger must move before a touch counts as a drag.
     */
    private final int touchSlop;
    /**
     * Upper bound for the release velocity, in pixels per second.
     */
    private final int maxFlingVelocity;
    /**
     * dismiss removes the banner through this manager, which comes from the context given at
     * construction.
     */
    private final WindowManager windowManager;

    /**
     * The unsynchronized check skips the lock once the view exists, and the second check inside
     * the lock stops two threads from each creating one. A context passed after the first call is
     * ignored until dismiss clears instance.
     */
    public static PushSuspendView getInstance(Context context) {
        if (instance == null) {
            synchronized (PushSuspendView.class) {
                if (instance == null) {
                    instance = new PushSuspendView(context);
                }
            }
        }
        return instance;
    }

    public PushSuspendView(Context context) {
        this(context, null);
    }

    /**
     * Inflates push_suspend_layout into this view and wires rootView and closeView to onClick, so
     * the layout must contain both ids for the listener calls to succeed.
     */
    public PushSuspendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        density = getResources().getDisplayMetrics().density;
        handler = new HideHandler(this);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        LayoutInflater.from(context).inflate(R.layout.push_suspend_layout, this, true);

        rootView = findViewById(R.id.root_view);
        iconView = (ImageView) findViewById(R.id.image_icon);
        rootView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        timeView = (TextView) findViewById(R.id.time);
        closeView = (ImageView) findViewById(R.id.close_icon);
        closeView.setOnClickListener(this);

    }

    /**
     * Copies the message into the child views and into the fields that onClick and dismissById
     * read later, then records a show for messageId. It does not touch the window, so it also
     * refreshes a banner already on screen.
     */
    public void updateData(int messageType, Bitmap bitmap, String title, String subTitle, String targetUrl, String msgtime, String messageId, int id,
            String rawData, boolean fromNewServer, String appUri, String tone, String channel) {

        LogUtils.debug(tag, "updateData " + title);

        this.targetUrl = targetUrl;
        this.rawData = rawData;
        iconView.setImageBitmap(bitmap);
        titleView.setText(title);
        subTitleView.setText(subTitle);
        timeView.setText(msgtime);
        this.messageId = messageId;
        this.messageType = messageType;
        this.fromNewServer = fromNewServer;
        this.notificationId = id;
        this.appUri = appUri;
        this.tone = tone;
        this.channel = channel;
        StatisticsUtils.recordShow(messageId);
    }

    @Override
    public void onClick(View v) {

        // A non-empty rawData takes the first branch, otherwise the targetUrl path. Both cancel
        // the system notification and broadcast its id.
        if (v == rootView) {

            try {
                Intent eIntent;
                if (!TextUtils.isEmpty(rawData)) {
                    // An intent built from appUri wins; rawData is only dispatched through
                    // PushConfig when none can be built.
                    eIntent = PushIntents.getLaunchIntent(context, appUri);
                    if (eIntent != null) {
                        context.startActivity(eIntent);
                    } else {
                        try {
                            PushConfig.dispatchMessage(context, rawData);
                        } catch (Exception e) {
                            LogUtils.error("NewsPUSH jump", e.getMessage());
                        }
                    }

                    if (messageId != null) {
                        StatisticsUtils.recordClick(messageId);
                    }
                    NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mgr.cancel(notificationId);
                    Intent in = new Intent("com.light.news.push_delete");
                    in.putExtra("notification_id", notificationId);
                    context.sendBroadcast(in);
                } else {
                    eIntent = PushIntents.getLaunchIntent(context, appUri);

                    if (eIntent != null) {
                        context.startActivity(eIntent);
                    } else {
                        // When appUri yields no intent, the launcher activity is opened by class
                        // name with action SHORTCUT2, carrying targetUrl as both data and the
                        // flag_push_url extra when present. FLAG_ACTIVITY_NEW_TASK is required
                        // because the context here is not guaranteed to be an activity.
                        eIntent = new Intent("com.qihoo.browser.action.SHORTCUT2");
                        eIntent.setClassName(context, "com.qihoo.browser.launcher.LauncherActivity");
                        eIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (targetUrl != null) {
                            eIntent.setData(Uri.parse(targetUrl));
                            eIntent.putExtra("flag_push_url", targetUrl);
                        }
                        context.startActivity(eIntent);
                    }

                    NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mgr.cancel(notificationId);
                    Intent in = new Intent("com.light.news.push_delete");
                    in.putExtra("notification_id", notificationId);
                    context.sendBroadcast(in);

                    // Unlike in the rawData branch, these two calls are made without a null check
                    // on messageId.
                    StatisticsUtils.onEvent("Push_onClick_Browser_notification_view_new", messageId);
                    StatisticsUtils.recordClick(messageId);
                }

                if (messageId != null) {
                    StatisticsUtils.onEvent("Push_onClick_Browser_new", messageId, fromNewServer, "desktop", tone, channel);
                }

                // The click time is stored in NotifyCountUtils; any exception above is printed,
                // and the banner still closes through dismiss below.
                long current = System.currentTimeMillis();
                NotifyCountUtils.getInstance().setLastClickTime(current);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v == closeView) {
            StatisticsUtils.onEvent("push_message_close", messageId);

        }
        // Reached for any clicked view, so both a tap on the banner and the close icon remove the
        // window.
        dismiss();
    }

    private String tone;
    private String channel;
    private boolean fromNewServer;

    /**
     * 定时隐藏
     */
    public void scheduleHide(int delayTime) {
        // Removing pending messages first makes repeated calls restart the countdown rather than
        // stack hides. For example, show with 5000 and then again 3000 ms later hides the banner
        // 5000 ms after the second call.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTime);
    }

    public View getAnimView() {
        return rootView;
    }

    /**
     * Slides rootView up by 74 density-scaled pixels over 200 ms, after which HideAnimatorListener
     * calls dismiss. Nothing happens if the banner is no longer attached, for example when the
     * hide message fires after a swipe already removed it.
     */
    final void animateOut() {
        if (instance != null && instance.getParent() != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(instance.rootView, "translationY", 0, -density * 74);
            animator.addListener(new HideAnimatorListener(this));
            animator.setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
        }
    }

    /**
     * Cancels any pending hide, then removes the window and clears isShowing and instance. The
     * null and parent checks make a later call, for example from both a swipe end and a hide
     * animation, do nothing.
     */
    final void dismiss() {
        handler.removeMessages(0);
        if (instance != null && instance.getParent() != null) {
            windowManager.removeView(instance);
            isShowing = false;
            instance = null;
        }
    }

    public void dismissById(int id) {
        // Ignored unless id matches the message type last passed to updateData.
        if (id == messageType) {
            dismiss();
        }
    }

    /**
     * Lets taps reach the child views until a move passes touchSlop on either axis; returning true
     * then routes the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 如果已经在拖动当中，则直接返回true
                if (isDragging) {
                    return true;
                }
                // 如果水平或垂直滑动距离达到阈值，则开始拖动并返回true
                if (Math.abs(ev.getX() - downX) >= touchSlop || Math.abs(ev.getY() - downY) >= touchSlop) {
                    isDragging = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isDragging = false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        int action = event.getAction();
        // A missing tracker marks a new gesture, possibly one whose ACTION_DOWN went to a child
        // before interception, so tracking and the start point are set up here. The pending hide
        // is cancelled so the banner stays while it is being touched.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
            handler.removeMessages(0);
            velocityTracker.clear();
            velocityTracker.addMovement(event);
            downX = event.getX();
            downY = event.getY();
            swipeDirection = SwipeDirection.NONE;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                handler.removeMessages(0);
                velocityTracker.clear();
                velocityTracker.addMovement(event);
                downX = event.getX();
                downY = event.getY();
                swipeDirection = SwipeDirection.NONE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                velocityTracker.addMovement(event);
                switch (swipeDirection) {
                    case NONE:
                        // 左右滑动距离超过阈值
                        if (Math.abs(curX - downX) > touchSlop) {
                            // 此时可以判断出是左右滑动
                            swipeDirection = SwipeDirection.HORIZONTAL;
                        } else if (Math.abs(curY - downY) > touchSlop) {
                            // 此时可以判断出是上下滑动
                            swipeDirection = SwipeDirection.VERTICAL;
                        }
                        break;
                    case HORIZONTAL:
                        // 左右滑动
                        dragBy(curX - downX, true);
                        break;
                    case VERTICAL:
                        // 垂直方向只允许向上滑动
                        if (curY - downY < 0) {
                            dragBy(curY - downY, false);
                        }
                        break;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Units of 1000 give velocities in pixels per second, capped at maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vVelocity, hVelocity;

                switch (swipeDirection) {
                    case NONE:
                        // A release without a swipe, such as a tap, posts the auto-hide again
                        // after 2000 ms, because touching the banner cancelled it.
                        handler.sendEmptyMessageDelayed(0, 2000);
                        break;
                    case HORIZONTAL:
                        hVelocity = (int) velocityTracker.getXVelocity();
                        // Projects the release point by adding the speed in the direction of the
                        // current offset, whatever the sign of the velocity. Example with width
                        // 1000: offset 200 at speed 400 gives x = 600, which is above 500, so the
                        // banner animates to 500 with alpha going to 0 and is dismissed. Offset
                        // 200 at speed 100 gives 300, so the banner snaps back to 0 with alpha 1.
                        int x = offset > 0 ? (int) (offset + Math.abs(hVelocity)) : (int) (offset - Math.abs(hVelocity));
                        // Alpha falls linearly to 0 as the offset reaches half the width and is
                        // clamped at 0 beyond that.
                        float alpha = 1 - Math.abs(offset) / (getWidth() / 2);
                        alpha = (alpha >= 0) ? alpha : 0;
                        if (x <= -getWidth() / 2) {
                            animateTo(offset, -getWidth() / 2, alpha, 0, true);
                        } else if (x <= getWidth() / 2) {
                            animateTo(offset, 0, alpha, 1, true);
                        } else {
                            animateTo(offset, getWidth() / 2, alpha, 0, true);
                        }
                        break;
                    case VERTICAL:
                        vVelocity = (int) velocityTracker.getYVelocity();
                        int y;
                        // A zero or downward offset is not projected, so the release reaches the
                        // last branch below and only posts the hide again.
                        if (offset >= 0) {
                            y = 0;
                        } else {
                            y = (int) (offset - Math.abs(vVelocity));
                        }
                        // 背景透明度
                        float bAlpha = 1 - Math.abs(offset) / (getHeight() * 2 / 3);
                        bAlpha = (bAlpha >= 0) ? bAlpha : 0;
                        // Example with height 150, which makes the threshold 100: offset -60 at
                        // speed 50 gives y = -110, so the banner animates up to -100 and is
                        // dismissed. Offset -20 at speed 30 gives -50, so it springs back to 0.
                        if (y <= -getHeight() * 2 / 3) {
                            animateTo(offset, -getHeight() * 2 / 3, bAlpha, 0, false);
                        } else if (y < 0) {
                            animateTo(offset, 0, bAlpha, 1, false);
                        } else {
                            handler.sendEmptyMessageDelayed(0, 2000);
                        }
                        break;
                }
                // The settle animation above already took the old offset as its start, so
                // resetting here only prepares the next gesture.
                offset = 0;
                swipeDirection = SwipeDirection.NONE;
                // 回收并置空
                if (velocityTracker != null) {
                    // Recycling returns the tracker to the shared pool, and nulling it lets the
                    // check at the top of this method detect the next gesture.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves rootView from the previous offset to x and fades alpha in proportion over half the
     * width for horizontal drags or two thirds of the height for vertical ones. For example, with
     * width 800, allSize is 400 and a drag to -100 ends at alpha 0.75. Each move starts its own
     * animation from the last offset, and offset is updated so the next move continues from there.
     */
    private void dragBy(float x, boolean isHorizental) {
        int allSize = 0;
        if (isHorizental) {
            allSize = getWidth() / 2;
        } else {
            allSize = getHeight() * 2 / 3;
        }

        float startAlpha = 1 - Math.abs(offset) / allSize;
        float endAlpha = 1 - Math.abs(x) / allSize;
        animateTo(offset, x, startAlpha, endAlpha, isHorizental);
        offset = x;
    }

    /**
     * Animates the translation and the alpha of rootView together with the default duration, then
     * passes endAlpha to SwipeAnimatorListener, which dismisses at 0 and posts the hide again at
     * 1. Skipped once instance is null after dismiss.
     */
    private void animateTo(float startX, float endX, float startAlpha, float endAlpha, boolean isHorizental) {
        if (instance != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(instance.rootView, (isHorizental) ? "translationX" : "translationY", startX, endX);
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(instance.rootView, "alpha", startAlpha, endAlpha);
            animatorSet.playTogether(animatorX, animatorA);
            animatorSet.addListener(new SwipeAnimatorListener(this, endAlpha));
            animatorSet.start();
        }
    }

    /**
     * If the banner is already attached, this only refreshes its content and restarts the hide
     * countdown. Any failure, such as addView being refused, is printed and stores false under
     * support_notification_view in NotifyCountUtils.
     */
    public void show(Context context, int messageType, Bitmap bitmap, String title, String subTitle, String targetUrl, String msgtime, String messageId, int notificationId, String rawData, boolean fromNewServer, int delayTime, String appUri, String tone, String channel) {

        try {
            this.updateData(messageType, bitmap, title, subTitle, targetUrl, msgtime, messageId, notificationId, rawData, fromNewServer, appUri, tone, channel);
            StatisticsUtils.onEvent("Push_show_Browser_new", messageId, fromNewServer, "desktop", tone, channel);
            // 已经show好了则刷新
            if (this.getParent() != null) {
                this.scheduleHide(delayTime);
                return;
            }

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the banner reach
            // the window underneath.
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // From API 19 the window uses TYPE_TOAST, and below that TYPE_SYSTEM_ALERT; if the
            // system rejects the type, addView throws into the catch below.
            if (Build.VERSION.SDK_INT >= 19) {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.x = 0;
            // With TOP gravity, y counts down from the top of the screen by the offset that
            // ResourceUtils supplies.
            params.y = ResourceUtils.getTopOffset(context);
            params.alpha = 1.0f;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            windowManager.addView(this, params);

            // The slide-in starts 64 density-scaled pixels above the resting place and eases to 0
            // over 300 ms, while the hide countdown starts at the same moment.
            ObjectAnimator animator = ObjectAnimator.ofFloat(getAnimView(), "translationY", -64 * context.getResources().getDisplayMetrics().density, 0);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            scheduleHide(delayTime);

            // Set last, so a failure in addView leaves isShowing false.
            isShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
            NotifyCountUtils.getInstance().putBoolean("support_notification_view", false);
        }

    }


}
