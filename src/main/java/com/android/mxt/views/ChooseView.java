/*
 * A labeled selector row. The constructor inflates its layout, reads title, hint, content and line
 * visibility from the ChooseView styleable attributes, and applies them through the same setters
 * callers use later. setRightViewState swaps the arrow between two drawables for the chosen and
 * unchosen states. getContent returns the shown text trimmed.
 */
package com.android.mxt.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AppUtils2;

import com.android.mxt.R;

public class ChooseView extends LinearLayout {
    public final TextView titleView;
    public final TextView contentView;
    public final ImageView arrowView;
    public ChooseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getContent() {
        return contentView.getText().toString().trim();
    }

    public void setContent(String content) {
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setContentHint(String hint) {
        if (contentView != null) {
            contentView.setHint(hint);
        }
    }

    public void setRightViewState(boolean isChoose) {
        if (isChoose) {
            // Both drawables are loaded through the application context from AppUtils2, not this
            // view's own context.
            final Drawable expandedImg = AppUtils2.getContext().getResources().getDrawable(2131492887);
            arrowView.setImageDrawable(expandedImg);
        } else {
            final Drawable expandedImg = AppUtils2.getContext().getResources().getDrawable(2131492937);
            arrowView.setImageDrawable(expandedImg);

        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public ChooseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false and then added, so the layout root becomes the single
        // child of this LinearLayout.
        View componentView = LayoutInflater.from(getContext()).inflate(2131427619, this, false);
        addView(componentView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChooseView);
        // Attributes are read by index into the styleable array. Missing strings come back null,
        // and the line defaults to hidden.
        final String title = a.getString(3);
        final String content_hint = a.getString(1);
        final String content = a.getString(0);
        boolean lineVisble = a.getBoolean(2, false);
        a.recycle();

        titleView = componentView.findViewById(R.id.tv_title);
        contentView = componentView.findViewById(R.id.tv_context);
        arrowView = componentView.findViewById(R.id.iv_arrow);

        View lineView = componentView.findViewById(R.id.view_line);
        if(lineVisble){
            lineView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the line's space in the layout, unlike GONE.
            lineView.setVisibility(View.INVISIBLE);
        }

        setTitle(title);
        setContentHint(content_hint);
        setContent(content);
    }
}
