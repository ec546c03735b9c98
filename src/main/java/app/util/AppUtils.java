/*
 * Static and singleton helpers around PackageManager, system settings and views. They read this
 * app's debug flag, label, version, APK path and icon, check for or launch other packages, list
 * non-system apps, open a settings screen, hide the keyboard and kill the process. Several static
 * methods get the Application context reflectively through getContext or AppUtils2.getContext, and
 * the rest take the caller's Context. Most failures are caught, have their stack traces printed
 * and become null or false.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.mxt.beans.InstallPackage;
import com.android.mxt.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /**
     * Lazy singleton used for the instance methods; the static helpers need no instance.
     */
    public static volatile AppUtils sInstance;


    public static AppUtils getInstance() {
        //开启同步加锁
        if (sInstance == null) {
            synchronized (AppUtils.class) {
                if (sInstance == null) {
                    sInstance = new AppUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Tests FLAG_DEBUGGABLE in this app's own ApplicationInfo; a failed package lookup yields
     * false.
     */
    public static boolean isDebuggable() {
        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Any Throwable from the lookup, including NameNotFoundException, counts as not installed.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * 启动应用，未安装时提示
     *
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and that case shows a toast from a string resource.
        try {
            // 获取目标应用安装包的Intent
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (null != intent) {
                //如果Intent不为空，则启动应用
                context.startActivity(intent);
            } else {
                //如果Intent为空，提示目标应用不存在
                ToastUtils.INSTANCE.show(AppUtils2.getString(2131689908));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The label is a CharSequence cast to String; a failed lookup returns null.
     */
    public static String getAppLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
            return (String) pm.getApplicationLabel(ai);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a blank package name, a failed lookup or a null PackageInfo.
     */
    public static String getAppVersion() {
        String appPackageName = AppUtils2.getContext().getPackageName();
        if (isBlank(appPackageName)) return null;
        PackageInfo info = null;
        try {
            info = AppUtils2.getContext().getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return info == null ? null : info.versionName;
    }


    /**
     * 获取字符串资源，同 AppUtils2.getString
     */
    public static String getString(int res) {
        return AppUtils2.getString(res);
    }

    public static void log(String msg) {
        Log.d("AppUtils", msg);
    }

    /**
     * 通过反射获取当前应用的 Context
     *
     * @return
     */
    public static Context getContext() {
        // currentActivityThread is static, so the receiver passed to invoke is ignored; any
        // reflection failure yields null.
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            Object o = method.invoke(activityThreadClass);
            Method method2 = o.getClass().getMethod("getApplication");
            return (Context) method2.invoke(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses an APK file that need not be installed; an unparseable file gives a null PackageInfo,
     * whose dereference is caught, so null is returned.
     */
    public static String getArchiveVersion(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            return info.versionName;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * publicSourceDir is the path of this app's installed APK file.
     */
    public static String getSourceDir(Context context) {
        PackageManager pm = context.getPackageManager();
        String appPackageName = context.getPackageName();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(appPackageName, 0);
            return info.publicSourceDir;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True for null, empty or whitespace-only input; for example, " \t" gives true and " a" gives
     * false.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Ends this process at once, without any lifecycle callbacks.
     */
    public static void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Below API 23 there is no runtime overlay check, so this counts as granted.
     */
    public boolean canDrawOverlays(Activity source) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(source);
    }

    /**
     * Produces "BOARD:x,BRAND:y,HARDWARE:z,"; trim removes only whitespace, so the trailing comma
     * stays.
     */
    public static String getDeviceInfo() {
        String sb = "BOARD:" +
                Build.BOARD +
                "," +
                "BRAND:" +
                Build.BRAND +
                "," +
                "HARDWARE:" +
                Build.HARDWARE +
                ",";
        return sb.trim();
    }

    /**
     * Uses the view's window token, so the view has to be attached to a window.
     */
    public static void hideKeyboard(View mEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Reads the global development-settings flag, defaulting to 0; any failure leaves the result
     * false.
     */
    public static boolean isDevelopmentEnabled() {
        boolean dev = false;

        try {
            if (Settings.Global.getInt(AppUtils2.getContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0) {
                dev = true;
            }
        } catch (Throwable e) {
        }
        return dev;
    }

    /**
     * Returns null when the package is not found.
     */
    public static Drawable getAppIcon(Context context, String pkg) {
        Drawable loadIcon = null;
        try {
            loadIcon = context.getPackageManager().getApplicationIcon(pkg);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return loadIcon;
    }

    /**
     * Tries the launch intents of two hard-coded packages first, then the system app-details
     * screen; the result comes back to the activity under requestCode.
     */
    public void openPermissionSettings(Activity context, int requestCode) {
        try {
            Intent intent = null;
            intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if (intent != null) {
                context.startActivityForResult(intent, requestCode);
                return;
            }
            intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (intent != null) {
                context.startActivityForResult(intent, requestCode);
                return;
            }

            intent = new Intent();
            // API 9 and above use APPLICATION_DETAILS_SETTINGS with a package: URI; the older
            // branches target the settings activity directly and differ only in the extra key.
            if (android.os.Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT == 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("pkg", context.getPackageName());
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any failure shows a toast telling the user to grant permissions manually.
            ToastUtils.INSTANCE.show("打开权限设置界面错误！请到应用管理界面手动开启权限！");
        }
    }

    /**
     * 获取安装的应用列表
     *
     * @return
     */
    public static List<InstallPackage> getInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<InstallPackage> myApps = new ArrayList<>();
        for (ApplicationInfo appInfo : installedApplications) {
            // 过滤系统应用
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            InstallPackage myApp = new InstallPackage();
            myApp.name = appInfo
                    .loadLabel(packageManager)
                    .toString();
            myApp.packageName = appInfo.packageName;
            // publicSourceDir is preferred, with sourceDir as the fallback.
            myApp.sourceDir = null != appInfo.publicSourceDir ? appInfo.publicSourceDir : appInfo.sourceDir;
            myApp.icon = appInfo.loadIcon(packageManager);
            PackageInfo packageInfo = null;
            // If the lookup fails, versionName and versionCode keep their default values and the
            // app is still added.
            try {
                packageInfo = packageManager.getPackageInfo(myApp.packageName, 0);
                myApp.versionName = packageInfo.versionName;
                myApp.versionCode = packageInfo.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            File oneFile = new File(myApp.sourceDir);
            // Formatter turns the APK's byte length into a localized, human-readable size string.
            myApp.size = Formatter.formatFileSize(context, oneFile.length());
            myApps.add(myApp);
        }
        return myApps;
    }


}
