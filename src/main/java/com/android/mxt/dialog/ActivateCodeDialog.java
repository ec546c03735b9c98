/*
 * Shows a bottom sheet asking for an activation code and hands the trimmed, non-empty text to a
 * listener. setOnConfirmListener both stores the listener and shows the sheet. The listener
 * travels as the dialog's data and is cast back with getData when confirm is tapped.
 */
package com.android.mxt.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.views.BaseBottomDialog;

/**
 * Bottom input dialog for an activation code, shown when the confirm listener is set (the same
 * input layout as ForgetCodeDialog).
 */
public class ActivateCodeDialog {

    public interface OnConfirmListener {
        void onConfirm(String code);
    }

    public final Activity activity;

    public ActivateCodeDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds and shows a new dialog; there is no separate show step.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        BaseBottomDialog dialog = new BaseBottomDialog(activity, listener) {

            @Override
            public void initContentView(View v) {
                ((EditText) v.findViewById(R.id.forget_code_edit)).setHint(AppUtils2.getString(R.string.activation_code_required));
                // btn1 closes the sheet without calling the listener.
                v.findViewById(R.id.btn1).setOnClickListener(v1 -> dismiss());
                v.findViewById(R.id.dialog_confirm_button).setOnClickListener(v2 -> {
                    EditText editText = getContentView().findViewById(R.id.forget_code_edit);
                    // The text is trimmed before the check, so "  ab " is passed on as "ab", and
                    // input of only spaces counts as empty.
                    String code = editText.getText().toString().trim();
                    // 空输入时不关闭
                    if (TextUtils.isEmpty(code)) {
                        return;
                    }
                    ((OnConfirmListener) getData()).onConfirm(code);
                    dismiss();
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.dialog_forget_code;
            }

            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }
        };
        dialog.show();
    }
}
