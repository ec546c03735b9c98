/*
 * Shows image thumbnails with checkboxes for picking pictures. Tapping a thumbnail flips the
 * ImageFile's checked flag and rebinds only that row so its checkbox follows. The selection lives
 * in the ImageFile objects of the public images list, and a null list shows as empty.
 */
package com.android.mxt.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;
import com.bumptech.glide.request.RequestOptions;

import com.android.mxt.R;
import com.android.mxt.beans.ImageFile;

import java.util.List;

/**
 * 图片转PDF的图片适配器
 */
public class ConvertPdfWithPhotoAdapter extends RecyclerView.Adapter {
    public List<ImageFile> images;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_pdf_photo_item, parent, false);
        return new PhotoViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        ImageFile imageFile = images.get(position);
        // Loads through the application context, so requests follow the application's lifetime
        // rather than the row's. Images are center-cropped.
        com.bumptech.glide.Glide.with(AppUtils2.getContext())
                .applyDefaultRequestOptions(new RequestOptions().centerCrop())
                .load(imageFile.getFilePath())
                .into(viewHolder.thumbView);

        // The checkbox is set from the model on every bind, so a recycled row never shows the
        // previous image's state.
        viewHolder.checkBox.setChecked(imageFile.isChecked());

        // Stores the bind-time position in the tag. The click reads it back, toggles that image
        // and refreshes just that item.
        viewHolder.thumbView.setTag(position);
        viewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                ImageFile image = images.get(pos);
                image.setChecked(!image.isChecked());

                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return images == null ? 0 : images.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public final CheckBox checkBox;
        public ImageView thumbView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image);
            container = itemView.findViewById(R.id.open);
            checkBox = itemView.findViewById(R.id.menu);
        }
    }
}
