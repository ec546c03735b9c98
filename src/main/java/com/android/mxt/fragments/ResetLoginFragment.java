/*
 * Resets the lock PIN and key, with a rewarded step before the reset. If storage says the lock
 * screen is active, initViews kills the app. Otherwise it registers an activity-result launcher
 * and wires the same PIN, confirmation and key checks as registration. A valid submit opens a
 * confirmation dialog, then RewardActivity, and onRewardResult asks for a final confirmation
 * before startReset writes and encrypts the key file on an io thread. activateLockReset then runs
 * the ZipManager encryption and finishes the host activity.
 */
package com.android.mxt.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CryptoUtils;
import app.util.FileUtils;
import app.util.StorageHelper;
import app.util.ZipManager;

import com.google.gson.Gson;

import com.android.mxt.R;
import com.android.mxt.ad.RewardActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.Kv;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.so.SystemNative;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;

import ui.dialog.AlertDialogBuilder;

/**
 * 重置密码
 */
public class ResetLoginFragment extends TransitionFragment {
    public String firstParam;
    public String secondParam;

    public TextInputEditText pinInput;
    public TextInputEditText confirmInput;
    public TextInputEditText keyInput;
    public View submitButton;
    /**
     * Assigned by registerResultLauncher in initViews; androidx throws if
     * registerForActivityResult is called after the fragment has moved past CREATED, so initViews
     * must run before then.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    public ResetLoginFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings are stored under param1 and param2, the keys onCreate reads back.
     */
    public static ResetLoginFragment newInstance(String param1, String param2) {
        ResetLoginFragment fragment = new ResetLoginFragment();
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
        // The stored flag defaults to false when absent; when it is true the app is killed and
        // none of the views below are set up.
        boolean isLock = (boolean) StorageHelper.get(OttoEnum.LOCK_ACTIVITY.getDetail(), false);

        if (isLock) {
            AppUtils.killApp();
            return;
        }

        setupTitleBar();
        setTitle(ToolsEnum.RESET.getDetail());

        // 注册启动 Activity 回调
        registerResultLauncher();

        pinInput = findView(R.id.reg_pin_edit);
        confirmInput = findView(R.id.reg_confirm_edit);
        keyInput = findView(R.id.reg_key);
        // The watcher keeps only the button's appearance in step with whether the two PIN fields
        // match; it does not block clicks.
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "0000" with "0000" gives bg_item_button, and "0000" with "000" gives
                // bg_item_no_button.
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
        // Assigned after both watchers are added, which works because they fire only on later
        // edits.
        submitButton = findView(R.id.reg_middle_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                String key = keyInput.getText().toString();

                // Empty fields are rejected before the match check, with the same prompt as
                // registration.
                if (TextUtils.isEmpty(pin)
                        || TextUtils.isEmpty(confirm)
                        || TextUtils.isEmpty(key)) {
                    showToast(AppUtils2.getString(R.string.tip_input_password));
                    return;
                }

                if (!pin.equals(confirm)) {
                    showToast(AppUtils2.getString(R.string.text_lock_register_error));
                    return;
                }

                // 启动广告界面
                new AlertDialogBuilder(context)
                        .build()
                        .setTitle(AppUtils2.getString(R.string.text_tips))
                        .setMessage(AppUtils2.getString(R.string.text_reset_description))
                        .setNegativeButton(AppUtils2.getString(R.string.text_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Continue opens RewardActivity through the launcher, so its
                                // result comes back to onRewardResult.
                                Intent intent = new Intent(getAttachedActivity(), RewardActivity.class);
                                resultLauncher.launch(intent);
                            }
                        })
                        .setPositiveButton(AppUtils2.getString(R.string.text_reset_cancel), null)
                        .show();
            }
        });
    }

    /**
     * 注册回调
     */
    public final void registerResultLauncher() {
        // The lambda only forwards the ActivityResult, so all handling sits in onRewardResult.
        resultLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            onRewardResult(result);
        });
    }

    private void onRewardResult(ActivityResult result) {
        // The reset needs both RESULT_OK and a non-null result Intent. For example, a user who
        // backs out of RewardActivity gets RESULT_CANCELED and sees the network-error dialog
        // instead, and no reset runs.
        if (result.getResultCode() == Activity.RESULT_OK  && result.getData() != null) { // 处理返回结果
            new AlertDialogBuilder(context)
                    .build()
                    .setTitle(AppUtils2.getString(R.string.text_ad))
                    .setMessage(AppUtils2.getString(R.string.text_reset_confirm))
                    .setNegativeButton(AppUtils2.getString(R.string.text_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reset starts only after this second confirmation; cancel leaves
                            // the PIN unchanged.
                            startReset();
                        }
                    })
                    .setPositiveButton(AppUtils2.getString(R.string.text_cancel), null)
                    .show();
        } else {
            new AlertDialogBuilder(context)
                    .build()
                    .setTitle(AppUtils2.getString(R.string.text_reset_network_error))
                    .setMessage(AppUtils2.getString(R.string.text_reset_network_error_content))
                    .setNegativeButton(AppUtils2.getString(R.string.text_reset_retry), null)
                    .show();
        }
    }

    /**
     *  开始重置
     */
    public final void startReset() {
        showLoading();
        // The pipeline matches registration: writeResetFile runs on an io thread, catches its own
        // exceptions and returns null, and onResetFileResult handles the result on the main
        // thread.
        rx.Observable.just(null).map(a -> {
            return writeResetFile(a);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResetFileResult);
    }

    /**
     * The argument is ignored. The steps match RegisterFragment's writeKeyFile: Gson-serialized
     * key and PIN, encrypted with the native public key, saved as mxt.txt beside a description
     * file.
     */
    private File writeResetFile(Object err) {
        try {
            String pinValue = pinInput.getText().toString();
            String keyValue = keyInput.getText().toString();
            Kv kv = new Kv();
            kv.setKey(keyValue);
            kv.setValue(pinValue);
            byte[] sourceBytes = new Gson().toJson(kv).getBytes();
            String encryptStr = CryptoUtils.encrypt(sourceBytes, SystemNative.getPublicKey(AppUtils2.getContext()));
            // 写入文件
            File file = FileUtils.saveTextToFile(AppUtils2.getContext(), "mxt", encryptStr, "mxt.txt");
            FileUtils.saveTextToFile(AppUtils2.getContext(), "mxt",
                    AppUtils2.getString(R.string.text_key_description),
                    AppUtils2.getString(R.string.text_key_file));
            // 文件写入成功
            if (file != null) {
                // 更新Hawk 中的  PIN
                StorageHelper.put(HawkEnum.LOCK.getDetail(), pinValue);
            }
            // The new PIN is stored only after the key file is saved, so a failed write keeps the
            // old PIN in storage.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null result means an exception or a failed save, and shows the same error text as
     * registration.
     */
    private void onResetFileResult(File result) {
        hideLoading();
        if (result != null) {
            activateLockReset(result);
        } else {
            showToast(AppUtils2.getString(R.string.text_lock_register_error));
        }
    }

    /**
     * Uses the same ZipManager sequence as activateLock: start swaps the spinner for a progress
     * dialog, and onProgress updates it.
     */
    public final void activateLockReset(File keyFile) {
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
                // Unlike registration, completing a reset only finishes the host activity and
                // opens no LockActivity.
                getAttachedActivity().finish();
            }

            @Override
            public void error(String msg) {
                showToast(msg);
            }

            @Override
            public void start() {
                showProgressWithMessage(AppUtils2.getString(R.string.progress_encrypting));
                // The spinner from startReset is dismissed here, once the progress dialog has
                // replaced it.
                cancelLoading();
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {

    }

    @Override
    public int getLayoutId2() {
        // Layout that must provide the reg_pin_edit, reg_confirm_edit, reg_key and
        // reg_middle_button views found in initViews.
        return R.layout.fragment_reset_login;
    }

    @Override
    public void initData2() {

    }
}
