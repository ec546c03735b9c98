package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtils {

    /**
     * A mail to one address with subject and body, for any mail app (mailto: scheme).
     */
    public static Intent buildEmailIntent(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent createEmailIntent(String to, String subject, String message) {
        return buildEmailIntent(to, subject, message);
    }

    /**
     * PayDetailFragment's request for an activation code goes by mail to the address it is given.
     */
    public static Intent createIntent(String to, String subject, String text) {
        return buildEmailIntent(to, subject, text);
    }

    /**
     * The system page where the user allows this app to draw over other apps.
     */
    public static Intent getOverlayPermissionIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
    }
}
