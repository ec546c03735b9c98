/*
 * Supplies one image-only page to the kelin banner library. BaseBannerEntity forwards the
 * library's calls to the return* methods here. returnLayout inflates the item and loads its
 * picture, returnValue hands back webUrl, and the title, subtitle and bind hooks do nothing. When
 * no image URL is given, a bundled app drawable is shown instead.
 */
package com.android.mxt.beans;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mxt.R;

import com.bumptech.glide.Glide;
import com.kelin.banner.BannerEntry;

public class BannerDefaultAppEntry extends BaseBannerEntity<String> {

    /**
     * Image source for the page; null or empty selects the bundled drawable in returnLayout.
     */
    private String imgUrl;
    /**
     * Handed back only through returnValue; neither the layout nor the comparison reads it.
     */
    private String webUrl;

    public BannerDefaultAppEntry(String imgUrl, String webUrl) {
        this.imgUrl = imgUrl;
        this.webUrl = webUrl;
    }

    @Override
    public CharSequence returnSubTitle() {
        return "";
    }

    @Override
    public CharSequence returnTitle() {
        return "";
    }

    @Override
    public String returnValue() {
        return webUrl;
    }

    @Override
    public View returnLayout(ViewGroup container) {
        // attachToRoot is false, so the returned view is not yet a child of container.
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.mxt_greative_banner_default_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_content);

        // TextUtils.isEmpty covers both null and "", so either one picks the bundled drawable
        // rather than a URL load.
        if (TextUtils.isEmpty(imgUrl)) {
            Glide.with(container.getContext())
                    .load(R.drawable.mxt_greative_default_app)
                    .into(imageView);
        } else {
            Glide.with(container.getContext())
                    .load(imgUrl)
                    .into(imageView);
        }
        return view;
    }

    @Override
    public void returnOnBindData(View view) {

    }

    @Override
    public void returnUnbindData(View view) {

    }

    @Override
    public boolean returnTheSame(BannerEntry entry) {
        // Equality rests on imgUrl alone. Two entries with the same image but different webUrl
        // count as the same page, and two null URLs also match.
        return entry instanceof BannerDefaultAppEntry && TextUtils.equals(imgUrl, ((BannerDefaultAppEntry) entry).imgUrl);
    }

}
