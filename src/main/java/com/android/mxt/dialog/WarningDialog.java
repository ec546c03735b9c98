/*
 * Shows a non-cancelable warning dialog whose confirm button stays disabled while a countdown
 * runs. show() starts a CountDownTimer over timeoutMillis with one-second ticks. Each tick
 * rewrites the confirm label with the seconds left, and onFinish enables the button and restores
 * the plain confirm label. The timer callbacks write to confirmButton, so initView must have bound
 * it before show(); dismiss() cancels the timer.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import app.util.AppUtils2;

import com.android.mxt.base.BaseDialog;
import com.android.mxt.R;

import java.util.Locale;

public class WarningDialog extends BaseDialog {
	public final Context context;
	public TextView confirmButton;
	public CountDownTimer countDownTimer;
	/**
	 * Read only when startCountDown builds the timer, so a change takes effect at the next show().
	 */
	public long timeoutMillis = 6000; // 默认 6 秒

	// 初始化弹窗
	public WarningDialog(Context context) {
		this(context, 0);
		setDefaultWidth();
		setFullScreen(0.35F);
	}

	public WarningDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_warning;
	}

	// 更新倒计时文本
	public final void updateCountDownText(long millisUntilFinished) {
		// 使用 Locale.CHINA 或根据业务需求调整语言环境
		int seconds = (int) (millisUntilFinished / 1000);
		// seconds comes from integer division, so 5400 ms left shows 5.
		String text = String.format(Locale.CHINA,AppUtils2.getString(R.string.confirm_after_seconds), seconds);
		confirmButton.setText(text);
	}

	// 启动倒计时
	public final void startCountDown() {
		countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				updateCountDownText(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				confirmButton.setEnabled(true);
				confirmButton.setText(AppUtils2.getString(R.string.confirm));
			}
		}.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		setCancelable(false); // 确保弹窗不会被点击外部关闭
	}

	@Override
	public void show() {
		super.show();
		startCountDown(); // 启动倒计时
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Null when dismiss runs before any show(), since only startCountDown creates the timer.
		if (countDownTimer != null) {
			countDownTimer.cancel(); // 取消倒计时
		}
	}


	// 初始化按钮，确定按钮在倒计时结束前不可用
	@Override
	public void initView() {
		confirmButton = findViewById(R.id.confirm_button);
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(v->this.dismiss());

		findViewById(R.id.cancel_button).setOnClickListener(v -> this.dismiss());
	}
}
