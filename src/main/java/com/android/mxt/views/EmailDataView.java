/*
 * A titled text-entry field. initViews inflates the layout and adds it as a child. The constructor
 * then fills title, hint and text from the EmailDataView styleable attributes and applies an
 * optional maximum line count. getTitle trims its result, but getContent returns the text as
 * typed.
 */
package com.android.mxt.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mxt.R;

public class EmailDataView extends LinearLayout {

    public TextView titleView;
    public EditText contentEdit;

    public EmailDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(2131427531, this, false);
        addView(rootView);

        titleView = rootView.findViewById(R.id.emailDataView_title);
        contentEdit = rootView.findViewById(R.id.emailDataView_content);
    }

    public EmailDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run before the attributes are applied, because it creates the views they
        // are written to.
        initViews();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmailDataView);
        final String title = a.getString(3);
        final String content = a.getString(0);
        final String content_hint = a.getString(1);
        // -1 marks an absent max-lines attribute and leaves the EditText's own setting.
        final int maxLine = a.getInteger(2, -1);
        a.recycle();

        titleView.setText(title);
        contentEdit.setHint(content_hint);
        contentEdit.setText(content);

        if (maxLine != -1) {
            contentEdit.setMaxLines(maxLine);
        }
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    public String getTitle() {
        return titleView.getText().toString().trim();
    }

    public void setContent(String content) {
        contentEdit.setText(content);
    }

    public void setContentColor(int color) {
        contentEdit.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
