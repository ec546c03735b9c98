/*
 * Vibrates the device for the given milliseconds; AppUtils2.initialize must run first, or
 * getContext throws.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

public class EventLogger {
    public static Vibrator vibrator;

    /**
     * 震动
     */
    public static void vibrate2(int time) {
        Context context = AppUtils2.getContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }
}
