/*
 * Switches and reports the launcher icon by enabling one of eight activity-alias components in the
 * app's package. getAliasComponents lists the aliases. switchLauncherIcon disables all of them,
 * enables the requested one and opens the home screen. getCurrentLauncherTarget returns the icon,
 * alias suffix and label of the first alias that is explicitly enabled.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.mxt.beans.LauncherTarget;
import com.android.mxt.R;

public class LauncherIconUtils {
    /**
     * Maps an alias suffix to its icon resource, suffix and label; an unknown suffix falls back to
     * the default entry, so a target is always returned.
     */
    public static LauncherTarget getLauncherTarget(String name) {
        if (name.equals(".IconDefault")) {
            return new LauncherTarget(R.mipmap.ic_launcher,".IconDefault", AppUtils2.getString(R.string.app_name));
        } else if (name.equals(".IconAlias1")) {
            return new LauncherTarget(2131492952,".IconAlias1", AppUtils2.getString(2131689765));
        } else if (name.equals(".IconAlias2")) {
            return new LauncherTarget(2131492954,".IconAlias2", AppUtils2.getString(2131689766));
        } else if (name.equals(".IconAlias3")) {
            return new LauncherTarget(2131492956,".IconAlias3", AppUtils2.getString(2131689767));
        } else if (name.equals(".IconAlias4")) {
            return new LauncherTarget(2131492958,".IconAlias4", AppUtils2.getString(2131689768));
        } else if (name.equals(".IconAlias5")) {
            return new LauncherTarget(2131492959,".IconAlias5", AppUtils2.getString(2131689769));
        } else if (name.equals(".IconAlias6")) {
            return new LauncherTarget(2131492960,".IconAlias6", AppUtils2.getString(2131689770));
        } else if (name.equals(".IconAlias7")) {
            return new LauncherTarget(2131492962,".IconAlias7", AppUtils2.getString(2131689771));
        } else {
            return new LauncherTarget(R.mipmap.ic_launcher,".IconDefault", AppUtils2.getString(R.string.app_name));
        }
    }

    /**
     * Order matters: getCurrentLauncherTarget returns the first enabled entry, so the default
     * alias takes precedence if several are enabled.
     */
    public static ComponentName[] getAliasComponents(String pkg) {
        return new ComponentName[]{
                new ComponentName(pkg,pkg + ".IconDefault"),
                new ComponentName(pkg,pkg + ".IconAlias1"),
                new ComponentName(pkg,pkg + ".IconAlias2"),
                new ComponentName(pkg,pkg + ".IconAlias3"),
                new ComponentName(pkg,pkg + ".IconAlias4"),
                new ComponentName(pkg,pkg + ".IconAlias5"),
                new ComponentName(pkg,pkg + ".IconAlias6"),
                new ComponentName(pkg,pkg + ".IconAlias7")
        };
    }

    public static LauncherTarget getCurrentLauncherTarget(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            ComponentName[] mList = getAliasComponents(activity.getPackageName());
            for (ComponentName c : mList) {
                // Only the explicit enabled state counts; an alias left at its manifest default
                // reports the default-state constant and is skipped. With no explicit choice the
                // method falls back to the default target.
                int state = pm.getComponentEnabledSetting(c);
                if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    // getShortClassName drops the package prefix, e.g. ".IconAlias3", which
                    // matches the keys getLauncherTarget checks.
                    return getLauncherTarget(c.getShortClassName());
                }
            }
        } catch (Exception e) {
            return new LauncherTarget(R.mipmap.ic_launcher,".IconDefault", AppUtils2.getString(R.string.app_name));
        }
        return new LauncherTarget(R.mipmap.ic_launcher,".IconDefault", AppUtils2.getString(R.string.app_name));
    }
    
    /**
     * alias must be a suffix such as ".IconAlias2", appended to the package name. All aliases are
     * disabled first so that only the requested one ends up enabled; DONT_KILL_APP keeps the
     * process running through the change.
     */
    public static void switchLauncherIcon(Activity activity, String alias) {
        PackageManager pm = activity.getPackageManager();
        String pkg = activity.getPackageName();
        ComponentName[] mList = getAliasComponents(pkg);
        for (ComponentName c : mList) {
            pm.setComponentEnabledSetting(c, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        ComponentName c = new ComponentName(pkg,pkg + alias);
        pm.setComponentEnabledSetting(c, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // Then starts the home screen in a new task, which a non-activity-task start requires.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(homeIntent);
    }

}
