/*
 * Draws a stroke-only status badge: a circle traced around the view, then either a check mark
 * (success mode) or a two-stroke cross (fail mode). Each shape is revealed by a 0-to-1
 * ValueAnimator whose value is kept in a progress field. onAnimationUpdate stores that value,
 * requests a redraw, and when it reaches 1 starts the next animator, giving the chains circle then
 * check, or circle then first cross stroke then second cross stroke. onDraw uses one shared
 * PathMeasure to cut each full path down to the fraction given by its progress. The registered
 * listener is called when the last stroke of the active mode reaches 1.
 */
package com.android.mxt.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.ScreenUtils;

import com.android.mxt.R;

public class StatusAnimationView extends View implements ValueAnimator.AnimatorUpdateListener {
    public AnimationEndListener animationListener;
    /**
     * Fraction from 0 to 1 of the circle's length that is drawn; the check and cross strokes are
     * only drawn once this equals 1.
     */
    public float circleProgress;
    /**
     * Not created in initView; playSuccessAnimation builds it, and its completion starts the next
     * stroke's animator.
     */
    public ValueAnimator circleAnimator;
    public Path circlePath;
    public Path circleSegmentPath; // 圆的分段，用于做动画
    public float checkProgress;
    public Path checkPath;
    public Path checkSegmentPath;
    public float crossFirstProgress;
    public Path crossPathA; // X中一笔
    public Path crossSegmentA;
    public float crossSecondProgress;
    public Path crossPathB; // X中第二笔
    public Path crossSegmentB;
    private final static int MODE_SUCCESS = 1; // 成功
    private final static int MODE_FAIL = 2; // 失败
    /**
     * Selects both the paint colour and which second shape is drawn and chained after the circle.
     */
    public int mode = MODE_FAIL; // 直接给一个默认值
    /**
     * Also insets the circle radius by half its value so the outer edge of the stroke stays inside
     * the view.
     */
    public float strokeWidth;
    public Paint paint;

    public ValueAnimator checkAnimator;
    public ValueAnimator crossFirstAnimator;
    public ValueAnimator crossSecondAnimator;
    /**
     * Shared by every shape: onDraw re-points it with setPath before each length and segment call,
     * so each measurement must follow its own setPath.
     */
    public PathMeasure pathMeasure;

    public int successColor;
    public int failColor;

    public StatusAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public StatusAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Builds the paint, the full and segment paths, and three of the four animators, each 600 ms
     * long with this view as update listener; the circle animator stays null until a play call.
     */
    public final void initView(@Nullable AttributeSet attrs) {

        successColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
        failColor = ContextCompat.getColor(getContext(), R.color.red);

        strokeWidth = ScreenUtils.dpToPx(4);

        // style
        if (attrs != null) {
            // Only read when the view is inflated with attributes; otherwise the 4dp default
            // stands.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusAnimationView);
            // Index 0 of R.styleable.SwitchView is not used here; index 0 is the first attribute
            // of StatusAnimationView, with the 4dp value above as the fallback.
            strokeWidth = typedArray.getDimension(0, strokeWidth);
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE); // 画笔效果 "空心图"
        paint.setColor(successColor);
        // Round caps also round the leading end of a partly drawn segment.
        paint.setStrokeCap(Paint.Cap.ROUND);


        circlePath = new Path();
        circleSegmentPath = new Path();

        checkPath = new Path();
        checkSegmentPath = new Path();

        crossPathA = new Path();
        crossPathB = new Path();
        crossSegmentA = new Path();
        crossSegmentB = new Path();

        pathMeasure = new PathMeasure();

        long duration = 600;

        checkAnimator = ValueAnimator.ofFloat(0,1);
        checkAnimator.setDuration(duration);
        checkAnimator.addUpdateListener(this);

        crossFirstAnimator = ValueAnimator.ofFloat(0,1);
        crossFirstAnimator.setDuration(duration);
        crossFirstAnimator.addUpdateListener(this);

        crossSecondAnimator = ValueAnimator.ofFloat(0,1);
        crossSecondAnimator.setDuration(duration);
        crossSecondAnimator.addUpdateListener(this);
    }

    /**
     * 结束所有动画 并销毁所有动画实例
     */
    public void cancelAnimations() {
        if (circleAnimator != null) {
            circleAnimator.cancel();
            circleAnimator = null;
        }

        if (checkAnimator != null) {
            checkAnimator.cancel();
            checkAnimator = null;
        }

        if (crossFirstAnimator != null) {
            crossFirstAnimator.cancel();
            crossFirstAnimator = null;
        }

        if (crossSecondAnimator != null) {
            crossSecondAnimator.cancel();
            crossSecondAnimator = null;
        }
    }

    // 播放成功动画
    public void playSuccessAnimation(long duration) {
        mode = MODE_SUCCESS;

        if (checkAnimator == null) {
            checkAnimator = ValueAnimator.ofFloat(0,1);
            checkAnimator.setDuration(600);
            checkAnimator.addUpdateListener(this);
        }

        // Stops a run already in progress, so only one circle animation drives updates.
        if (circleAnimator != null) {
            circleAnimator.cancel();
            circleAnimator = null;
        }

        // A fresh animator each call makes a replay start again from 0.
        circleAnimator = ValueAnimator.ofFloat(0,1);
        circleAnimator.setDuration(duration);
        circleAnimator.addUpdateListener(this);
        circleAnimator.start();
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
        try {
            if(valueAnimator.equals(circleAnimator)){
                circleProgress = (float) valueAnimator.getAnimatedValue();
                invalidate();
                // Exact comparison relies on the final update delivering the end value 1.
                if(circleProgress == 1){
                    if(mode == MODE_SUCCESS){
                        checkAnimator.start();
                    }else {
                        crossFirstAnimator.start();
                    }
                }
            }else if(valueAnimator.equals(checkAnimator)){
                checkProgress = (float) valueAnimator.getAnimatedValue();
                invalidate();
                if (1.0 == checkProgress) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }
            }else if(valueAnimator.equals(crossFirstAnimator)){
                crossFirstProgress = (float) valueAnimator.getAnimatedValue();
                invalidate();
                if(crossFirstProgress == 1){
                    crossSecondAnimator.start();
                }
            }else if(valueAnimator.equals(crossSecondAnimator)){
                crossSecondProgress = (float) valueAnimator.getAnimatedValue();
                invalidate();
                if (1.0 == crossSecondProgress) {
                    if (animationListener != null) {
                        animationListener.onAnimationEnd();
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // The colour is re-applied from mode on every draw, so a colour set through
            // setSuccessColor does not show in fail mode.
            if(mode == MODE_SUCCESS){
                paint.setColor(successColor);
            } else {
                paint.setColor(failColor);
            }

            // 1.画圆（成功失败都一样）

            circlePath.addCircle(getWidth()/2,getWidth()/2,
                    getWidth()/2 - strokeWidth/2,
                    Path.Direction.CW);
            pathMeasure.setPath(circlePath,false);

            float startD = 0;  //开始绘制的位置
            float stopD = pathMeasure.getLength(); // 结束绘制的位置

            circleSegmentPath.reset();
            // Draws from the circle's start point up to length times progress; at progress 0.5
            // half the circle is shown.
            pathMeasure.getSegment(startD, stopD * circleProgress, circleSegmentPath, true);
            canvas.drawPath(circleSegmentPath,paint);


            // Half the width and height, so these are the centre coordinates, truncated by integer
            // division.
            int viewWidth = getWidth()/2;
            int viewHeight = getHeight()/2;

            if(mode == MODE_SUCCESS){ // 2.1 打钩
                // For a 200x200 view, the centre is (100,100): the check runs from (50,100) down
                // to (100,133) and up to (150,67).
                checkPath.moveTo(viewWidth - viewWidth/2,viewHeight);  // 左边位置
                checkPath.lineTo(viewWidth,viewHeight + viewHeight/3); //底部转折点
                checkPath.lineTo(viewWidth + viewWidth/2,viewHeight - viewHeight/3); //右边位置

                // Until the circle is complete, the check is built but not drawn.
                if (circleProgress == 1) {
                    pathMeasure.nextContour();
                    pathMeasure.setPath(checkPath, false);
                    startD = 0;
                    stopD = pathMeasure.getLength();

                    // Cleared so the segment holds only the current fraction rather than adding to
                    // earlier frames.
                    checkSegmentPath.reset();
                    pathMeasure.getSegment(startD, stopD * checkProgress, checkSegmentPath, true);
                    canvas.drawPath(checkSegmentPath, paint);
                }
            }else { // 2.2 叉叉

                // 中间前一半
                crossPathA.moveTo(viewWidth - viewWidth/3 , viewHeight - viewHeight/3);  // 左边位置
                // For a 200x200 view, stroke A goes from (67,67) to (133,133) and stroke B from
                // (133,67) to (67,133).
                crossPathA.lineTo(viewWidth + viewWidth/3, viewHeight + viewHeight/3); // 向右下

                // 中间后一半
                crossPathB.moveTo(viewWidth + viewWidth/3,viewHeight - viewHeight/3); //右边位置
                crossPathB.lineTo(viewWidth - viewWidth/3,viewHeight + viewHeight/3);  // 向左下

                if (circleProgress == 1) {
                    pathMeasure.nextContour(); // 取下段轨迹
                    pathMeasure.setPath(crossPathA, false); // 设置轨迹A
                    startD = 0;
                    stopD = pathMeasure.getLength();
                    pathMeasure.getSegment(startD, stopD * crossFirstProgress, crossSegmentA, true);
                    canvas.drawPath(crossSegmentA, paint);
                }
                // The second stroke appears only after the first reaches 1, matching the order in
                // which the animators are started.
                if (crossFirstProgress == 1) {
                    pathMeasure.nextContour();
                    pathMeasure.setPath(crossPathB, false);
                    startD = 0;
                    stopD = pathMeasure.getLength();
                    pathMeasure.getSegment(startD, stopD * crossSecondProgress, crossSegmentB, true);
                    canvas.drawPath(crossSegmentB, paint);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    // 动画结束回调
    public void setOnAnimationListener(AnimationEndListener listener) {
        // Holds one listener; a new call replaces the previous one, and null stops the end
        // callbacks.
        this.animationListener = listener;
    }

    /**
     * Updates the paint at once and redraws, and onDraw keeps using this colour in success mode.
     */
    public void setSuccessColor(int successColor) {
        this.successColor = successColor;

        if(paint != null){
            paint.setColor(successColor);
            invalidate();
        }
    }
}
