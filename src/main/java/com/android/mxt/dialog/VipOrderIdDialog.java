/*
 * Shows a bottom sheet for an order id and passes the typed text to a callback when confirm is
 * tapped. The callback is stored as the dialog's data and read back with getData, so showInput
 * both sets it and opens the sheet.
 */
package com.android.mxt.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.views.BaseBottomDialog;

/**
 * Bottom input dialog for the VIP order id (the same input layout as ForgetCodeDialog). The text is
 * handed over as typed; the caller checks and tidies it.
 */
public class VipOrderIdDialog {

    public interface InputCallback {
        void onInput(String content);
    }

    public final Activity activity;

    public VipOrderIdDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds and shows a new dialog on each call.
     */
    public void showInput(InputCallback callback) {
        BaseBottomDialog dialog = new BaseBottomDialog(activity, callback) {

            @Override
            public void initContentView(View v) {
                EditText orderIdEdit = v.findViewById(R.id.forget_code_edit);
                orderIdEdit.setHint(AppUtils2.getString(R.string.order_id_required));
                // Focus goes to the field as soon as the sheet is built, so typing can start
                // without a tap.
                orderIdEdit.requestFocus();

                v.findViewById(R.id.btn1).setOnClickListener(v1 -> dismiss());
                // Nothing is trimmed or checked here, so empty text is passed on too. After the
                // callback the keyboard is hidden and the sheet closed.
                v.findViewById(R.id.dialog_confirm_button).setOnClickListener(v2 -> {
                    ((InputCallback) getData()).onInput(orderIdEdit.getText().toString());
                    AppUtils.hideKeyboard(orderIdEdit);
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
