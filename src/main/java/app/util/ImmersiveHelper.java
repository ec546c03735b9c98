/*
 * Sets up an Activity window for full-screen immersive display and picks status-bar icon contrast
 * from night mode. enableImmersive branches on API level: on 28+ it lets content extend into the
 * display cutout, on 30+ it hides the bars through WindowInsetsController, and on 19–29 it uses
 * system UI visibility flags. updateStatusBarStyle reads the night-mode bit and delegates to
 * setLightStatusBar.
 */
package app.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * 沉浸式状态栏
 **/
public class ImmersiveHelper {
    /**
     * Lazy singleton; every method shown is static, so the instance holds no state.
     */
    public static volatile ImmersiveHelper sInstance;


    public static ImmersiveHelper getInstance() {
        //开启同步加锁
        if (sInstance == null) {
            synchronized (ImmersiveHelper.class) {
                if (sInstance == null) {
                    sInstance = new ImmersiveHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 全屏沉侵式状态栏
     *
     * @param activity instance to activity
     */
    public static void enableImmersive(@NonNull Activity activity) {
        // On API 28+, short-edges mode lets the window draw into the cutout area along the short
        // screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // Android P 支持刘海屏
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On API 30+, the status and navigation bars are hidden and a swipe shows them
        // temporarily; API 19–29 use the flag set instead, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.getWindow().setDecorFitsSystemWindows(false);
                activity.getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                activity.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    public static void updateStatusBarStyle(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES.
        boolean isDarkMode = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (isDarkMode) {
            // 暗黑模式下，状态栏图标使用浅色
            setLightStatusBar(activity, false);
        } else {
            // 非暗黑模式下，状态栏图标使用深色
            setLightStatusBar(activity, true);
        }
    }

    /**
     * Sets or clears only the LIGHT_STATUS_BAR bit and keeps the other visibility flags; when the
     * bit is set, the status-bar icons are drawn dark.
     */
    public static void setLightStatusBar(Activity activity, boolean isLight) {
        View decorView = activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (isLight) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }
}
