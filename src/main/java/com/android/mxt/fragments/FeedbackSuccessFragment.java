/*
 * Confirmation screen for a finished feedback flow. It plays a success animation in the status-bar
 * color, makes the link text in textView_link tappable, and finishes the host activity from the
 * finish button. initViews starts the animation and keeps the view in statusView, so onDestroy can
 * cancel it when the fragment goes away. message and expanded come through the constructor, and
 * onCreate reads firstParam and autoClose from the arguments.
 */
package com.android.mxt.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.LinkTextHelper;

import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.StatusAnimationView;

public class FeedbackSuccessFragment extends TransitionFragment {
    public boolean expanded = false;

    public FeedbackSuccessFragment() {
    }

    public String message;

    public FeedbackSuccessFragment(String message, boolean expanded) {
        this.message = message;
        this.expanded = expanded;
    }

    public String firstParam;
    public boolean autoClose;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_success;
    }

    @Override
    public void initData2() {

    }

    public StatusAnimationView statusView;

    @Override
    public void initViews() {
        this.findView(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity closes the whole screen stack it holds, not just
                // this fragment.
                getAttachedActivity().finish();
            }
        });
        statusView = (StatusAnimationView) this.findView(R.id.status_animation);
        int successColor = ContextCompat.getColor(getContext(), R.color.statusbar_bg);
        statusView.setSuccessColor(successColor);
        statusView.playSuccessAnimation(1000);
    }

    @Override
    public void initListeners() {
        TextView linkTextView = (TextView) this.findView(R.id.textView_link);
        // LinkMovementMethod lets clickable spans receive taps. The transparent highlight stops a
        // colored box from being drawn over a pressed link.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setHighlightColor(Color.TRANSPARENT);
        int linkColor = context.getColor(R.color.colorPrimary);
        // Masking with 0xFFFFFF drops the alpha byte so the color always formats as six hex
        // digits. For example, 0xFF3F51B5 becomes "#3F51B5".
        String hexColor = String.format("#%06X", (0xFFFFFF & linkColor));
        LinkTextHelper.create()
                .setColor(hexColor)
                .linkify(getContext(), (TextView) linkTextView)
                .setListener(new LinkTextHelper.LinkListener() {
                    @Override
                    public void onLinkClick(String flag) {
                    }
                });
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T resp) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            autoClose = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // statusView is only assigned once initViews runs, so the check covers a fragment
        // destroyed before its views were built.
        if (statusView != null) {
            statusView.cancelAnimations();
        }
    }
}
