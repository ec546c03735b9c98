package com.android.mxt.beans;

import android.graphics.drawable.Drawable;

/**
 * An installed app as AppUtils.getInstalledApps fills it, plus its list position and checked
 * state in the app lists.
 */
public class InstallPackage {
    public String name;
    public String packageName;
    public String sourceDir;
    public Drawable icon;
    public String versionName;
    public int versionCode;
    /**
     * The APK size, already formatted for display.
     */
    public String size;
    private boolean check;
    private int position;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
