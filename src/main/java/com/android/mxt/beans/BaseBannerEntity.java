/*
 * Adapts the kelin BannerEntry interface onto abstract return* methods. Each interface method only
 * calls its counterpart, so subclasses implement the return* side and never override the interface
 * methods. T is the type that getValue hands back; the banner classes shown here use String.
 */
package com.android.mxt.beans;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kelin.banner.BannerEntry;

public abstract class BaseBannerEntity<T> implements BannerEntry<T> {

    @Override
    public boolean theSame(BannerEntry entry) {
        return this.returnTheSame(entry);
    }

    @Override
    public void onBindData(@NonNull View view) {
        this.returnOnBindData(view);
    }

    @Override
    public void unbindData(@NonNull View view) {
        this.returnUnbindData(view);
    }

    @Override
    @Nullable
    public T getValue() {
        return this.returnValue();
    }

    @Override
    @Nullable
    public CharSequence getSubTitle() {
        return returnSubTitle();
    }

    @Override
    @Nullable
    public CharSequence getTitle() {
        return returnTitle();
    }

    @Override
    @NonNull
    public View onCreateView(ViewGroup container) {
        return this.returnLayout(container);
    }

    public abstract View returnLayout(ViewGroup container);

    public abstract void returnOnBindData(View view);

    public abstract void returnUnbindData(View view);

    public abstract CharSequence returnSubTitle();

    public abstract CharSequence returnTitle();

    public abstract T returnValue();

    /**
     * Subclasses compare by their own fields, typically after an instanceof check on entry.
     */
    public abstract boolean returnTheSame(BannerEntry innerEntity);
}
