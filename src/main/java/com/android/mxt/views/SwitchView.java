/*
 * A LinearLayout row that inflates item_view_switch into itself and exposes its title text,
 * content text and hint, icon and switch. At construction, attributes from the SwitchView
 * styleable are read by index and pushed through the same setters that callers use later. A flag
 * attribute shows or hides the v_view child.
 */
package com.android.mxt.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.android.mxt.R;

public class SwitchView extends LinearLayout
{
    public final TextView titleView;
    public final TextView contentView;
    public final ImageView iconView;

    public SwitchView(Context context, @Nullable AttributeSet attrs)
    {
        // Delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public SwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Inflated without attaching, then added explicitly, so the layout's root becomes a single
        // child of this row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_switch, this, false);
        addView(view);

        // Read by position: index 3 is the title, 1 the hint, 0 the content, and 2 the flag for
        // v_view, which defaults to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        String title = typedArray.getString(3);
        String contentHint = typedArray.getString(1);
        String content = typedArray.getString(0);
        boolean b = typedArray.getBoolean(2, false);
        typedArray.recycle();

        titleView = view.findViewById(R.id.titleView);
        contentView = view.findViewById(R.id.contentView);
        iconView = view.findViewById(R.id.iconView);
        View vView = view.findViewById(R.id.v_view);
        if (b)
        {
            vView.setVisibility(VISIBLE);
        } else
        {
            // INVISIBLE keeps the child's space in the layout when the flag is false.
            vView.setVisibility(INVISIBLE);
        }

        // Called only after the final view fields are assigned, so the setters' null checks pass
        // once the views are found.
        setTitle(title);
        setContentHint(contentHint);
        setContent(content);
    }

    public String getContent()
    {
        // Trims surrounding whitespace, so " ab " returns "ab".
        return contentView.getText().toString().trim();
    }

    public void setContent(String content)
    {
        if (contentView != null)
        {
            contentView.setText(content);
        }
    }

    public void setContentHint(String contentHint)
    {
        if (contentView != null)
        {
            contentView.setHint(contentHint);
        }
    }

    public void setSwitchState(boolean flag)
    {
        // Looks up the switch on each call instead of keeping a field.
        SwitchCompat switchCompat = findViewById(R.id.sb_switch);
        switchCompat.setChecked(flag);
    }

    public void setTitle(String title)
    {
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }
}
