package com.android.mxt.beans;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mxt.R;

import c.f.a.b_2;
import c.n.a.a;

/**
 * Banner entry with no title or subtitle. Its value is webUrl, and its view shows imgUrl or a
 * bundled fallback image.
 */
public class BannerDefaultAppEntry extends BaseBannerEntity<String> {

    private String imgUrl;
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
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.mxt_greative_banner_default_item, container, false);
        ImageView imageView = view.findViewById(R.id.iv_content);

        // A null or empty imgUrl switches to the mxt_greative_default_app drawable, so an entry
        // without an image URL still gets an image.
        if (TextUtils.isEmpty(imgUrl)) {
            b_2.s(container.getContext())
                    .r(R.drawable.mxt_greative_default_app)
                    .C0(imageView);
        } else {
            b_2.s(container.getContext())
                    .s(imgUrl)
                    .C0(imageView);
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
    public boolean returnTheSame(a entry) {
        // Only imgUrl is compared. Two entries with the same image but different webUrl count as
        // the same.
        return entry instanceof BannerDefaultAppEntry && TextUtils.equals(imgUrl, ((BannerDefaultAppEntry) entry).imgUrl);
    }

}
