/*
 * Reserves one pixel under each child through getItemOffsets and paints a one-pixel rectangle into
 * that gap in onDraw, between the parent's padding narrowed by the two margins.
 */
package com.android.mxt.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One-pixel line under every row but the last, inset by marginLeft and marginRight pixels.
 * A colour of 0 draws the default light grey.
 */
public class CustomDividerItemDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final int marginLeft;
    public final int marginRight;

    public CustomDividerItemDecoration(int color, int marginLeft, int marginRight) {
        paint.setColor(color == 0 ? 0xFFE5E5E5 : color);
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item reserves the pixel, the last one included, so the last row keeps a one-pixel
        // gap that onDraw leaves unpainted.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        int count = parent.getChildCount();
        // count - 1 skips the last attached child, which may not be the adapter's last item, so
        // the lowest row on screen gets no line while scrolling.
        for (int i = 0; i < count - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
