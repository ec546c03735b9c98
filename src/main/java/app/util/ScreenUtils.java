/*
 * Screen helpers built on the current Activity window or display metrics. They set and clear the
 * keep-screen-on flag on an Activity's window and convert dp to pixels with the density from
 * AppUtils2's context. They also report screen sides and width, and read the status bar height
 * from the platform dimension resource, which doubles as the top bound for touch handling.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 取消屏幕常亮状态
     */
    public static void clearKeepScreenOn(Activity activity) {
        // The flag only affects this activity's window while it is visible, so it must be set
        // again for other activities.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 给当前activity设置屏幕常亮
     */
    public static void addKeepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static int dpToPx(float dpValue) {
        final float scale = AppUtils2.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The result does not depend on orientation: a 1080×2340 display gives 2340 for the long side
     * and 1080 for the short side either way.
     */
    public static int getScreenLongSide() {
        DisplayMetrics dm = AppUtils2.getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        if (w_screen > h_screen) {
            return w_screen;
        }
        return h_screen;
    }

    public static int getScreenShortSide() {
        DisplayMetrics dm = AppUtils2.getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        if (w_screen > h_screen) {
            return h_screen;
        }
        return w_screen;
    }


    /**
     * Current width in pixels, so it changes with the orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Touches starting above this y (the status bar strip) are left to the system.
     */
    public static int getTouchTopBound(Context context) {
        // Delegates to getStatusBarHeight, so the bound is 0 when the platform resource is absent.
        return getStatusBarHeight(context);
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getApplicationContext()
                    .getResources();
            // Looks the dimen up by name in the "android" package. An unknown name returns id 0,
            // which leaves result at 0.
            int resourceId = resources.getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = context.getApplicationContext().getResources()
                        .getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The 25 dp fallback applies only when an exception is thrown, not when the resource
            // is merely missing.
            result = dpToPx(25);
        }
        return result;
    }

}
