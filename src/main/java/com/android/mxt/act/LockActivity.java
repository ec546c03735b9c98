package com.android.mxt.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import app.model.message.OttoEnumMessage;
import app.util.ActivityStack;
import app.util.StorageHelper;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.otto.OttoEnum;

/**
 * 解锁页。输入的 PIN 与注册时保存的 HawkEnum.LOCK 比对。
 */
public class LockActivity extends TransitionActivity {
    public EditText pinEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
    }

    @Override
    public void initViews() {
        pinEdit = findViewById(R.id.lock_pin_edit);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.lock_unlock_button).setOnClickListener(v -> unlock(pinEdit.getText().toString()));
        // ForgetActivity is exempt from the lock check in onResume, so it opens over this screen.
        findViewById(R.id.lock_forget).setOnClickListener(v -> startActivity(ForgetActivity.class));
    }

    @Override
    public void initData() {

    }

    /**
     * A right PIN clears the lock flag that TransitionActivity.onResume reads and tells the
     * screens through UNLOCK_ACTIVITY. Started over another screen, the lock screen just closes;
     * started from the splash or the registration, nothing is below it, so the home screen opens.
     */
    public final void unlock(String pin) {
        String stored = (String) StorageHelper.get(HawkEnum.LOCK.getDetail(), "");
        if (TextUtils.isEmpty(pin) || !pin.equals(stored)) {
            pinEdit.setText("");
            showToastError(getString(R.string.lock_pin_wrong));
            return;
        }
        StorageHelper.put(OttoEnum.LOCK_ACTIVITY.getDetail(), false);
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.UNLOCK_ACTIVITY, ""));
        if (isTaskRoot()) {
            // Named, not referenced, so this screen and TransitionActivity, which checks for it,
            // build without the home pages.
            startActivity(new Intent().setClassName(this, "com.android.mxt.act.MainActivity"));
        }
        finish();
    }

    /**
     * Back leaves the app instead of passing the lock.
     */
    @Override
    public void onBackPressed() {
        ActivityStack.exitApp();
    }
}
