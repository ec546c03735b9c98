/*
 * Runs a recovery flow for a forget code. The user enters the code, the app checks VIP status
 * through LicenseChecker (or sends the user through RewardActivity), and then mxt.zip from
 * external storage is unzipped using a value from SystemNative.getMxt. The first extracted file is
 * read as the login key and sent with the code and an OAID hash in a LoginCodeRequest. A success
 * reply shows the returned code; a failure reply shows the server message and offers to compose an
 * email. Between steps the entered code is carried as the tag on forgetCodeView, and the unzip
 * callbacks clear it on success, cancel, completion and error.
 */
package com.android.mxt.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.net.api.LoginCodeRequest;
import app.net.api.LoginCodeResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileUtils;
import app.util.IntentUtils;
import app.util.LicenseChecker;
import app.util.ViewTextUtils;
import app.util.ZipManager;
import app.device.OaidUtils;
import ui.dialog.AlertDialogBuilder;

import com.android.mxt.R;
import com.android.mxt.ad.RewardActivity;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.dialog.ForgetCodeDialog;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.so.SystemNative;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ForgetActivity extends TransitionActivity {

    /**
     * Its tag is the state shared between verifyCode, the reward result and the unzip callbacks:
     * it holds the entered code until an unzip callback clears it.
     */
    public View forgetCodeView;

    public ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427361);
        setRightText(ToolsEnum.FORGET.getDetail());
        setBackVisibility(View.VISIBLE);
        // Registered in onCreate because the activity result API requires registration before the
        // activity reaches STARTED.
        registerResultLauncher();
    }

    @Override
    public void initViews() {
        TextView titleView = findViewById(R.id.tv_title);
        TextView messageView = findViewById(R.id.tv_message);
        titleView.setText(ViewTextUtils.toSpanned(AppUtils2.getString(2131689880)));
        messageView.setText(ViewTextUtils.toSpanned(AppUtils2.getString(2131689879)));
        ImageView imageView = findViewById(R.id.iv_icon);
        TextView desc = findViewById(R.id.tv_desc);
        // Whether the zip exists only switches the icon, text and colour here. It does not disable
        // the forget-code button.
        File file = FileUtils.getExternalFile(this, "mxt", "mxt.zip");
        if (file != null && file.exists()) {
            imageView.setImageResource(2131492977);
            desc.setText(ViewTextUtils.toSpanned(AppUtils2.getString(2131689878)));
            desc.setTextColor(getColor(2131034887));
        } else {
            imageView.setImageResource(2131492976);
            desc.setText(ViewTextUtils.toSpanned(AppUtils2.getString(2131689877)));
            desc.setTextColor(getColor(2131034765));
        }

        forgetCodeView = findViewById(R.id.tv_forget_code);
        forgetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCodeDialog();
            }
        });
    }

    public final void showCodeDialog() {
        new ForgetCodeDialog(this).showInputDialog(new ForgetCodeDialog.CodeCallback() {
            @Override
            public void onCodeEntered(String code) {
                verifyCode(code);
            }
        });
    }

    private void verifyCode(String code) {
        // Stored before branching so the code survives the asynchronous steps, including the round
        // trip through RewardActivity, and downloadMxt can read it later.
        forgetCodeView.setTag(code);
        Pair<Boolean, Integer> pair = LicenseChecker.checkVipStatus();
        // Both parts must hold. For example, (true, 3) unzips at once, while (true, 0) or (false,
        // 5) shows the dialog below.
        boolean isNotCrack = pair.first && pair.second != 0;
        if (isNotCrack) {
            downloadMxt();
        } else {
            new AlertDialogBuilder(this).build()
                    .setTitle(AppUtils2.getString(2131689870))
                    .setMessage(AppUtils2.getString(2131689867))
                    .setTag(pair.second)
                    .setNegativeButton(AppUtils2.getString(2131689869), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Object tag = view.getTag();
                            // A null tag and a tag of 0 both route through RewardActivity. Any
                            // other value, such as 5 from (false, 5), skips the reward and unzips
                            // directly.
                            if (tag == null) {
                                Intent intent = new Intent(ForgetActivity.this, RewardActivity.class);
                                resultLauncher.launch(intent);
                            } else if ((int) tag == 0) {
                                Intent intent = new Intent(ForgetActivity.this, RewardActivity.class);
                                resultLauncher.launch(intent);
                            } else {
                                downloadMxt();
                            }
                        }
                    })
                    .setPositiveButton(AppUtils2.getString(2131689868), null)
                    .show();
        }
    }

    public final void registerResultLauncher() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onCodeResult);
    }

    private void onCodeResult(ActivityResult result) {
        // Both a RESULT_OK code and a non-null data intent are needed. RESULT_OK without data
        // still falls to the failure dialog.
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            downloadMxt();
        } else {
            new AlertDialogBuilder(this).build()
                    .setTitle(AppUtils2.getString(2131689860))
                    .setMessage(AppUtils2.getString(2131689858))
                    .setNegativeButton(AppUtils2.getString(2131689859), null)
                    .show();
        }
    }

    public final void downloadMxt() {
        ZipManager.unzip(this,
                FileUtils.getExternalFile(this, "mxt", "mxt.zip"),
                SystemNative.getMxt(AppUtils2.getContext()),
                new ZipManager.UnzipListener() {
                    @Override
                    public void onUnzipped(List<String> list) {
                        // On a null or empty list this callback does nothing. Only the first entry
                        // is used, as the name passed to readTextFileOrNull.
                        if (AppUtils2.isNotEmpty(list)) {
                            String name = list.get(0);
                            String loginKey = FileUtils.readTextFileOrNull(ForgetActivity.this, name);
                            String forgetCode = (String) forgetCodeView.getTag();
                            // If either the file text or the stored code is missing, no request is
                            // sent and only an explanatory dialog appears.
                            if (TextUtils.isEmpty(loginKey) || TextUtils.isEmpty(forgetCode)) {
                                new AlertDialogBuilder(ForgetActivity.this).build()
                                        .setTitle(AppUtils2.getString(2131689873))
                                        .setMessage(AppUtils2.getString(2131689871))
                                        .setNegativeButton(AppUtils2.getString(2131689872), null)
                                        .show();
                            } else {
                                // The three keys make up the request body. The reply is handled in
                                // onRequestSuccess or onNonSuccessResponse.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("oaidHash", OaidUtils.getOaidHash(ForgetActivity.this));
                                map.put("forgetCode", forgetCode);
                                map.put("loginKey", loginKey);
                                sendRequest(new LoginCodeRequest(map), LoginCodeResponse.class);
                            }
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Each terminal callback clears the stored code, so a later attempt needs
                        // the user to enter it again.
                        forgetCodeView.setTag(null);
                        showToast(AppUtils2.getString(2131689875));
                    }

                    @Override
                    public void onProgress(int progress) {
                        setLoadingProgress(progress);
                    }

                    @Override
                    public void start() {
                        showMessage(AppUtils2.getString(2131689874));
                        // Switches the loading display from a spinner to a message before progress
                        // updates start arriving through onProgress.
                        cancelLoading();
                    }

                    @Override
                    public void cancel() {
                        forgetCodeView.setTag(null);
                        showToast(AppUtils2.getString(2131689876));
                    }

                    @Override
                    public void complete() {
                        hideLoading2();
                        forgetCodeView.setTag(null);
                    }

                    @Override
                    public void error(String error) {
                        forgetCodeView.setTag(null);
                        showToast(error);
                    }
                });
    }

    @Override
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest request, T t) {
        // The base class handles the generic failure first. This override then adds a dialog only
        // for login-code replies, showing their server message.
        super.onNonSuccessResponse(request, t);
        if (t instanceof LoginCodeResponse) {
            LoginCodeResponse response = (LoginCodeResponse) t;
            new AlertDialogBuilder(this).build()
                    .setTitle(AppUtils2.getString(2131689866))
                    .setMessage(response.getMsg())
                    .setNegativeButton(AppUtils2.getString(2131689865), null)
                    .setPositiveButton(AppUtils2.getString(2131689864), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // startActivity throws ActivityNotFoundException when no app handles
                            // the email intent. The catch turns that into a toast instead of a
                            // crash.
                            try {
                                String email = AppUtils2.getString(2131689763);
                                String subject = AppUtils2.getString(2131689885) + AppUtils.getAppLabel(AppUtils2.getContext());
                                String content = AppUtils2.getString(2131689884);
                                Intent intent = IntentUtils.buildEmailIntent(email, subject, content);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(AppUtils2.getString(2131689886));
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Nothing is loaded on start. The flow begins only when the forget-code view is clicked.
     */
    @Override
    public void initData() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T t) {
        if (t instanceof LoginCodeResponse) {
            LoginCodeResponse response = (LoginCodeResponse) t;
            // The returned data string is appended directly after the fixed message text in the
            // dialog.
            String code = response.getData();
            new AlertDialogBuilder(this).build()
                    .setTitle(AppUtils2.getString(2131689863))
                    .setMessage(AppUtils2.getString(2131689861) + code)
                    .setNegativeButton(AppUtils2.getString(2131689862), null)
                    .show();
        }
    }

    @Override
    public void initListeners() {

    }
}
