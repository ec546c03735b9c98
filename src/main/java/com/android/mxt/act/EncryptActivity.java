/*
 * Runs as a nearly invisible screen that, shortly after resuming, transforms the clipboard text
 * with the password stored under ENCRYPT_CHAT_PSW and then finishes. Text that decrypts is
 * replaced by its plaintext, and text that does not decrypt is encrypted instead. The result is
 * written back to the clipboard and posted on the event bus as an AccessibilityMessage; an empty
 * clipboard posts a notice instead.
 */
package com.android.mxt.act;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.model.message.AccessibilityMessage;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.CryptoUtils2;
import app.util.LicenseChecker;
import app.util.StorageHelper;
import com.google.gson.Gson;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.Password;
import com.android.mxt.otto.OttoAccessibilityEnum;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EncryptActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Gives the activity a one-pixel window at the top-left corner, so it shows almost
        // nothing.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 1;
        params.height = 1;
        params.x = 0;
        params.y = 0;
        window.setAttributes(params);
    }

    /**
     * Runs on the main thread with the transformed text, and closes the screen after copying and
     * posting it.
     */
    private void onPasswordDecrypted(String password) {
        ClipboardUtils.copyText(password);
        App.getEventBus().post(new AccessibilityMessage(OttoAccessibilityEnum.MSG, password));
        finish();
    }

    /**
     * Failures close the screen silently, with no bus message and no change to the clipboard.
     */
    private void onDecryptError(Throwable throwable) {
        finish();
    }

    private void checkPassword() {
        if (ClipboardUtils.hasClipboardText()) {
            decryptPassword();
        } else {
            App.getEventBus().post(new AccessibilityMessage(OttoAccessibilityEnum.MSG, AppUtils2.getString(R.string.clipboard_is_empty)));
            finish();
        }
    }

    public final void decryptPassword() {
        Observable.just(ClipboardUtils.getClipboardText())
                .map(text -> {
                    // Empty text maps to null, which reaches onPasswordDecrypted as a null value.
                    if (TextUtils.isEmpty(text)) {
                        return null;
                    }

                    String result = null;
                    try {
                        String data = (String) StorageHelper.get(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), "");
                        Password password = new Gson().fromJson(data, Password.class);
                        // An empty result from decryptSafe is taken to mean the text was not
                        // encrypted, so the same password is used to encrypt it instead.
                        result = CryptoUtils2.decryptSafe(text, password.getPassword());
                        if (TextUtils.isEmpty(result)) {
                            // maybe it is not encrypted, then encrypt it
                            result = CryptoUtils2.encrypt(text, password.getPassword());
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a missing stored password, fails the stream
                        // so the error path runs instead of the success path.
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }

                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> onPasswordDecrypted(s),
                        throwable -> onDecryptError(throwable)
                );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The clipboard is read 300 ms after resuming, not during onResume itself.
        new Handler().postDelayed(() -> checkPassword(), 300);
    }

    @Override
    public void onStop() {
        super.onStop();

        LicenseChecker.checkChangingConfigurations(this);
    }
}
