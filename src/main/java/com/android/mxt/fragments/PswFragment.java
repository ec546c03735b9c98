/*
 * Generates random passwords of a chosen length, rates the strength of whatever the password field
 * holds, and lets the user copy that text or save it under a name. initViews wires everything: a
 * text watcher rerates strength on every edit, and the length picker supplies the length for both
 * the first password and every refresh. Saving opens a bottom dialog whose save button reads the
 * name and the current password field, then inserts a Password row through the DAO with the
 * current time.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import database.DbManager;
import app.util.CipherKeyProvider;
import app.util.AppUtils;
import app.util.ClipboardUtils;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.Password;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;

/**
 * 密码生成
 *
 */
public class PswFragment extends TransitionFragment {

    /**
     * nameEdit is only assigned when the save dialog builds its content, so it is null until
     * showAddPasswordDialog has run.
     */
    public EditText passwordEdit, nameEdit = null;
    public TextView strengthView;
    public NumberPicker lengthPicker;

    /**
     * Holds the currently open save dialog so its button listeners can dismiss it; each call to
     * showAddPasswordDialog replaces it with a new instance.
     */
    public BaseBottomDialog dialog = null;

    public PswFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PswFragment.
     */
    public static PswFragment newInstance(String param1, String param2) {
        // Puts the two strings into the argument bundle under the keys "param1" and "param2";
        // fragment arguments are kept by the framework when the fragment is re-created.
        PswFragment fragment = new PswFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_psw;
    }

    @Override
    public void initViews() {
        passwordEdit = (EditText) findView(R.id.et_password);
        strengthView = (TextView) findView(R.id.tv_strength);

        // The watcher is registered before the initial setText below, so the first generated
        // password already gets a strength label.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than the Editable, so the same text is rated whether it
                // was typed or set by a refresh.
                String pwd = passwordEdit.getText().toString();
                String strengthText = CipherKeyProvider.checkPasswordStrength(pwd);
                // The label is the localized prefix followed directly by the text returned by
                // checkPasswordStrength.
                strengthView.setText(getResources().getString(R.string.key_strength) + strengthText);
            }
        });
        lengthPicker = (NumberPicker) findView(R.id.pv_length);
        // The length range is 0 to 16 and starts at 8, so the first password has 8 characters.
        lengthPicker.setMinValue(0);
        lengthPicker.setMaxValue(16);
        lengthPicker.setValue(8);
        String initialPassword = CipherKeyProvider.generateSecureRandomString(lengthPicker.getValue(), true);
        passwordEdit.setText(initialPassword);
        findView(R.id.tv_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the length only moves the picker; a password of the new length appears
                // after the refresh button is pressed.
                int value = lengthPicker.getValue();
                value--;
                lengthPicker.setValue(value);
            }
        });
        findView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = lengthPicker.getValue();
                value++;
                lengthPicker.setValue(value);
            }
        });
        findView(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the picker's value at click time, so any length change made since the last
                // refresh takes effect here.
                String newPassword = CipherKeyProvider.generateSecureRandomString(lengthPicker.getValue(), true);
                passwordEdit.setText(newPassword);
            }
        });
        findView(R.id.iv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the field's current text, which includes any manual edits made after
                // generation.
                String pwd = passwordEdit.getText().toString();
                ClipboardUtils.copy(pwd);
                showToast(getResources().getString(R.string.copy_success));
            }
        });
        findView(R.id.iv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPasswordDialog();
            }
        });
    }

    @Override
    public void initData2() {

    }

    /**
     * Builds a cancellable bottom dialog with the dg_add_password layout that resizes for the soft
     * keyboard, then shows it.
     */
    public void showAddPasswordDialog() {

        dialog = new BaseBottomDialog(context) {
            @Override
            public int getLayoutId() {
                return R.layout.dg_add_password;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }

            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }

            @Override
            public void initContentView(View view) {
                // The name field gets focus at once so the user can type the alias straight away.
                nameEdit = view.findViewById(R.id.et_name);
                nameEdit.requestFocus();
                nameEdit.setHint(PswFragment.this.context.getResources().getString(R.string.input_password_tip));
                view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is trimmed, so a name of only spaces counts as empty and blocks
                        // the save with the input tip.
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.INSTANCE.show(PswFragment.this.context.getResources().getString(R.string.input_password_tip));
                            return;
                        }
                        // The password is read when save is pressed, so edits made to the main
                        // field while the dialog is open are the ones stored.
                        String pwd = passwordEdit.getText().toString();
                        PasswordDao dao = DbManager.getInstance().getDaoSession().getPasswordDao();
                        Password passWord = new Password();
                        passWord.setName(name);
                        passWord.setPassword(pwd);
                        // The save time is stored in epoch milliseconds.
                        passWord.setTime(System.currentTimeMillis());
                        dao.insert(passWord);
                        showToast(PswFragment.this.context.getResources().getString(R.string.save_success));
                        //关闭软键盘
                        AppUtils.hideKeyboard(nameEdit);
                        dialog.dismiss();
                    }
                });
            }
        };
        // After showing, the dialog is registered as a lifecycle observer of the host activity;
        // this cast requires the context to be a TransitionActivity.
        dialog.show();
        ((TransitionActivity) context).getLifecycle().addObserver(dialog);
    }
}
