/*
 * Describes a titled banner page for the kelin banner library. Its fields are public and can also
 * be set through the constructor or setters; title has no setter. BaseBannerEntity routes the
 * library's calls here. returnLayout inflates an item with an image, a title and a subtitle, and
 * returnTheSame compares all four fields. The image is fetched again on each inflation: a
 * timestamp query parameter makes every request URL distinct, and Glide's memory and disk caches
 * are bypassed.
 */
package com.android.mxt.beans;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.mxt.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kelin.banner.BannerEntry;

public class BannerEntity extends BaseBannerEntity<String> {

    public String title;
    public String subTitle;
    public String imgUrl;
    public String webUrl;

    /**
     * Leaves every field null. title can then only be filled by direct assignment, since it has no
     * setter.
     */
    public BannerEntity() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public View returnLayout(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.mxt_greative_banner_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_content);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvSubTitle = view.findViewById(R.id.tv_sub_title);
        //noinspection ConstantConditions
        String panUrl = "" + imgUrl + (imgUrl != null && imgUrl.contains("?") ? "&" : "?")
                + "timestamp=" + System.currentTimeMillis();
        // Both Glide caches are skipped, so each inflation downloads the image again. The unique
        // timestamped URL would miss any cache anyway.
        Glide.with(container.getContext())
                .load(panUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
        // TextView.setText accepts null and shows it as empty.
        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        return view;
    }

    @Nullable
    @Override
    public CharSequence returnSubTitle() {
        return subTitle;
    }

    @Override
    public boolean returnTheSame(BannerEntry entry) {
        // title and subtitle are read through entry.getTitle and getSubTitle. For a BannerEntity,
        // BaseBannerEntity routes these back to returnTitle and returnSubTitle, which read the
        // same fields. imgUrl and webUrl are compared directly after the cast.
        return entry instanceof BannerEntity
                && TextUtils.equals(title, entry.getTitle())
                && TextUtils.equals(subTitle, entry.getSubTitle())
                && TextUtils.equals(imgUrl, ((BannerEntity) entry).imgUrl)
                && TextUtils.equals(webUrl, ((BannerEntity) entry).webUrl);
    }

    @Nullable
    @Override
    public CharSequence returnTitle() {
        return title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public BannerEntity(String title, String subTitle, String imgUrl, String webUrl) {
        this.title = title;
        this.subTitle = subTitle;
        this.imgUrl = imgUrl;
        this.webUrl = webUrl;
    }

    @Override
    public String returnValue() {
        return webUrl;
    }

    @Override
    public void returnOnBindData(View view) {

    }

    @Override
    public void returnUnbindData(View view) {

    }
}
