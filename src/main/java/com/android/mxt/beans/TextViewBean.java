/*
 * Pairs a view id with the text and hint meant for that view. All three fields are public and also
 * reachable through getters and setters.
 */
package com.android.mxt.beans;

import androidx.annotation.IdRes;

public class TextViewBean {
    public int resId;
    public String text;
    public String hint;

    public TextViewBean(@IdRes int resId, String text, String hint){
        this.resId = resId;
        this.text = text;
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public int getResId() {
        return resId;
    }

    public String getText() {
        return text;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
