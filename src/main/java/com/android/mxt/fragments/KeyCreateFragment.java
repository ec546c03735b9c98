/*
 * Generates, rates, copies and saves a random key. A strength label under the edit field updates
 * on every text change, the picker and its minus and plus buttons set the length for generation,
 * and copy puts the field's current text on the clipboard. initListeners sets the labels and fills
 * the field with a first key, so it relies on lengthPicker having been assigned in initViews. Save
 * opens a bottom dialog for a name, and confirming inserts a Password row and posts
 * UPDATE_KEY_FRAGMENT on the app event bus. A native ad is loaded at the bottom of the screen.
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

import ads.AdConfig;
import app.model.message.OttoEnumMessage;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.CipherKeyProvider;
import app.util.PinyinUtils;
import app.util.ScreenUtils;
import app.util.ViewTextUtils;
import database.DbManager;
import org.greenrobot.greendao.AbstractDao;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.ad.AdvertFlow;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Password;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class KeyCreateFragment extends TransitionFragment {
    public String firstParam;
    public String secondParam;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_key_create;
    }

    @Override
    public void initData2() {

    }

    /**
     * Shared by the view handlers, initListeners and the save dialog, which all read the current
     * field text and picker value.
     */
    public EditText passwordEdit;
    public TextView previewView;
    public NumberPicker lengthPicker;

    @Override
    public void initViews() {
        this.setupTitleBar();
        this.setTitle(ToolsEnum.CREATE_KEY.getDetail());
        passwordEdit = (EditText) this.findView(R.id.editText_password);
        previewView = (TextView) this.findView(R.id.textView_complexity);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls from generate and
                // initListeners, so the rating always matches the text shown.
                String fullText = CipherKeyProvider.checkPasswordStrength(passwordEdit.getText().toString());
                // The label is the fr_0053 prefix followed by the rating text from
                // checkPasswordStrength.
                previewView.setText(AppUtils2.getString(R.string.fr_0053) + fullText);
            }
        });
        lengthPicker = (NumberPicker) this.findView(R.id.numberPicker_length);
        // Length range is 1 to 16 with 8 as the default. The minus and plus buttons leave range
        // handling to NumberPicker.setValue, so the value never leaves 1..16.
        lengthPicker.setMinValue(1);
        lengthPicker.setMaxValue(16);
        lengthPicker.setValue(8);

        this.findView(R.id.textView_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newValue = lengthPicker.getValue() - 1;
                lengthPicker.setValue(newValue);
            }
        });

        this.findView(R.id.textView_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newValue = lengthPicker.getValue() + 1;
                lengthPicker.setValue(newValue);
            }
        });

        this.findView(R.id.textView_generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key length is the picker value, which is at least 1.
                String key = CipherKeyProvider.generateSecureRandomString(lengthPicker.getValue(), true);
                // Replacing the text fires the watcher above, which re-rates the new key.
                passwordEdit.setText(key);
            }
        });

        this.findView(R.id.textView_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever is in the field, including user edits, not only a generated key.
                ClipboardUtils.copyText(passwordEdit.getText().toString());
                KeyCreateFragment.this.showToast(AppUtils2.getString(R.string.fr_0054));
            }
        });

        this.findView(R.id.textView_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });
        AdvertFlow nativeAdView = (AdvertFlow) this.findView(R.id.expressMxAdView);
        // The width passed is the short screen side minus dpToPx(0), which is the full short side
        // in pixels.
        nativeAdView.loadNativeAd(ScreenUtils.getScreenShortSide() - ScreenUtils.dpToPx(0), AdConfig.getConfig().getNativeAdId());
    }

    /**
     * Both are reassigned on every showNameDialog call. The dialog's handlers read these fields,
     * so they always act on the most recent dialog.
     */
    public EditText nameEdit = null;
    public BaseBottomDialog nameDialog = null;

    public void showNameDialog() {
        nameDialog = new BaseBottomDialog(context) {
            @Override
            public int getLayoutId() {
                return R.layout.dialog_password_create;
            }

            @Override
            public void initContentView(View view) {
                nameEdit = view.findViewById(R.id.editText_name);
                // Focus goes straight to the name field, and isSoftInputAdjustEnabled below
                // returns true alongside it.
                nameEdit.requestFocus();
                nameEdit.setHint(AppUtils2.getString(R.string.fr_0052));
                view.findViewById(R.id.textView_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameDialog.dismiss();
                    }
                });
                view.findViewById(R.id.textView_rename).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is trimmed, so one made only of spaces is rejected with a toast
                        // and the dialog stays open.
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.fr_0055));
                            return;
                        }
                        // The saved key is the field text at the moment of confirming, which may
                        // differ from the last generated key if it was edited.
                        String secretKey = passwordEdit.getText().toString();
                        AbstractDao passwordDao = DbManager.getInstance().getDaoSession().getPasswordDao();
                        Password password = new Password();
                        password.setName(name);
                        // The full pinyin, sort letter and initials are derived from the name by
                        // PinyinUtils and stored beside it.
                        password.setPinyin(PinyinUtils.getPinyin(name));
                        password.setWord(PinyinUtils.getSortLetter(name));
                        password.setJianpin(PinyinUtils.getInitials(name));
                        password.setPassword(secretKey);
                        // Save time in epoch milliseconds.
                        password.setTime(System.currentTimeMillis());
                        // greenDAO's insert runs synchronously on the calling thread, so the row
                        // exists before the event below is posted.
                        passwordDao.insert(password);
                        KeyCreateFragment.this.showToast(AppUtils2.getString(R.string.save_toast));
                        // Subscribers handling UPDATE_KEY_FRAGMENT can reload and find the new
                        // row.
                        App.getEventBus().post(new OttoEnumMessage(OttoEnum.UPDATE_KEY_FRAGMENT, ""));
                        // The keyboard is hidden before dismissing because the dialog put focus on
                        // nameEdit when it opened.
                        AppUtils.hideKeyboard(nameEdit);
                        nameDialog.dismiss();
                    }
                });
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
        nameDialog.show();
        ((TransitionActivity) context).getLifecycle().addObserver(nameDialog);
    }

    @Override
    public void initListeners() {
        // In each bean, the password field gets only the fr_0050 string and an empty first string,
        // while the text views get a label and an empty second string.
        List<TextViewBean> textViewBeans = new ArrayList<>();
        textViewBeans.add(new TextViewBean(R.id.editText_password, "", AppUtils2.getString(R.string.fr_0050)));
        textViewBeans.add(new TextViewBean(R.id.textView_complexity, AppUtils2.getString(R.string.fr_0058), ""));
        textViewBeans.add(new TextViewBean(R.id.textView_copy, AppUtils2.getString(R.string.fr_0044), ""));
        textViewBeans.add(new TextViewBean(R.id.textView_generate, AppUtils2.getString(R.string.fr_0051), ""));
        textViewBeans.add(new TextViewBean(R.id.textView_save, AppUtils2.getString(R.string.fr_0056), ""));
        ViewTextUtils.setTexts(this, textViewBeans);
        // The field starts with a key at the picker's default length of 8, which is why
        // lengthPicker must already be set by initViews.
        String fullText = CipherKeyProvider.generateSecureRandomString(lengthPicker.getValue(), true);
        passwordEdit.setText(fullText);
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T resp) {

    }

    /**
     * Stores both parameters as arguments so onCreate can restore them after the fragment is
     * recreated.
     */
    public static KeyCreateFragment newInstance(String param1, String param2) {
        KeyCreateFragment fragment = new KeyCreateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }
}
