/*
 * Draws two stroked arcs inside the padded bounds: first the full ring in backPaint, then the
 * progress arc in progPaint on top of it. Each setter changes a paint or the value and calls
 * invalidate so that onDraw runs again.
 */
package com.android.mxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

/**
 * Ring progress: a full background ring with a 0–100 arc drawn over it from the top, clockwise.
 */
public class CircleProgressView extends View {
    public final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public int progress;

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp in pixels, for example 8 px at density 2. Both paints share it so the
        // two arcs line up.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0xFFD7DCE0);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeWidth(stroke);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setColor(0xFF3F51B5);
    }

    /**
     * Values outside 0–100 are clamped.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgColor(@ColorRes int colorRes) {
        // Takes a colour resource id, which is resolved to a colour value, not a colour value
        // itself.
        progPaint.setColor(getContext().getColor(colorRes));
        invalidate();
    }

    public void setBackColor(@ColorRes int colorRes) {
        backPaint.setColor(getContext().getColor(colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so an inset of half its width keeps the ring
        // inside the padding. For example, an 8 px stroke needs a 4 px inset.
        float half = progPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // A view that is not square draws an ellipse instead of a circle.
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // An angle of -90 starts at twelve o'clock, and a positive sweep runs clockwise. Float
        // division keeps fractions: 25 gives 90° and 33 gives 118.8°.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, progPaint);
    }
}
