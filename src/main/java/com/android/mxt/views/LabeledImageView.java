package com.android.mxt.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button whose art is a plain placeholder: it writes its content description, a short word
 * set in the layout, over the image, so that the button says what it does. Finding, casting to
 * ImageView, clicks and visibility work as on a plain ImageView.
 */
public class LabeledImageView extends AppCompatImageView {
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        // A dark edge keeps the white word readable on light and dark placeholders alike.
        wordPaint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || word.length() == 0) {
            return;
        }
        String text = word.toString();
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // A word wider than the button is set smaller until it fits.
        float width = wordPaint.measureText(text);
        if (width > getWidth()) {
            wordPaint.setTextSize(wordPaint.getTextSize() * getWidth() / width);
        }
        float baseline = (getHeight() - wordPaint.descent() - wordPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, baseline, wordPaint);
    }
}
