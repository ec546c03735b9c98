/*
 * Prompts for a code in a bottom sheet built from an anonymous BaseBottomDialog subclass tied to a
 * ForgetActivity. The callback given to showInputDialog goes into the dialog's constructor and is
 * read back through self().getData() when the user confirms. Non-blank input is trimmed and passed
 * on, then the keyboard is hidden and the sheet dismissed. The dialog is shown first and then
 * registered as an observer of the activity's lifecycle.
 */
package com.android.mxt.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.act.ForgetActivity;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;

public class ForgetCodeDialog {


    public interface CodeCallback {
        void onCodeEntered(String code);
    }


    public final ForgetActivity activity;

    public ForgetCodeDialog(ForgetActivity activity) {
        this.activity = activity;
    }


    public void showInputDialog(CodeCallback callback) {
        BaseBottomDialog dialog = new BaseBottomDialog(activity, callback) {

            @Override
            public void initContentView(View v) {

                EditText codeEdit = v.findViewById(2131231292);
                codeEdit.setHint(AppUtils2.getString(2131689881));
                // Focus goes to the code field as soon as the content view is set up.
                codeEdit.requestFocus();

                // 取消按钮
                View btnCancel = v.findViewById(R.id.btn1);
                btnCancel.setOnClickListener(v1 -> self().dismiss());

                // 确认按钮
                View btnConfirm = v.findViewById(2131231200);
                btnConfirm.setOnClickListener(v2 -> {
                    // Reads the field through getContentView() at click time, so it picks up
                    // whatever the user has typed.
                    EditText editText = getContentView().findViewById(2131231292);
                    String content = editText.getText().toString().trim();

                    // Whitespace-only input trims to empty, shows a toast and keeps the sheet
                    // open.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.INSTANCE.show(AppUtils2.getString(2131689882));
                        return;
                    }
                    // A null result is skipped, so confirming without a callback just hides the
                    // keyboard and closes the sheet.
                    CodeCallback callback = (CodeCallback) self().getData();
                    if (callback != null) {
                        callback.onCodeEntered(content);
                    }
                    AppUtils.hideKeyboard(editText);
                    self().dismiss();
                });
            }

            @Override
            public int getLayoutId() {
                return 2131427521;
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
        // addObserver takes a LifecycleObserver, so the dialog can react to the activity's
        // lifecycle events after it is shown.
        activity.getLifecycle().addObserver(dialog);

    }
}
