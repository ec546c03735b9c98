/*
 * Base for dialogs that sit full width at the bottom of the screen. The full constructor inflates
 * the subclass layout, stores data, callback and payload, then calls initContentView. onStart
 * later sets the window's gravity, animation, size, outside-touch cancelling and soft input mode
 * from the two abstract flags. Once registered with a lifecycle owner, it dismisses itself on
 * ON_PAUSE.
 */
package com.android.mxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

abstract public class BaseBottomDialog extends Dialog implements LifecycleObserver {
    public View contentView;
    public Object data;
    public Object callback;
    public Object payload;

    public Object getData() {
        return data;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public Object getCallback() {
        return callback;
    }

    public BaseBottomDialog(@NonNull Context context) {
        this(context, 2131756102, null, null, null);
    }

    public BaseBottomDialog(@NonNull Context context, Object data) {
        this(context, 2131756102, data, null, null);
    }

    public BaseBottomDialog(@NonNull Context context, int theme, Object data, Object callback, Object payload) {
        super(context, theme);
        // getLayoutId and initContentView run inside this constructor, before any subclass field
        // initializers, so subclass code must not depend on its own fields being set.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(contentView);
        // data, callback and payload are assigned before initContentView, so a subclass can read
        // them while binding views.
        this.data = data;
        this.callback = callback;
        this.payload = payload;
        initContentView(contentView);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        dismiss();
    }

    @LayoutRes
    abstract public int getLayoutId();

    abstract public void initContentView(View contentView);

    @Override
    public void onStart() {
        super.onStart();

        //屏幕设置
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(2131756101);
        // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(isCancelOnOutsideTouch());

        // When the flag is false, the soft input mode stays as the theme sets it.
        if (isSoftInputAdjustEnabled()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public abstract boolean isCancelOnOutsideTouch();

    public abstract boolean isSoftInputAdjustEnabled();

    public BaseBottomDialog self() {
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }
}
