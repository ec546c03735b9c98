/*
 * Holds one immutable menu entry: the three-argument constructor sets every field, and the getters
 * only read them back, since there are no setters.
 */
package com.android.mxt.beans;

import androidx.annotation.DrawableRes;

/**
 * A menu item: id, title and icon.
 */
public class FunctionBean {
    private int id;
    private String title;
    private int iconRes;

    /**
     * Leaves id 0, title null and iconRes 0.
     */
    public FunctionBean() {
    }

    public FunctionBean(int id, String title, @DrawableRes int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
