/*
 * A confirmation dialog whose confirm button stays disabled for a fixed countdown before it can be
 * pressed. show() starts a CountDownTimer over totalMillis that rewrites the button label each
 * second. When the timer finishes, it enables the button with a final label, and dismiss() cancels
 * the timer. onStart makes the dialog non-cancelable, so it closes only through its two buttons,
 * which both just dismiss.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import app.util.AppUtils2;
import app.util.LinkTextHelper;

import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.android.mxt.base.BaseDialog;

import java.util.Locale;

public class DeleteDialog extends BaseDialog {
    public CountDownTimer countDownTimer;
    public final Context context;

    /**
     * Countdown length in milliseconds; 6000 with a 1000 ms interval gives about six labelled
     * ticks before the button is enabled.
     */
    public long totalMillis = 6000;

    public DeleteDialog(Context context) {
        this(context, 0);
        setDefaultWidth();
        setFullScreen(0.35f);
    }

    public DeleteDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return 2131427517;
    }

    @Override
    public void initView() {
        TextView tv = findViewById(R.id.textContent);
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        confirmButton = findViewById(2131231201);
        // Stays disabled until onFinish; startCountDown relies on initView having already assigned
        // confirmButton.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> {
            dismiss();
        });

        findViewById(R.id.btn1).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, so back presses and outside touches cannot close the dialog.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        startCountDown();
    }

    public final void startCountDown() {
        countDownTimer = new CountDownTimer(totalMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                confirmButton.setEnabled(true);
                confirmButton.setText(AppUtils2.getString(2131689815));
            }
        }.start();
    }

    public final void updateCountdown(long millisUntilFinished) {
        // Integer division truncates toward zero; 5,999 ms is shown as 5 seconds.
        int seconds = (int) (millisUntilFinished / 1000);
        String text = String.format(Locale.CHINA,  AppUtils2.getString(2131689816), seconds);
        confirmButton.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 清理倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public TextView confirmButton;

    /**
     * Chainable; switches the text to link movement with a transparent highlight and the
     * alpha-free resource color, and opens tapped URLs in HtmlActivity.
     */
    public DeleteDialog setupLinks() {
        TextView textView = findViewById(R.id.textContent);
        
        // 确保正确配置链接点击和高亮
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        String color = String.format("#%06X", 0xFFFFFF & AppUtils2.getContext().getResources().getColor(2131034171));
        LinkTextHelper.create()
                .setColor(color)
                .linkify(getContext(), textView).setListener(url -> HtmlActivity.launch(getContext(), url));

        return this;
    }
}
