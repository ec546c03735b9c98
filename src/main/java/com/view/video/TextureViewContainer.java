/*
 * Turns raw touches on the video area into one of three drag gestures (seek, brightness or volume)
 * and forwards them to a VideoGestureListener. onTouchEvent routes down, move and up/cancel events
 * to onTouchDown, onTouchMove and onTouchUp, which share the start point and three gesture flags.
 * A gesture is locked once the finger moves more than 80 px from the start point and stays locked
 * until release. The deltas passed to the listener are measured from the start point, not from the
 * previous move.
 */
package com.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.util.ScreenUtils;

public class TextureViewContainer extends FrameLayout {

    public float startX;
    public float startY;
    public boolean touching;
    public int screenWidth;
    public boolean volumeGesture;
    public boolean progressGesture;
    public boolean brightnessGesture;
    public VideoGestureListener gestureListener;

    public TextureViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isProgressGesture() {
        return progressGesture;
    }

    public final void onTouchDown(float x, float y) {
        // The screen width is captured at touch down and used later to split the screen into a
        // brightness half on the left and a volume half on the right.
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        touching = true;
        startX = x;
        startY = y;
        volumeGesture = false;
        progressGesture = false;
        brightnessGesture = false;
        if (gestureListener != null){
            gestureListener.onTouchStart();
        }
    }

    public final void onTouchMove(float x, float y) {
        float deltaX = x - startX;
        float deltaY = y - startY;

        float absDeltaX = Math.abs(deltaX);
        float absDeltaY = Math.abs(deltaY);
        // 起点超出宽度或高于上边界时不处理手势
        if (startX > ScreenUtils.getScreenWidth(getContext())
                || startY < ScreenUtils.getTouchTopBound(getContext())) {
            return;
        }
        // The gesture is decided only once per touch, when either axis first exceeds 80 px, and
        // onCancelTimer fires just at that moment. The horizontal axis wins: absDeltaX 80 with
        // absDeltaY 90 locks seek. Otherwise the starting half decides: with screenWidth 1080,
        // startX 300 (below 540) gives brightness, and startX 800 gives volume.
        if (!progressGesture && !volumeGesture && !brightnessGesture && (absDeltaX > 80 || absDeltaY > 80)) {
            if (gestureListener != null){
                gestureListener.onCancelTimer();
            }
            if (absDeltaX >= 80) {
                progressGesture = true;
            } else if (startX < screenWidth * 0.5f) {
                brightnessGesture = true;
            } else {
                volumeGesture = true;
            }
        }
        if (gestureListener != null){
            if (progressGesture) {
                if (gestureListener != null)
                    gestureListener.onProgressChanged(deltaX, deltaY);
            } else if (brightnessGesture) {
                if (gestureListener != null)
                    gestureListener.onBrightnessChanged(deltaX, deltaY);
            } else if (volumeGesture){
                if (gestureListener != null)
                    gestureListener.onVolumeChanged(deltaX, deltaY);
            }
        }
    }

    public final void onTouchUp() {
        touching = false;
        if (gestureListener != null)
            gestureListener.onTouchEnd();
        // The flags are cleared after onTouchEnd, so the listener can still read isProgressGesture
        // while it handles the release.
        progressGesture = false;
        volumeGesture = false;
        brightnessGesture = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following move and up
        // events coming to this view.
        return true;
    }

    public void setVideoGestureListener(VideoGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public interface VideoGestureListener {
        void onTouchStart();
        void onTouchEnd();
        void onBrightnessChanged(float deltaX, float deltaY);
        void onProgressChanged(float deltaX, float deltaY);
        void onVolumeChanged(float deltaX, float deltaY);
        void onCancelTimer();
    }
}
