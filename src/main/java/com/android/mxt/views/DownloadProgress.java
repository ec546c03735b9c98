/*
 * A ProgressBar that smooths forward jumps. Each setProgress between 0 and max records the value
 * as committedProgress and animates the bar from the old target to it over progressDuration. While
 * an animation runs, new values only overwrite pendingDelta and are not applied. Zero and values
 * at or above max cancel any animation and set the bar directly.
 */
package com.android.mxt.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * 可以降低下载进度条跳动得厉害
 */
public class DownloadProgress extends ProgressBar {

    public int pendingDelta;
    public int committedProgress;
    public ObjectAnimator progressAnimator;
    public boolean animating = false;
    public long progressDuration = 300L;

    public DownloadProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void setStepProgress(int delta) {
        animating = true;
        // Values run from 0 to delta. Example: the previous target is 30 and committedProgress is
        // 50, so delta is 20 and an animated value of 5 maps to progress 35.
        progressAnimator = ObjectAnimator.ofInt(this, "number", 0, delta);
        progressAnimator.setDuration(progressDuration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animating = true;
                int value = (int) animation.getAnimatedValue();
                int currentProgress = committedProgress - delta + value;
                // Frames below the current progress are skipped, so the bar never moves backward.
                // When delta is negative, every frame is below the old progress and the bar stays
                // put.
                if (currentProgress < getProgress()) {
                    // 当前估值还是小余当前进度值的情况下不更新进度
                    return;
                }
                DownloadProgress.super.setProgress(currentProgress);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag lets the next setProgress start a fresh animation.
                animating = false;
                progressAnimator = null;
            }
        });
        progressAnimator.start();
    }

    public final void resetProgress() {
        if (progressAnimator != null) {
            // cancel also runs onAnimationEnd, which resets animating to false.
            progressAnimator.cancel();
            progressAnimator = null;
        }
        this.pendingDelta = 0;
        this.committedProgress = 0;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetProgress();
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Zero resets the committed state, so the next value animates up from zero.
        if (progress == 0) {
            // reset提供的方法
            resetProgress();
            super.setProgress(progress);
            return;
        }
        if (progress >= getMax()) {
            // complete的情况直接设定值
            resetProgress();
            super.setProgress(progress);
            return;
        }

        // Example: committedProgress 40 and progress 70 give delta 30, and the bar animates from
        // 40 to 70.
        int delta = this.pendingDelta = progress - committedProgress;
        if (!animating) {
            this.pendingDelta = 0;
            this.committedProgress = progress;
            setStepProgress(delta);
        }
    }

    public void setProgressDuration(long progressDuration) {
        this.progressDuration = progressDuration;
    }
}
