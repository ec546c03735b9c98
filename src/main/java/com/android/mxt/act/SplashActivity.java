package com.android.mxt.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.StorageHelper;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.ad.AdSplash;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.dialog.AgreementDialog;

/**
 * 启动页。首次运行先弹出协议对话框，同意后才初始化统计，然后展示开屏广告，
 * 最后没有 PIN 时去注册，有 PIN 时去解锁。
 */
public class SplashActivity extends TransitionActivity {
    public AdSplash adSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initViews() {
        adSplash = findViewById(R.id.splash_ad);
    }

    @Override
    public void initListeners() {

    }

    /**
     * AgreementDialog only stores the choice, so the answer is read back when it closes. Closing
     * it without agreeing leaves the app.
     */
    @Override
    public void initData() {
        if ((Boolean) StorageHelper.get(HawkEnum.POLICY.getDetail(), false)) {
            showSplashAd();
            return;
        }
        AgreementDialog agreementDialog = new AgreementDialog(this).setupLinks();
        agreementDialog.setOnDismissListener(dialog -> {
            if ((Boolean) StorageHelper.get(HawkEnum.POLICY.getDetail(), false)) {
                ((App) getApplication()).initAnalytics();
                showSplashAd();
            } else {
                finish();
            }
        });
        agreementDialog.show();
    }

    /**
     * The ad reports once: when it is dismissed, fails or times out.
     */
    public final void showSplashAd() {
        adSplash.loadSplash(this, value -> route());
    }

    /**
     * REORDER_TO_FRONT reuses a lock screen that onResume has already put up for the lock flag.
     */
    public final void route() {
        if (isFinishing()) {
            return;
        }
        String pin = (String) StorageHelper.get(HawkEnum.LOCK.getDetail(), "");
        Intent intent;
        if (TextUtils.isEmpty(pin)) {
            // Named, not referenced, so this screen and TransitionActivity, which checks for it,
            // build without every tool screen.
            intent = new Intent().setClassName(this, "com.android.mxt.act.ToolsActivity");
            intent.putExtra("OPEN_TYPE", ToolsEnum.REGISTER.getType());
        } else {
            intent = new Intent(this, LockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        startActivity(intent);
        finish();
    }
}
