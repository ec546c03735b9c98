/*
 * Shows the stored VIP activation code with a live countdown to an expiry time, and lets the user
 * copy the code, share it or close the dialog. The expiry passed to the first constructor seeds
 * expireTime. show() starts a CountDownTimer whose ticks refresh timerView through
 * formatRemaining, and dismiss() cancels that timer before closing. The code is read again from
 * StorageHelper, under the HawkEnum.VIP_ACTIVATION_CODE key, each time it is displayed, copied or
 * shared, so a later change to the stored value shows up on the next click.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.ShareUtils;
import app.util.StorageHelper;

import com.android.mxt.R;
import com.android.mxt.base.BaseDialog;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.utils.ToastUtils;

import java.util.Locale;

public class ActivationCodeDialog extends BaseDialog {
    public final Context context;
    public TextView timerView;
    public CountDownTimer countDownTimer;
    /**
     * Absolute expiry in epoch milliseconds, compared with System.currentTimeMillis(); it is
     * rewritten on every tick.
     */
    public long expireTime;

    /**
     * Chains to the themed constructor first so that context is assigned before width, full-screen
     * ratio and expiry are applied.
     */
    public ActivationCodeDialog(Context context, long expire) {
        this(context, 2131755012);
        setDefaultWidth();
        setFullScreen(0.35f);
        expireTime = expire;
    }

    public ActivationCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return 2131427513;
    }

    @Override
    public void initView() {
        timerView = findViewById(R.id.timer);
        TextView codeText = findViewById(R.id.code);
        codeText.setText((String) StorageHelper.get(HawkEnum.VIP_ACTIVATION_CODE.getDetail(), null));
        codeText.setOnClickListener(view -> {
            ClipboardUtils.copyText((String) StorageHelper.get(HawkEnum.VIP_ACTIVATION_CODE.getDetail(), null));
            ToastUtils.INSTANCE.show(AppUtils2.getString(2131689509));
        });
        findViewById(R.id.next).setOnClickListener(view -> {
            String code = (String) StorageHelper.get(HawkEnum.VIP_ACTIVATION_CODE.getDetail(), null);
            // The shared text is the app label, a string resource, a newline, then the code; if no
            // code is stored, string concatenation inserts the text "null".
            String content = AppUtils.getAppLabel(context) + AppUtils2.getString(2131689508) + "\n" + code;
            ShareUtils.shareText(context, content);
        });
        findViewById(R.id.btn1).setOnClickListener(view -> {
            // 记录本次点击时间
            StorageHelper.put(HawkEnum.VIP_AC_TIP_TIME.getDetail(), SystemClock.elapsedRealtime());
            dismiss();
        });
    }

    @Override
    public void dismiss() {
        // Null when show() never ran; cancelling first means no pending tick writes to timerView
        // after the dialog is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    /**
     * 格式化剩余时间，已过期时格式化超出的时间
     */
    public final String formatRemaining(long expireTimestamp) {
        // Positive remaining time uses the day-based formats; zero or negative time switches to
        // the overdue formats.
        long remaining = expireTimestamp - System.currentTimeMillis();
        if (remaining <= 0) {
            // 已过期
            long overdue = -remaining;
            long hours = overdue / (60 * 60 * 1000);
            long minutes = (overdue % (60 * 60 * 1000)) / (60 * 1000);
            long seconds = (overdue % (60 * 1000)) / 1000;
            
            if (hours > 0) {
                return String.format(Locale.CHINA, AppUtils2.getString(2131689505), hours, minutes, seconds);
            } else if (minutes > 0) {
                return String.format(Locale.CHINA, AppUtils2.getString(2131689506), minutes, seconds);
            } else {
                return String.format(Locale.CHINA, AppUtils2.getString(2131689507), seconds);
            }
        }

        // Example: remaining 90,061,000 ms gives 1 day, 1 h, 1 min, 1 s, so the four-field format
        // is used; under 86,400,000 ms the days field is 0 and the three-field format is used.
        long days = remaining / (24 * 60 * 60 * 1000);
        long hours = (remaining % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minutes = (remaining % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (remaining % (60 * 1000)) / 1000;
        
        // 根据天数决定显示格式
        if (days > 0) {
            return String.format(Locale.CHINA, AppUtils2.getString(2131689503), days, hours, minutes, seconds);
        } else {
            return String.format(Locale.CHINA, AppUtils2.getString(2131689504), hours, minutes, seconds);
        }
    }

    public final void startCountDown() {
        // The duration is measured when show() runs; if the expiry has already passed, it is zero
        // or negative.
        long millisUntilFinished = expireTime - System.currentTimeMillis();
        countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rebuilds the absolute expiry from the timer's own remaining time, so
                // formatRemaining stays in step with each tick.
                expireTime = millisUntilFinished + System.currentTimeMillis();
                timerView.setText(formatRemaining(expireTime));
            }

            @Override
            public void onFinish() {
                // When the timer runs out, a fixed string resource replaces the countdown text.
                timerView.setText(AppUtils2.getString(2131689510));
            }
        }.start();
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show(), so each showing begins a fresh countdown from the current
        // expireTime.
        startCountDown();
    }
}
