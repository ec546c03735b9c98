/*
 * Shows the string passed in the "OPEN_DATA" intent extra in a dialog that cannot be cancelled by
 * touching outside or by the normal cancel path, offering to close it or copy it to the clipboard.
 * Closing, copying and the dialog's own back press each finish the activity. The activity
 * registers with the app event bus in onCreate and unregisters in onDestroy, so a FINISH
 * accessibility message posted while it is alive also closes it.
 */
package com.android.mxt.act;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.model.message.AccessibilityMessage;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.ImmersiveHelper;
import app.util.LicenseChecker;
import com.squareup.otto.Subscribe;
import ui.dialog.AlertDialogBuilder;

import com.android.mxt.App;
import com.android.mxt.otto.OttoAccessibilityEnum;
import com.android.mxt.utils.ToastUtils;

public class EncryptDetailActivity extends AppCompatActivity {

    /**
     * Set on the first onResume. As an instance field it resets when the activity is recreated, so
     * a new instance shows the dialog again.
     */
    private boolean dialogShown;

    private void onCloseClick(View view) {
        finish();
    }

    private void onCopyClick(View view) {
        // Reads the text back from the clicked view's tag rather than from a captured variable,
        // relying on the tag that onResume sets with setTag to the same extra shown as the
        // message.
        ClipboardUtils.copyText((String) view.getTag());
        ToastUtils.INSTANCE.show(AppUtils2.getString(2131689531));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveHelper.enableImmersive(this);
        App.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the dialog is built and shown only on the first one.
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        // Used both as the dialog message and as its tag, so the copied text matches what was
        // displayed.
        final String encryptInfo = getIntent().getStringExtra("OPEN_DATA");

        new AlertDialogBuilder(this).build()
                .setTag(encryptInfo)
                .setTitle(AppUtils2.getString(2131689530))
                .setMessage(encryptInfo)
                .setNegativeButton(AppUtils2.getString(2131689529), view -> onCloseClick(view))
                .setPositiveButton(AppUtils2.getString(2131689528), view -> onCopyClick(view))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setOnBackPressedListener(new AlertDialogBuilder.OnBackPressedListener() {
                    @Override
                    public void onBackPressed() {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onStop() {
        super.onStop();
        LicenseChecker.checkChangingConfigurations(this);
    }

    @Subscribe
    public void showOttoBus(AccessibilityMessage message) {//消息总线监听事件
        OttoAccessibilityEnum accessibilityEnum = message.getType();
        // Only the FINISH type closes the activity; every other message type, including a null
        // type, is ignored.
        if (accessibilityEnum != null && accessibilityEnum == OttoAccessibilityEnum.FINISH) {
            finish();
        }
    }
}
