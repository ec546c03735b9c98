/*
 * Sets up a chat-encryption screen that shows a stored or freshly generated password, lets the
 * user edit or share it, and starts FloatingWindowService once overlay permission is granted.
 * Password entries are stored as Gson JSON under ENCRYPT_CHAT_PSW through StorageHelper. The
 * checkbox state, stored under ENCRYPT_CHAT_PSW_STATE, decides in initListeners whether the stored
 * entry is shown or replaced. The start button checks overlay permission, and when it is missing a
 * dialog sends the user to settings through permissionLauncher, whose callback checks again. Users
 * without VIP status get an interstitial loaded in initViews and shown or reloaded in onResume.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import ui.dialog.AlertDialogBuilder;
import ads.AdConfig;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CipherKeyProvider;
import app.util.IntentUtils;
import app.util.LicenseChecker;
import app.util.PinyinUtils;
import app.util.ShareUtils;
import app.util.StorageHelper;
import app.util.ViewTextUtils;
import com.google.gson.Gson;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Password;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.service.FloatingWindowService;
import com.android.mxt.so.SystemNative;
import com.android.mxt.views.BaseBottomDialog;
import com.anythink.interstitial.api.ATInterstitial;

import java.util.ArrayList;
import java.util.List;

/**
 * 加密聊天
 */
public class ChatEncryptFragment extends TransitionFragment {
    public String argument1;
    public String argument2;
    public TextView passwordText;
    public TextView nameText;
    /**
     * Reassigned on every showPasswordDialog call; the dialog's buttons dismiss through this
     * field, so they act on the most recently created dialog.
     */
    public BaseBottomDialog passwordDialog;
    public TextView optionOneView, optionTwoView;
    public CheckBox encryptCheckBox;
    public ActivityResultLauncher<Intent> permissionLauncher;
    /**
     * Created only when the user is not VIP at initViews time, and left null otherwise.
     */
    public ATInterstitial interstitialAd;

    public static ChatEncryptFragment newInstance(String param1, String param2) {
        ChatEncryptFragment fragment = new ChatEncryptFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.CHAT_ENCRYPT.getDetail());
        // checkVipStatus returns a pair whose first element is cast to the VIP flag.
        boolean isPro = (boolean) LicenseChecker.checkVipStatus().first;
        if (!isPro) {
            // 插屏广告
            interstitialAd = new ATInterstitial(getHostActivity(), AdConfig.getInstance().getInterstitialPlacementId());
            // Loading here gives the ad time to become ready before onResume tries to show it.
            interstitialAd.load();
        }
        registerLauncher();
        optionOneView = findView(R.id.text_title);
        optionTwoView = findView(R.id.text_more);
        nameText = findView(R.id.text_option_head_one);
        passwordText = findView(R.id.text_option_head_two);
        passwordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordDialog();
            }
        });
        encryptCheckBox = findView(R.id.check_name);
        encryptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is persisted on every toggle; initListeners reads it on the next visit
                // to decide between restoring and regenerating.
                StorageHelper.put(HawkEnum.ENCRYPT_CHAT_PSW_STATE.getDetail(), isChecked);
            }
        });
        findView(R.id.text_option_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored JSON entry, which is then shared as its name, a newline and its
                // password.
                String psw = (String) StorageHelper.get(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), "");
                com.android.mxt.db.tables.Password password = new Gson().fromJson(psw, com.android.mxt.db.tables.Password.class);
                try {
                    if (password != null) {
                        ShareUtils.shareText(context, password.getName() + "\n" + password.getPassword());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findView(R.id.text_option_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateDefaultPassword();
            }
        });

        findView(R.id.text_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndStart();
            }
        });
    }

    /**
     * Builds an entry with a fixed name string, pinyin fields derived from that name, and a key
     * from CipherKeyProvider. It displays the entry and stores it, overwriting any earlier stored
     * entry.
     */
    public final void generateDefaultPassword() {
        showToast(AppUtils2.getString(2131689961));
        com.android.mxt.db.tables.Password password = new com.android.mxt.db.tables.Password();
        String username = AppUtils2.getString(2131689959);
        password.setName(username);
        password.setPinyin(PinyinUtils.getPinyin(username));
        password.setWord(PinyinUtils.getSortLetter(username));
        password.setJianpin(PinyinUtils.getInitials(username));
        password.setPassword(CipherKeyProvider.getKey());
        passwordText.setText(password.getPassword());
        nameText.setText(password.getName());
        // Red marks a name that was just generated or typed; a restored entry uses a colour
        // resource instead.
        nameText.setTextColor(Color.RED);
        // 保存到本地存储
        String psw = new Gson().toJson(password);
        StorageHelper.put(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), psw);
    }

    @Override
    public int getLayoutId2() {
        return 2131427539;
    }

    @Override
    public void initListeners() {
        List<TextViewBean> list = new ArrayList<>();
        list.add(new TextViewBean(R.id.text_title, AppUtils2.getString(2131689964), ""));
        list.add(new TextViewBean(R.id.text_option_head_two, "", AppUtils2.getString(2131689962)));
        list.add(new TextViewBean(R.id.check_name, AppUtils2.getString(2131689950), ""));
        list.add(new TextViewBean(R.id.text_check_name, AppUtils2.getString(2131689963), ""));
        list.add(new TextViewBean(R.id.text_option_one, AppUtils2.getString(2131689948), ""));
        list.add(new TextViewBean(R.id.text_start, AppUtils2.getString(2131689949), ""));
        list.add(new TextViewBean(R.id.text_instructions, AppUtils2.getString(2131689960), ""));
        list.add(new TextViewBean(R.id.text_more, AppUtils2.getString(2131689965), ""));
        ViewTextUtils.setTexts(this, list);
        // 初始化配置
        boolean autoStart = (boolean) StorageHelper.get(HawkEnum.ENCRYPT_CHAT_PSW_STATE.getDetail(), false);
        // setChecked fires the change listener, which writes the same value back to storage.
        encryptCheckBox.setChecked(autoStart);
        if (autoStart) {
            // Any failure while restoring, such as JSON that does not parse to an entry with a
            // password, falls back to generating a new one.
            try {
                String psw = (String) StorageHelper.get(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), "");
                Password password = new Gson().fromJson(psw, Password.class);
                passwordText.setText(password.getPassword());
                nameText.setText(password.getName());
                nameText.setTextColor(getContext().getColor(2131034801));
            } catch (Exception e) {
                generateDefaultPassword();
            }
        } else {
            // With the flag off, every visit replaces the stored entry with a new key.
            generateDefaultPassword();
        }
    }

    @Override
    public void initData2() {

    }

    public final void registerLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onOverlayResult(result);
                });
    }

    /**
     * The result code is ignored; permission is checked again directly. Below Android M the
     * condition is always false, so the dialog is shown.
     */
    private void onOverlayResult(ActivityResult result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            startFloatingService();
        } else {
            new AlertDialogBuilder(context).build()
                    .setTitle(AppUtils2.getString(2131689958))
                    .setMessage(AppUtils2.getString(2131689955))
                    .setNegativeButton(AppUtils2.getString(2131689956), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentUtils.getOverlayPermissionIntent(getHostContext());
                            permissionLauncher.launch(intent);
                        }
                    })
                    .setPositiveButton(AppUtils2.getString(2131689951), null)
                    .show();
        }
    }

    /**
     * 弹出输入密码对话框
     */
    public void showPasswordDialog() {
        (passwordDialog = new BaseBottomDialog(context) {

            // Prefills the field with the password currently shown and puts the cursor after its
            // last character.
            @Override
            public void initContentView(View view) {
                TextView title = view.findViewById(R.id.text_title);
                final EditText edit = view.findViewById(R.id.edit_password);
                final String currentPsw = passwordText.getText().toString();
                edit.setText(currentPsw);
                if (!TextUtils.isEmpty(currentPsw)) {
                    // setSelection is skipped for empty text, where there is no position to move
                    // to.
                    edit.setSelection(currentPsw.length());
                }
                edit.requestFocus();
                view.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the field up through the dialog's content view at click time
                        // instead of reusing the one captured above.
                        EditText editText = getContentView().findViewById(R.id.edit_password);
                        AppUtils.hideKeyboard(editText);
                        passwordDialog.dismiss();
                    }
                });
                view.findViewById(R.id.text_password_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = getContentView().findViewById(R.id.edit_password);
                        String inputPassword = editText.getText().toString();
                        // Empty input only shows a toast and leaves the dialog open.
                        if (!TextUtils.isEmpty(inputPassword)) {
                            // Builds the same fixed-name entry as generateDefaultPassword, but
                            // with the typed password instead of a generated key.
                            Password password = new Password();
                            String username = AppUtils2.getString(2131689959);
                            password.setName(username);
                            password.setPinyin(PinyinUtils.getPinyin(username));
                            password.setWord(PinyinUtils.getSortLetter(username));
                            password.setJianpin(PinyinUtils.getInitials(username));
                            password.setPassword(inputPassword);
                            passwordText.setText(password.getPassword());
                            nameText.setText(password.getName());
                            nameText.setTextColor(Color.RED);
                            // 保存到本地存储
                            String psw = new Gson().toJson(password);
                            StorageHelper.put(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), psw);
                            AppUtils.hideKeyboard(editText);
                            passwordDialog.dismiss();
                        } else {
                            ChatEncryptFragment.this.showToast(AppUtils2.getString(2131689957));
                        }
                    }
                });

            }

            @Override
            public int getLayoutId() {
                return 2131427522;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                // Returning true asks the base dialog to adjust for the soft keyboard, which the
                // password field opens.
                return true;
            }

            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }
        }).show();
        ((TransitionActivity) context).getLifecycle().addObserver(passwordDialog);
    }

    public final void checkPermissionAndStart() {
        // Uses the AppUtils check here, while onOverlayResult calls Settings.canDrawOverlays
        // directly; the two dialogs also show different message strings.
        if (AppUtils.getInstance().canDrawOverlays(getHostActivity())) {
            startFloatingService();
        } else {
            new AlertDialogBuilder(context).build()
                    .setTitle(AppUtils2.getString(2131689958))
                    .setMessage(AppUtils2.getString(2131689954))
                    .setNegativeButton(AppUtils2.getString(2131689956), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = IntentUtils.getOverlayPermissionIntent(getHostContext());
                            permissionLauncher.launch(intent);
                        }
                    })
                    .setPositiveButton(AppUtils2.getString(2131689951), null)
                    .show();
        }
    }

    public final void startFloatingService() {
        try {
            // Read inside the try so a failed cast or read only prints the trace and the service
            // still starts.
            boolean autoStart = (boolean) StorageHelper.get(HawkEnum.ENCRYPT_CHAT_PSW_STATE.getDetail(), false);
            // The stored password is the one EncryptActivity reads for every tap on the bubble,
            // so it stays stored whether or not it is kept for the next visit.
            if (autoStart) {
                String psw = (String) StorageHelper.get(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), "");
                StorageHelper.put(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), psw);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 启动前台服务浮窗
        Intent intent = new Intent(AppUtils2.getContext(), FloatingWindowService.class);
        // From Android O a background start must use startForegroundService, and the service must
        // then call startForeground within a short time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtils2.getContext().startForegroundService(intent);
        } else {
            AppUtils2.getContext().startService(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isPro = (boolean) LicenseChecker.checkVipStatus().first;
        // The ad is attempted only for non-VIP users who also pass the SystemNative.isOldUser
        // check.
        if (!isPro && SystemNative.isOldUser(context)) {
            // 插屏广告
            if (interstitialAd.isAdReady()) {
                interstitialAd.show(getHostActivity());
            } else {
                // An ad that is not ready is loaded again so it can be shown on a later resume.
                interstitialAd.load();
            }
        }
    }
}
