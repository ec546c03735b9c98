/*
 * Keeps an ordered list of file paths picked for MXT encryption, free of exact duplicates, and
 * shows each path's name, formatted size and type icon. addFile appends new paths and shows a
 * toast for duplicates. Each row's remove button drops its entry by position, and the open button
 * starts a view intent for the path. getFiles hands the live list, created on demand, to the
 * caller.
 */
package com.android.mxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;
import app.util.FileSizeFormatter;
import app.util.FileUtils;

import com.bumptech.glide.Glide;

import com.android.mxt.utils.ToastUtils;
import com.android.mxt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the temporary list of files to be encrypted into MXT format.
 */
public class MxtEncryptFilesAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Created lazily by addFile or getFiles; null counts as empty in getItemCount.
     */
    public List<String> files;

    public MxtEncryptFilesAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427589, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * 准备编码文件列表的列表项视图持有者。
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView sizeView;
        public final ImageView thumbnail;
        public View removeButton;
        public View openButton;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            thumbnail = itemView.findViewById(R.id.iv_file);
            removeButton = itemView.findViewById(R.id.remove);
            openButton = itemView.findViewById(R.id.imgPlay);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        FileViewHolder fileHolder = (FileViewHolder) holder;

        String path = files.get(position);
        File file = new File(path);

        // 文件名和大小
        fileHolder.nameView.setText(file.getName());
        // File.length returns 0 for a path that no longer exists, so a vanished file shows the
        // formatted size for zero.
        String fileSize = FileSizeFormatter.formatSize(file.length());
        fileHolder.sizeView.setText(fileSize);

        // 移除（删除）按钮
        fileHolder.removeButton.setTag(position);
        fileHolder.removeButton.setOnClickListener(this::removeFile);

        // 缩略图
        int resId = FileUtils.getFileIconRes(file);
        Glide
                .with(holder.itemView)
                .load(resId)
                .into(fileHolder.thumbnail);

        fileHolder.openButton.setTag(path);
        fileHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                Intent intent = FileUtils.createOpenFileIntent(path);
                context.startActivity(intent);
            }
        });
    }

    // 将指定文件从列表中移除
    private void removeFile(View v) {
        // notifyDataSetChanged rebinds every row, so the position tags are refreshed after each
        // removal. Removing index 1 from [a, b, c] leaves [a, c], and c's button is rebound with
        // tag 1.
        int position = (int) v.getTag();
        files.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files == null ? 0 : files.size();
    }

    // Public API

    /**
     * 将文件添加到待处理列表。
     */
    public void addFile(String path) {
        if (files == null) {
            files = new ArrayList<>();
        }
        // Duplicates are found by exact string equality, so two different spellings of the same
        // file are both added.
        if (files.contains(path)) {
            ToastUtils.INSTANCE.show(AppUtils2.getString(2131690133));
        } else {
            files.add(path);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回待处理文件完整路径列表。
     */
    public List<String> getFiles() {
        // Returns the live list, not a copy; the adapter shows changes the caller makes only after
        // its next notify.
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }
}
