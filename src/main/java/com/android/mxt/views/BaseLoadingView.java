/*
 * A loading panel that switches between states on one inflated layout. reset hides everything and
 * clears the text. showLoadingMessage shows the frame animation with a message. showResult stops
 * the animation and shows a result image. An optional progress bar is revealed by showProgressBar
 * and filled by setProgressValue on a 0 to 100 scale. Registered as a lifecycle observer, it
 * resets on ON_DESTROY.
 */
package com.android.mxt.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.AppUtils2;

import com.android.mxt.R;

public class BaseLoadingView extends RelativeLayout implements LifecycleObserver  {
    public ProgressBar progressBar;
    public TextView messageView;
    public ImageView loadingImage;
    public ImageView resultImage;
    public AnimationDrawable loadingAnimation;

    public BaseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("WrongViewCast")
    public final void initView(Context context) {
        // Inflating with this as root attaches the layout's views directly under this view.
        View.inflate(context, 2131427731, this);

        progressBar = findViewById(R.id.loading_progress_bar);
        // The progress bar is optional. loadingImage is used without a null check, so the layout
        // must contain it.
        if (progressBar != null) {
            progressBar.setMax(100);
        }
        messageView = findViewById(R.id.loading_tips);
        loadingImage = findViewById(R.id.loading_view);
        resultImage = findViewById(R.id.result_view);
        loadingImage.setImageResource(2131165421);
        loadingImage.setVisibility(INVISIBLE);
        // The cast requires the image's drawable to be an AnimationDrawable; any other drawable
        // throws ClassCastException.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
    }

    public void reset() {
        setOnClickListener(null);
        // reset works from any state, because each step checks for null or a running animation
        // first.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(INVISIBLE);
        }

        if (resultImage != null) {
            resultImage.clearAnimation();
            resultImage.setVisibility(INVISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }

        if (messageView != null) {
            messageView.setText("");
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        reset();
    }

    public void showLoading() {
        showLoadingMessage(null);
    }

    public void showLoadingMessage(String message) {
        setOnClickListener(null);
        if (messageView != null) {
            // A null or empty message falls back to a default string resource.
            messageView.setText(TextUtils.isEmpty(message) ? AppUtils2.getString(2131689777) : message);
        }

        if (resultImage != null) {
            resultImage.setVisibility(INVISIBLE);
        }

        if (loadingImage != null) {
            loadingImage.setVisibility(VISIBLE);
            if (loadingAnimation != null) {
                // The animation is started only when stopped, so repeated calls leave it running.
                if (!loadingAnimation.isRunning()) {
                    loadingAnimation.start();
                }
            }
            // The background is set only here; neither reset nor showResult restores it, so it
            // stays once loading has been shown.
            setBackgroundResource(2131492865);
        }
    }

    /**
     * The click listener is not cleared here, so one the caller sets after showResult stays until
     * reset or the next loading call.
     */
    public void showResult(String message, int resourceId) {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        if (messageView != null) {
            messageView.setText(message);
        }

        if (loadingImage != null) {
            loadingImage.setVisibility(INVISIBLE);
        }

        if (resultImage != null) {
            resultImage.setVisibility(VISIBLE);
            {
                resultImage.setImageResource(resourceId);
            }
        }
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * The value is on the 0 to 100 scale set in initView, and ProgressBar clamps values outside
     * it.
     */
    public void setProgressValue(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }
}
