/*
 * Shows a list of file paths with each file's name, size on disk and icon, and lets the user open
 * a file in an external app or remove it from the list. addPath appends a path only if it is not
 * already present. getPaths returns the live list, creating it if needed, so the owner sees the
 * current selection after any removals.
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

import com.android.mxt.R;
import com.android.mxt.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewMxtFilesAdapter extends RecyclerView.Adapter {

    public final Context context;

    /**
     * Null until addPath or getPaths creates it; addPath is the only place that keeps duplicates
     * out.
     */
    public List<String> paths;

    public NewMxtFilesAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_file_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each holder is marked non-recyclable, so RecyclerView does not reuse it for another
        // position.
        holder.setIsRecyclable(false);
        FileViewHolder viewHolder = (FileViewHolder) holder;
        String path = paths.get(position);
        File pathFile = new File(path);
        viewHolder.nameView.setText(pathFile.getName());

        // The size is read from the file at bind time; File.length() returns 0 when the file does
        // not exist.
        String sizeText = FileSizeFormatter.formatSize(pathFile.length());
        viewHolder.sizeView.setText(sizeText);

        // The tag stores the position at bind time. Removing a row calls notifyDataSetChanged,
        // which rebinds every row and refreshes these tags. For example, with three paths,
        // removing row 1 leaves two, and the old row 2 rebinds with tag 1.
        viewHolder.removeButton.setTag(position);
        viewHolder.removeButton.setOnClickListener(view -> {
            // The cast unboxes to int, so remove(int) deletes by index rather than by object.
            int tag = (int) view.getTag();
            paths.remove(tag);
            notifyDataSetChanged();
        });

        int iconId = FileUtils.getFileIconRes(pathFile);
        Glide.with(holder.itemView).load(iconId).into(viewHolder.iconView);

        viewHolder.openButton.setTag(path);
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = (String) view.getTag();
                Intent intent = FileUtils.createOpenFileIntent(path);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }

    /**
     * Duplicates are found by String equality on the whole path. A duplicate only shows a toast
     * and leaves the list unchanged.
     */
    public void addPath(String path) {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        if (paths.contains(path)) {
            String data = AppUtils2.getContext().getResources().getString(R.string.toast_file_data_exist);
            ToastUtils.INSTANCE.show(data);
        } else {
            paths.add(path);
            notifyDataSetChanged();
        }
    }

    public List<String> getPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        return paths;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;

        public final TextView sizeView;

        public final ImageView iconView;

        public View openButton;

        public View removeButton;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_item_name);
            sizeView = itemView.findViewById(R.id.txt_item_size);
            iconView = itemView.findViewById(R.id.img_item_icon);
            // Removal is bound to the img_item_menu view and opening to img_item_preview.
            removeButton = itemView.findViewById(R.id.img_item_menu);
            openButton = itemView.findViewById(R.id.img_item_preview);
        }

    }
}
