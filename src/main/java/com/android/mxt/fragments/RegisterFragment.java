/*
 * Registers a lock PIN together with a key. The user types the PIN twice and a key; text watchers
 * update the submit button's look, and a click checks the input and calls generateKeyFileAsync. On
 * an io thread, writeKeyFile serializes the key and PIN with Gson, encrypts the bytes with a
 * native-supplied public key, saves the key file plus a description file, and stores the PIN.
 * onKeyFileResult then passes the file to activateLock, whose ZipManager callbacks drive the
 * progress UI and finally open LockActivity.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.util.AppUtils2;
import app.util.CryptoUtils;
import app.util.FileUtils;
import app.util.StorageHelper;
import app.util.ZipManager;

import com.google.gson.Gson;

import com.android.mxt.R;
import com.android.mxt.act.LockActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.Kv;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.so.SystemNative;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;

public class RegisterFragment extends TransitionFragment {
    public String firstParam;
    public String secondParam;

    public TextInputEditText pinInput;
    public TextInputEditText confirmInput;
    public TextInputEditText keyInput;
    public View submitButton;

    public RegisterFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings are stored under param1 and param2, the keys onCreate reads back.
     */
    public static RegisterFragment newInstance(String param1, String param2) {
        RegisterFragment fragment = new RegisterFragment();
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
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.REGISTER.getDetail());
        pinInput = findView(R.id.reg_pin_edit);
        confirmInput = findView(R.id.reg_confirm_edit);
        keyInput = findView(R.id.reg_key);
        // Both watchers repeat the same whole-text comparison after each edit and change only the
        // button's background; the click handler checks again on its own.
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: PIN "1234" with confirmation "123" gives bg_item_no_button, and "1234"
                // with "1234" gives bg_item_button; two empty fields also count as matching.
                if (pinInput.getText().toString().equals(confirmInput.getText().toString())) {
                    submitButton.setBackgroundResource(R.drawable.bg_item_button);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_item_no_button);
                }
            }
        });
        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pinInput.getText().toString().equals(confirmInput.getText().toString())) {
                    submitButton.setBackgroundResource(R.drawable.bg_item_button);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_item_no_button);
                }
            }
        });
        // Assigned after the watchers are added, which works because they fire only on later
        // edits.
        submitButton = findView(R.id.reg_middle_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                String key = keyInput.getText().toString();

                // All three fields are required, and this check comes before the match check, so
                // an empty key is reported as missing input.
                if (TextUtils.isEmpty(pin)
                        || TextUtils.isEmpty(confirm)
                        || TextUtils.isEmpty(key)) {
                    showToast(AppUtils2.getString(R.string.tip_input_password));
                    return;
                }

                // The comparison is exact, with no trimming, so "1234 " and "1234" count as a
                // mismatch.
                if (!pin.equals(confirm)) {
                    showToast(AppUtils2.getString(R.string.text_lock_register_error));
                    return;
                }

                generateKeyFileAsync();
            }
        });
    }

    /**
     * 生成 Key 文件
     */
    public final void generateKeyFileAsync() {
        showLoading();
        // just(null) only triggers the chain. writeKeyFile runs on an io thread and catches its
        // own exceptions, returning null, so the outcome arrives through onKeyFileResult.
        rx.Observable.just(null).map(a -> {
            return writeKeyFile(a);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onKeyFileResult);
    }

    /**
     * The argument is ignored; the PIN and key are read straight from the input fields.
     */
    private File writeKeyFile(Object obj) {
        try {
            String pinValue = pinInput.getText().toString();
            String keyValue = keyInput.getText().toString();
            // The key field holds the typed key and the value field holds the PIN.
            Kv kv = new Kv();
            kv.setKey(keyValue);
            kv.setValue(pinValue);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] sourceBytes = new Gson().toJson(kv).getBytes();
            String encryptStr = CryptoUtils.encrypt(sourceBytes, SystemNative.getPublicKey(AppUtils2.getContext()));
            // 写入文件
            File file = FileUtils.saveTextToFile(AppUtils2.getContext(), "mxt", encryptStr, "mxt.txt");
            // The second file holds the description text under a name taken from resources; its
            // return value is not checked, so only the first save decides the result.
            FileUtils.saveTextToFile(AppUtils2.getContext(), "mxt",
                    AppUtils2.getString(R.string.text_key_description),
                    AppUtils2.getString(R.string.text_key_file));
            // 文件写入成功
            if (file != null) {
                // 更新Hawk 中的  PIN
                StorageHelper.put(HawkEnum.LOCK.getDetail(), pinValue);
            }
            // The PIN is saved to storage only when the key file was written; otherwise null is
            // returned and nothing is stored.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null file covers both a thrown exception and a failed save, and either shows the same
     * error message as a PIN mismatch.
     */
    private void onKeyFileResult(File file) {
        hideLoading();
        if (file != null) {
            activateLock(file);
        } else {
            showToast(AppUtils2.getString(R.string.text_lock_register_error));
        }
    }

    public final void activateLock(File keyFile) {
        // ZipManager reports through these callbacks: start swaps the loading spinner for a
        // progress dialog, onProgress updates it, and complete closes it and leaves the screen.
        ZipManager.encryptMxtFile(context, keyFile, new ZipManager.ZipListener() {
            @Override
            public void onProgress(int progress) {
                setLoadingProgress(progress);
            }

            @Override
            public void onSuccess() {
                showToast(AppUtils2.getString(R.string.progress_zip_success));
            }

            @Override
            public void onZipped(Mxt mxt) {
                showToast(AppUtils2.getString(R.string.text_mxt_save_success));
            }

            @Override
            public void cancel() {
                showToast(AppUtils2.getString(R.string.progress_zip_cancel));
            }

            @Override
            public void complete() {
                hideLoading();
                startActivity(LockActivity.class);
                // Finishing the host after opening LockActivity keeps back navigation from
                // returning to registration.
                getAttachedActivity().finish();
            }

            @Override
            public void error(String msg) {
                showToast(msg);
            }

            @Override
            public void start() {
                showProgressWithMessage(AppUtils2.getString(R.string.progress_encrypting));
                // Called after the progress dialog is shown, so the spinner opened by
                // generateKeyFileAsync is dismissed here rather than in complete.
                cancelLoading();
            }
        });
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_register;
    }

    @Override
    public void initData2() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {

    }
}
