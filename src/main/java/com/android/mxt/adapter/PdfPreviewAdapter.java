/*
 * Shows each page, held as a byte array, by loading it with Glide into the single image view of a
 * page row. The pages list is assigned directly, and null counts as empty.
 */
package com.android.mxt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows rendered PDF pages inside the preview RecyclerView.
 */
public class PdfPreviewAdapter extends RecyclerView.Adapter {

    // 用于生成 PDF 文件页面显示
    public List<byte[]> pages;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427594, parent, false);
        return new PageViewHolder(view);
    }

    /**
     * PDF 单个页面图片绑定的视图持有者。
     */
    public class PageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public PageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(2131231426);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageViewHolder pageHolder = (PageViewHolder) holder;
        // Glide decodes the bytes as image data, so each entry must hold an encoded image; the
        // load goes through the application context.
        byte[] bytes = pages.get(position);
        Glide
                .with(AppUtils2.getContext())
                .load(bytes)
                .into(pageHolder.imageView);
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return pages == null ? 0 : pages.size();
    }
}
