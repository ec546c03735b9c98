/*
 * Describes one launcher choice: an icon resource int, an alias, a display name and a selection
 * flag. The constructor does not take the flag, so every new target starts unselected until
 * setCheck is called.
 */
package com.android.mxt.beans;

public class LauncherTarget {

    /**
     * icon
     */
    private int icon;

    /**
     * 别名
     */
    private String alias;

    /**
     * 名称
     */
    private String name;

    /**
     * 是否选中
     */
    private boolean isCheck;

    /**
     * isCheck keeps its default false here.
     */
    public LauncherTarget(int icon, String alias, String name) {
        this.icon = icon;
        this.alias = alias;
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The only way to change the selection flag after construction.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
