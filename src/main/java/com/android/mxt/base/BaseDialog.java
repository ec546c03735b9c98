/*
 * Abstract dialog that inflates getLayoutId() in its constructor, and every setContentView
 * overload calls initView right after the view is set. Because this happens inside the superclass
 * constructor, initView runs before the subclass's own field initializers and constructor body, so
 * fields set there still hold defaults inside initView. The handler carries toasts, dismissal and
 * cancelability changes to the thread that built the dialog, and onPause dismisses the dialog once
 * it is registered as a lifecycle observer.
 */
package com.android.mxt.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.ScreenUtils;

import com.android.mxt.utils.ToastUtils;

/**
 * 描述：Dialog基类
 */
public abstract class BaseDialog extends Dialog implements LifecycleObserver {
    public final String className = this.getClass().getSimpleName();
    /**
     * Bound to the constructing thread's looper. what 2 shows the String obj as a toast, 0 shows
     * it and dismisses, 1 takes a Boolean obj and sets both cancel flags to it; other codes are
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    String s = (String) msg.obj;
                    ToastUtils.INSTANCE.show(s);
                    break;
                case 0:
                    String content = (String) msg.obj;
                    ToastUtils.INSTANCE.show(content);
                    dismiss();
                    break;
                case 1:
                    boolean set = (boolean) msg.obj;
                    //不可以点击背后界面
                    BaseDialog.this.setCancelable(set);
                    //不可以以点击取消框
                    BaseDialog.this.setCanceledOnTouchOutside(set);
                    break;
            }
        }
    };

    /**
     * 获取当前布局id
     *
     * @return id
     */
    public abstract int getLayoutId();

    public abstract void initView();

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        int layoutId = getLayoutId();
        // A layout id of 0 skips inflation; a later setContentView by the subclass still triggers
        // initView.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    /**
     * 设置Dialog宽度
     *
     * @param margin 左右间隔
     */
    public void setWidthMargin(int margin) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // margin is the total taken from the display width, not per side: a 1080-pixel display
        // with margin 144 gives 936 pixels, centred, with the height wrapping the content.
        lp.width = wm.getDefaultDisplay().getWidth() - margin;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setDefaultWidth() {
        // 48 dp in total, converted to pixels; at density 3 that is 144 pixels.
        setWidthMargin(ScreenUtils.dpToPx(48.0F));
    }


    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initView();
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
    }

    /**
     * 设置Dialog全屏，背景透明度由rate决定，rate取值在0-1之间，0表示完全透明，1表示不透明
     */
    public int setFullScreen(float rate) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);


        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // rate becomes the background alpha on black, truncated: rate 0.5 gives (int) 127.5 = 127.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb((int) (rate * 255.0F), 0, 0, 0)));
        lp.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // 0x80000000
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // Returns MATCH_PARENT, which is -1, not a pixel width.
        return lp.width;
    }


    /**
     * pause的时候关闭
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Runs only after this dialog is added as an observer to some lifecycle; that lifecycle's
        // pause then dismisses it.
        dismiss();
    }
}
