/*
 * Foreground service that shows a draggable overlay panel above other apps and feeds bus messages
 * into it. onCreate subscribes to the event bus, then inflates and attaches the panel once, and
 * onStartCommand posts the foreground notification. A drag moves the panel within the screen,
 * releasing it animates the panel to the nearer side, and a tap opens a detail screen with the
 * panel's current text. MSG events replace that text and briefly show a hint. Destroying the
 * service posts FINISH and detaches the panel.
 */
package com.android.mxt.service;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import app.model.message.AccessibilityMessage;
import app.util.AnimUtils;
import app.util.AppUtils2;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.android.mxt.App;
import com.android.mxt.act.EncryptActivity;
import com.android.mxt.act.EncryptDetailActivity;
import com.android.mxt.otto.OttoAccessibilityEnum;
import com.android.mxt.R;

public class FloatingWindowService extends Service {
    public String TAG = "FloatingWindowService";

    /**
     * Bus taken from App in onCreate. When it is null the service never subscribes, and onDestroy
     * skips unregistering.
     */
    public Bus appComponent;
    public TextView hintView;
    public WindowManager windowManager;
    /**
     * Shared by initViews, the drag listener and snapToEdge. With gravity TOP|END, set in
     * initViews, x is measured from the right screen edge and y from the top.
     */
    public WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, // 宽度：根据其内容自适应
            WindowManager.LayoutParams.WRAP_CONTENT, // 高度：根据其内容自适应
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    // 类型：26前使用TYPE_PHONE
                    WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // 标志：不获取焦点，但能接收触摸事件
            PixelFormat.TRANSLUCENT // 像素格式：支持透明
    );
    public TextView messageView;
    public View floatView;
    /**
     * Panel size from the first layout pass. Both stay 0 until then, so a drag clamped before that
     * uses the whole screen as its bound.
     */
    public int viewWidth;
    public int viewHeight;
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration comes before initViews, so MSG events posted while the panel is being built
        // can still reach showOttoBus once messageView is set.
        appComponent = App.getEventBus();
        if (appComponent != null) {
            appComponent.register(this);
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        initViews(); // 只调用一次初始化所有View和监听
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // FINISH is posted before the panel is removed, so other subscribers hear of the shutdown
        // even when the panel was never attached.
        App.getEventBus().post(new AccessibilityMessage(OttoAccessibilityEnum.FINISH, ""));
        if (floatView != null) {
            // getParent is null when addView failed in initViews, and the window manager rejects
            // removing a view it never added.
            if (floatView.getParent() != null) {
                windowManager.removeView(floatView);
            }
            floatView = null;
        }
        if (appComponent != null) {
            appComponent.unregister(this);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android 8 and later the channel must exist before startForeground uses it, so it is
        // created first. Any failure stops the service instead of leaving it running without
        // foreground status.
        try {
            createNotificationChannel2();
            Notification notification = createNotification();
            startForeground(1, notification);
        } catch (Exception e) {
            stopService(); // 直接停止
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Uses the same channel id that createNotificationChannel2 registers.
     */
    public final Notification createNotification() {
        return new NotificationCompat.Builder(this,"channel_id_service")
                .setContentTitle(AppUtils2.getString(R.string.app_name))
                .setContentText(AppUtils2.getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(2131492931)
                .build();
    }



    public final void createNotificationChannel2() {
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "channel_id_service",
                    AppUtils2.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a service has no task of its own. The text is
     * passed under the OPEN_DATA extra.
     */
    public void startDetailActivity(Context context,String data) {
        Intent intent = new Intent(context, EncryptDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 自定义过渡动画
        ActivityOptions options = ActivityOptions.makeCustomAnimation(this,
                com.android.mxt.R.anim.float_activity_enter,
                com.android.mxt.R.anim.float_activity_exit);
        intent.putExtra("OPEN_DATA",data);
        context.startActivity(intent, options.toBundle());
    }

    /**
     * Called on each animation frame to push the updated layoutParams to the attached panel.
     */
    private void updateLayoutPosition(WindowManager.LayoutParams layoutParams, ValueAnimator animator) {
        // Apply the animation
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    /**
     * 创建悬浮窗并添加到窗口，设置按钮点击与拖动功能（含吸附逻辑）
     */
    public final void initViews() {
        // Inflated with no parent, because the window manager, not a view hierarchy, lays the
        // panel out.
        floatView = LayoutInflater.from(this).inflate(2131427533, null);
        // x 0 puts the panel flush against the right edge, and y 100 places it 100 px below the
        // top.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.x = 0;
        layoutParams.y = 100;
        // getWidth and getHeight return 0 before the first layout, so the size is read here.
        // snapToEdge and the drag clamping depend on these values.
        floatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，避免多次回调
                floatView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 获取宽高
                viewWidth = floatView.getWidth();
                viewHeight = floatView.getHeight();
            }
        });

        // If addView throws, for example without overlay permission, the service stops itself. The
        // lookups below still work on the detached view.
        try {
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e) {
            stopSelf();
        }
        messageView = floatView.findViewById(R.id.tvmsg);
        hintView = floatView.findViewById(R.id.tv_hint);

        ImageView imgv = floatView.findViewById(R.id.imgv);
        imgv.setImageResource(2131492914);

        View mainButton = floatView.findViewById(R.id.btn_main);
        View subButton = floatView.findViewById(R.id.btn_sub);
        View closeButton = floatView.findViewById(R.id.btn_close);

        // Both buttons post FINISH first. The main button opens the encrypt screen, and the sub
        // button brings the app's launcher task forward.
        mainButton.setOnClickListener(view -> {
            App.getEventBus().post(new AccessibilityMessage(OttoAccessibilityEnum.FINISH, ""));
          startEncryptActivity(this);
        });

        subButton.setOnClickListener(view -> {
            App.getEventBus().post(new AccessibilityMessage(OttoAccessibilityEnum.FINISH, ""));
          onMainButtonClick(this);
        });

        // Close ends foreground status and the service, and onDestroy then detaches the panel.
        closeButton.setOnClickListener(view -> {
          stopService();
        });


        // The touch listener sits on the whole panel. Touches that a clickable child button
        // consumes never reach it.
        setupDragListener();
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity, and then
     * nothing starts. REORDER_TO_FRONT brings an existing instance forward instead of stacking a
     * new one.
     */
    public final void launchMainApp() {
        try {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        } catch (Exception e) {
        e.printStackTrace();
        }
    }
    public final void setupDragListener() {
        floatView.setOnTouchListener(new View.OnTouchListener() {
            // Finger position and panel offset captured at ACTION_DOWN. Every move is measured
            // from these, not from the previous move, so rounding never builds up.
            public float downX;
            public float downY;

            public int startX;
            public int startY;

            // 5 dp converted to pixels. On a screen with density 3.0 this is 15 px.
            public final float touchSlop = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 初始化，保存初始坐标
                        startX = layoutParams.x;
                        startY = layoutParams.y;

                        downX = event.getRawX();
                        downY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // 计算当前移动距离（注意：X轴需取反，因为 gravity 是 END）
                        int dx = (int) (event.getRawX() - downX);
                        int dy = (int) (event.getRawY() - downY);

                        // gravity = TOP | END，所以：
                        // - 向右拖 => x 应该减小（因为 x 从右边算起）
                        // - 向下拖 => y 应该增大（因为 y 从上边算起）
                        int newX = startX - dx;
                        int newY = startY + dy;

                        // 限制在屏幕范围内
                        Display display = getWindowManager(FloatingWindowService.this).getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int screenWidth = size.x;
                        int screenHeight = size.y;

                        // 控制悬浮窗不出屏幕（保留可用边界）
                        newX = Math.max(0, Math.min(newX, screenWidth - getViewWidth(FloatingWindowService.this)));
                        newY = Math.max(0, Math.min(newY, screenHeight - getViewHeight(FloatingWindowService.this)));

                        layoutParams.x = newX;
                        layoutParams.y = newY;

                        getWindowManager(FloatingWindowService.this).updateViewLayout(getFloatView(FloatingWindowService.this), getLayoutParams(FloatingWindowService.this));
                        return true;

                    case MotionEvent.ACTION_UP:
                        float upX = event.getRawX();
                        float upY = event.getRawY();
                        float distanceX = upX - downX;
                        float distanceY = upY - downY;
                        // Both axes must stay under the slop to count as a tap. At density 3.0, a
                        // 10 px wobble is still a tap and a 20 px move is a drag.
                        boolean isClick = Math.abs(distanceX) < touchSlop && Math.abs(distanceY) < touchSlop;

                        if (isClick) {
                            onFloatTap(FloatingWindowService.this);
                        } else {
                            // The immediate update applies the clamped drag position. The animator
                            // started by snapToEdge then moves x on its own frames.
                            snapToEdgeOf(FloatingWindowService.this, getLayoutParams(FloatingWindowService.this));
                            getWindowManager(FloatingWindowService.this).updateViewLayout(getFloatView(FloatingWindowService.this), getLayoutParams(FloatingWindowService.this));
                        }
                        return true;


                }
                // Other actions, such as ACTION_CANCEL, return false without snapping.
                return false;
            }


        });
    }
    /**
     * Compares the panel's centre with the screen's centre, both measured from the right edge.
     * Example: screen 1080, panel 200, x 300 gives 400 < 540, so the target is 20 px from the
     * right. x 500 gives 600, so the target is 1080-200-20 = 860, which is 20 px from the left.
     */
    public final void snapToEdge(WindowManager.LayoutParams layoutParams) {
        // 获取屏幕宽度
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // 判断悬浮窗中心在 x 轴起点一侧还是另一侧
        int targetX;
        if (layoutParams.x + viewWidth / 2 < size.x / 2) {
            // 靠近 x 起点一侧，贴边并保留 20 像素边距
            targetX = 20;
        } else {
            // 靠近另一侧，贴边并保留 20 像素边距
            targetX = size.x - viewWidth - 20;
        }
        // 执行动画
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, targetX);
        animator.setDuration(500); // 设置动画时长为500ms
        animator.addUpdateListener(animation -> {
            // 每次动画更新时更新悬浮窗的位置
            layoutParams.x = (int) animation.getAnimatedValue();
            updateLayoutPosition(layoutParams, animation);
        });
        animator.start();
    }








    /**
     * Opens the detail screen only when the panel holds text. An empty message view does nothing.
     */
    public final void openDetail() {
        String currentText = messageView.getText().toString();
        if (!TextUtils.isEmpty(currentText)) {
            // 打开详情页
            startDetailActivity(this, currentText);
        }
    }

    /**
     * Same transition and NEW_TASK flag as startDetailActivity, but with no extras.
     */
    public void startEncryptActivity(Context context) {
        Intent intent = new Intent(context, EncryptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 自定义过渡动画
        ActivityOptions options = ActivityOptions.makeCustomAnimation(this,
                com.android.mxt.R.anim.float_activity_enter,
                com.android.mxt.R.anim.float_activity_exit);
        context.startActivity(intent, options.toBundle());
    }
    /**
     * Otto calls this for every posted AccessibilityMessage, including the FINISH this service
     * posts itself, which is ignored. Each MSG schedules its own hide 2 s later, so a second MSG
     * 1.5 s after the first still loses its hint at the first one's 2 s mark.
     */
    @Subscribe
    public void showOttoBus(AccessibilityMessage data) {
        OttoAccessibilityEnum msgType = data.getType();
        if (msgType != null && msgType == OttoAccessibilityEnum.MSG) {
            if (messageView != null) {
                messageView.setText(data.getText());
                if (hintView != null) {
                    AnimUtils.animateShow(hintView, 300L);
                    hintView.postDelayed(this::hideHint, 2000);
                }
            }
        }
    }
    private void hideHint() {
        hintView.setVisibility(View.GONE);
    }
    /**
     * Static accessors over the instance fields, which the anonymous touch listener uses. Each
     * setter returns the value it stores.
     */
    public static View getFloatView(FloatingWindowService floatingWindowService) {
      return floatingWindowService.floatView;
    }
    public static int getViewWidth(FloatingWindowService floatingWindowService) {
        return floatingWindowService.viewWidth;
    }
    public static int setViewWidth(FloatingWindowService floatingWindowService,int viewWidth) {
        floatingWindowService.viewWidth = viewWidth;
        return viewWidth;
    }
    public static int getViewHeight(FloatingWindowService floatingWindowService) {
        return floatingWindowService.viewHeight;
    }
    public static int setViewHeight(FloatingWindowService floatingWindowService,int viewHeight) {
        floatingWindowService.viewHeight = viewHeight;
        return viewHeight;
    }
    /**
     * Despite its name, this is wired to the sub button and runs launchMainApp.
     */
    public static void onMainButtonClick(FloatingWindowService floatingWindowService) {
        floatingWindowService.launchMainApp();
    }
    public static WindowManager.LayoutParams getLayoutParams(FloatingWindowService floatingWindowService) {
        return floatingWindowService.layoutParams;
    }
    public static WindowManager getWindowManager(FloatingWindowService floatingWindowService) {
        return floatingWindowService.windowManager;
    }
    /**
     * A tap on the panel body goes to openDetail.
     */
    public static void onFloatTap(FloatingWindowService floatingWindowService) {
        floatingWindowService.openDetail();
    }
    public static void snapToEdgeOf(FloatingWindowService floatingWindowService, WindowManager.LayoutParams layoutParams) {
        floatingWindowService.snapToEdge(layoutParams);
    }

    /**
     * stopForeground(true) also removes the notification. stopSelf then leads to onDestroy, which
     * detaches the panel and unregisters from the bus.
     */
    public void stopService() {
        stopForeground(true);
        stopSelf();
    }



}
