/*
 * Opens a bottom sheet that asks for a password, prefilled from CipherKeyProvider.getKey(), and
 * hands the trimmed entry plus a target file to an InputCallback. showInputDialog builds the
 * sheet, stores the file and callback on it, shows it and ties it to the host activity's
 * lifecycle. The confirm click reads both back, calls the callback, hides the keyboard and
 * dismisses.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CipherKeyProvider;

import com.android.mxt.base.TransitionActivity;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.R;

import java.io.File;

//输入密码的弹框
public class ZipFileDialog {
	public BaseBottomDialog bottomDialog = null;
	public final Context context;
	public EditText inputField = null;

	public ZipFileDialog(Context context) {
		this.context = context;
	}

	//显示输入密码框
	public void showInputDialog(File data, InputCallback callback) {
		bottomDialog = new BaseBottomDialog(context) {
			@Override
			public void initContentView(View view) {
				//私有化实现初始化内容方法
				inputField = view.findViewById(R.id.input_text);
				inputField.requestFocus();

				inputField.setHint(AppUtils2.getString(R.string.input_password));
				inputField.setText(CipherKeyProvider.getKey());

				view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottomDialog.dismiss();
					}
				});

				view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimmed, so a whitespace-only entry counts as empty and only triggers
						// the toast below, leaving the sheet open.
						String pwd = inputField.getText().toString().trim(); //输入的密码

						//提示
						if (TextUtils.isEmpty(pwd)) {
							ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.input_password));
							return;
						}

						// The file was stored with setCallback and the callback with setData;
						// these reads mirror that pairing, so both sides must change together.
						File file = (File) bottomDialog.getCallback();
						InputCallback callback = (InputCallback) bottomDialog.getData();
						callback.onConfirm(pwd, file);
						AppUtils.hideKeyboard(inputField);//关闭键盘
						bottomDialog.dismiss();
					}
				});

			}

			@Override
			public int getLayoutId() {
				return R.layout.dialog_input_layout_2;
			}

			@Override
			public boolean isSoftInputAdjustEnabled() {
				return true;
			}

			@Override
			public boolean isCancelOnOutsideTouch() {
				return true;
			}
		};

		bottomDialog.setData(callback);
		bottomDialog.setCallback(data);
		// show() runs before the next line's cast, which requires the constructor's context to be
		// a TransitionActivity or throws a ClassCastException with the sheet already visible.
		bottomDialog.show();
		((TransitionActivity) context).getLifecycle().addObserver(bottomDialog);
	}


	// 输入确认回调接口
	public interface InputCallback {
		void onConfirm(String inputText, File data);
	}
}
