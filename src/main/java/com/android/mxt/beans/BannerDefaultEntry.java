/*
 * Builds one image-only banner page for the kelin banner library, reached through
 * BaseBannerEntity's forwarding. The page value is webUrl, and title and subtitle are empty
 * strings. If no image URL is given, a bundled default drawable is loaded instead. The only
 * difference from BannerDefaultAppEntry is which drawable that is.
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

public class BannerDefaultEntry extends BaseBannerEntity<String> {

    /**
     * Null or empty sends returnLayout to the bundled drawable.
     */
    private String imgUrl;
    private String webUrl;

    /**
     * Both values are stored as given; neither is checked.
     */
    public BannerDefaultEntry(String imgUrl, String webUrl){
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
        // The one use of webUrl; layout and comparison never read it.
        return webUrl;
    }

    @Override
    public View returnLayout(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.mxt_greative_banner_default_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_content);

        // Empty and null are treated alike here.
        if (TextUtils.isEmpty(imgUrl)){
            Glide.with(container.getContext())
                    .load(R.drawable.mxt_greative_default)
                    .into(imageView);
        }else {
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
        // Only the image URL decides sameness, so pages that differ only in webUrl compare equal.
        return entry instanceof BannerDefaultEntry && TextUtils.equals(imgUrl, ((BannerDefaultEntry) entry).imgUrl);
    }
}
