package core.kit.app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows one content view at the bottom of the given activity.
 */
public class PopupDialog {

    public interface PopupCallback {
        /** The content view is in place; find its views here. */
        void onCreated(View view);

        /** The popup is gone, by close(), back or a touch outside. */
        void remove();
    }

    private final Activity activity;
    private Dialog dialog;
    private PopupCallback callback;

    public PopupDialog(Activity activity) {
        this.activity = activity;
    }

    public void showContent(View content, PopupCallback callback) {
        if (dialog != null) {
            close();
            onDismissed();
        }
        this.callback = callback;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (d == dialog) {
                    onDismissed();
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        callback.onCreated(content);
        dialog.show();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** remove() runs once, whichever way the popup went. */
    private void onDismissed() {
        PopupCallback c = callback;
        callback = null;
        dialog = null;
        if (c != null) {
            c.remove();
        }
    }
}
