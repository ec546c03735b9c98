/*
 * Holds the image and video paths picked for a new MXT archive and shows each one as a
 * centre-cropped Glide thumbnail, with a duration label for mp4 files. addPath appends paths not
 * already present and shows a toast for duplicates. Each row's remove button drops its entry by
 * position, and the open button starts a view intent through the clicked view's own context.
 * getPaths exposes the live list, created on demand.
 */
package com.android.mxt.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;
import app.util.FileUtils;
import app.util.VideoDurationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.android.mxt.utils.ToastUtils;
import com.android.mxt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the image and video files chosen for a new MXT archive.
 */
public class NewMxtImgVideoAdapter extends RecyclerView.Adapter {

    /**
     * Created lazily by addPath or getPaths; null counts as empty in getItemCount.
     */
    public List<String> paths;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427591, parent, false);
        return new ImgVideoViewHolder(view);
    }

    /**
     * MXT 图片/视频预览列表项的视图持有者。
     */
    public class ImgVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View openButton;
        public View removeButton;
        public final TextView durationView;

        public ImgVideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            openButton = itemView.findViewById(R.id.imgPlay);
            removeButton = itemView.findViewById(R.id.remove);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With recycling off, a duration label set for an mp4 row cannot carry over to an image
        // row bound later.
        holder.setIsRecyclable(false);
        ImgVideoViewHolder mediaHolder = (ImgVideoViewHolder) holder;

        String path = paths.get(position);
        Glide
                .with(AppUtils2.getContext())
                .applyDefaultRequestOptions(new RequestOptions().centerCrop())
                .load(path)
                .into(mediaHolder.thumbnail);

        File file = new File(path);
        // The extension match is case-sensitive, and a null duration leaves the label untouched.
        if (FileUtils.getExtension(file).equals("mp4")) {
            Long duration = VideoDurationUtils.getVideoDuration(file);
            if (duration != null) {
                mediaHolder.durationView.setText(FileUtils.formatDuration(duration.intValue()));
            }
        }

        // The tag is the position at bind time; after any removal every row is rebound, so the
        // tags stay current.
        mediaHolder.removeButton.setTag(position);
        mediaHolder.removeButton.setOnClickListener(this::removeItem);

        mediaHolder.openButton.setTag(path);
        mediaHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                Intent intent = FileUtils.createOpenFileIntent(path);
                v.getContext().startActivity(intent);
            }
        });
    }

    // 将指定媒体从列表中移除
    private void removeItem(View v) {
        // Removing index 0 from [x, y] leaves [y]; the full refresh rebinds y with tag 0, so a
        // later click on it removes the right entry.
        int position = (int) v.getTag();
        paths.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    // Public API

    /**
     * 将文件添加到列表，已存在时只提示。
     */
    public void addPath(String path) {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        // Only an exact string match counts as a duplicate; a duplicate leaves the list and the
        // view unchanged.
        if (paths.contains(path)) {
            ToastUtils.INSTANCE.show(AppUtils2.getString(2131690133));
        } else {
            paths.add(path);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回当前文件路径列表。
     */
    public List<String> getPaths() {
        // Returns the live list, not a copy, so the caller and the adapter share its contents.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        return paths;
    }
}
