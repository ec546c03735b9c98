/*
 * A reusable text-input bottom sheet for a TransitionActivity. The constructor fixes the title,
 * hint, starting text and minimum line count, and show(callback) builds, displays and
 * lifecycle-registers a BaseBottomDialog that applies them. On confirm, trimmed non-empty text
 * goes to the InputCallback fetched through self().getData(), while empty input shows a toast and
 * leaves the sheet open. Each call to show creates a new dialog, so one InputDialog can be shown
 * repeatedly with the same settings.
 */
package com.android.mxt.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;

public class InputDialog {


    public interface InputCallback {
        void onInputEntered(String input);
    }

    public final String title;
    public final String hint;
    public final int minLines;
    /**
     * Prefilled text for the field; the confirmed value is read back from the field, so the user's
     * edits are delivered and this field stays unchanged.
     */
    public final String content;
    public final TransitionActivity activity;

    public InputDialog(TransitionActivity activity, String title, String hint, String content, int minLines) {
        this.activity = activity;
        this.title = title;
        this.hint = hint;
        this.content = content;
        this.minLines = minLines;
    }


    public void show(InputCallback callback) {
        BaseBottomDialog dialog = new BaseBottomDialog(activity, callback) {

            @Override
            public void initContentView(View v) {
                // 设置动态标题
                TextView titleView = v.findViewById(2131231870);
                titleView.setText(title);

                // 设置输入框属性
                EditText editText = v.findViewById(2131231293);
                editText.setHint(hint);
                // Sets the field's minimum height in lines; for example, 3 gives room for
                // multi-line entry.
                editText.setMinLines(minLines);
                editText.setText(content);
                editText.requestFocus();

                // 取消按钮
                View btnCancel = v.findViewById(R.id.btn1);
                btnCancel.setOnClickListener(v1 -> self().dismiss());

                // 确认按钮
                View btnConfirm = v.findViewById(2131231200);
                btnConfirm.setOnClickListener(v12 -> {
                    EditText editText1 = getContentView().findViewById(2131231293);
                    // Leading and trailing whitespace is dropped before the empty check, so "  a "
                    // is delivered as "a".
                    String content = editText1.getText().toString().trim();

                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.INSTANCE.show(AppUtils2.getString(2131690427));
                        return;
                    }

                    // Null is skipped, so without a callback a confirm only hides the keyboard and
                    // closes the sheet.
                    InputCallback inputCallback = (InputCallback) self().getData();
                    if (inputCallback != null) {
                        inputCallback.onInputEntered(content);
                    }

                    // The keyboard is hidden before dismissing so it does not stay up over the
                    // activity.
                    AppUtils.hideKeyboard(editText1);
                    self().dismiss();
                });
            }

            @Override
            public int getLayoutId() {
                return 2131427520;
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
        // Registered after show() so the dialog follows the hosting activity's lifecycle.
        activity.getLifecycle().addObserver(dialog);
    }
}
