/*
 * Binds decoded image and video paths to cards that show a centre-cropped Glide thumbnail and, for
 * mp4 files, a duration label. The open button starts a view intent for the path. The more button
 * opens a list dialog whose actions open or share the file, hand it to ZipFileDialog, or show its
 * path and size. Paths arrive through setItems. The zip dialog's result leaves through the single
 * OnFileSelectedListener, so setListener must be called before that action if anyone is to receive
 * the result.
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

import app.util.ActivityStack;
import app.util.AppUtils2;
import app.util.FileSizeFormatter;
import app.util.FileUtils;
import app.util.ShareUtils;
import app.util.VideoDurationUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.android.mxt.dialog.ZipFileDialog;
import com.android.mxt.R;

import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;

import java.io.File;
import java.util.List;

/**
 * Shows media files inside decoded MXT archive.
 */
public class DecodeMxtImgVideoAdapter extends RecyclerView.Adapter {

    /**
     * Receives the name and File produced by ZipFileDialog for the chosen file; unzipFile calls it
     * only when a listener has been set.
     */
    public interface OnFileSelectedListener {
        void onEntrySelected(String name, File file);
    }

    public final Context context;
    /**
     * Held by reference from setItems, not copied; null counts as empty in getItemCount, but
     * onBindViewHolder expects a non-null list whenever rows are bound.
     */
    public List<String> paths;
    public OnFileSelectedListener listener;

    public DecodeMxtImgVideoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427580, parent, false);
        return new MediaViewHolder(view);
    }

    /**
     * 解码后的图片/视频卡片的视图持有者。
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View openButton;
        public View moreButton;
        public final TextView durationView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            openButton = itemView.findViewById(R.id.imgPlay);
            moreButton = itemView.findViewById(R.id.more);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With recycling off, each holder stays tied to one item, so a duration label set for an
        // mp4 cannot show up on a later image row that never resets it.
        holder.setIsRecyclable(false);
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;

        String path = paths.get(position);
        // Loads through the application context, so the request is not tied to the lifecycle of
        // the screen hosting the list.
        Glide
                .with(AppUtils2.getContext())
                .applyDefaultRequestOptions(new RequestOptions().centerCrop())
                .load(path)
                .into(mediaHolder.thumbnail);

        File file = new File(path);
        // The extension match is exact and case-sensitive, so a file ending in ".MP4" gets no
        // label; a null duration also leaves the label as it was.
        if (FileUtils.getExtension(file).equals("mp4")) {
            Long duration = VideoDurationUtils.getVideoDuration(file);
            if (duration != null) {
                // intValue truncates the Long before it is formatted.
                mediaHolder.durationView.setText(FileUtils.formatDuration(duration.intValue()));
            }
        }

        // The File travels on the view tag, so one shared method reference serves every row
        // without capturing the position.
        mediaHolder.moreButton.setTag(file);
        mediaHolder.moreButton.setOnClickListener(this::onItemClicked);

        // The path string is stored on the tag and read back inside the click handler.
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

    // 点击更多按钮时弹出文件操作菜单
    private void onItemClicked(View v) {
        File file = (File) v.getTag();
        showFileMenu(file);
    }

    // 展示文件的完整路径和大小
    private void showFileInfo(int position, Object model) {
        File file = (File) model;
        // The absolute path is the first format argument; the second is the formatted size with a
        // <br/> tag in front of it.
        String content = String.format(AppUtils2.getContext().getResources().getString(2131690221), file.getAbsolutePath(), "<br/>" + FileSizeFormatter.formatSize(file.length()));
        new AlertDialogBuilder(context).build()
                .setTitle(file.getName())
                .setMessage(content)
                .setPositiveButton(context.getResources().getString(2131689787), v -> {
                })
                .show();
    }

    // 显示文件操作菜单：打开、分享、压缩包处理、信息
    public final void showFileMenu(File file) {
        // The File is set as the dialog tag, and each handler casts its item argument back to
        // File, so they rely on the builder passing that tag as the item; the third action is
        // drawn in red.
        new ListDialogBuilder(context).build()
                .setTag(file)
                .setTitle(file.getName())
                .addItem(AppUtils2.getString(2131689519), (pos, item) -> openFile(pos, item))
                .addItem(AppUtils2.getString(2131689520), (pos, item) -> shareFile(pos, item))
                .addItem(AppUtils2.getString(2131689521), new ListDialogBuilder.TextStyle("#ff0000"), (pos, item) -> unzipFile(pos, item))
                .addItem(AppUtils2.getString(2131689522), (pos, item) -> showFileInfo(pos, item))
                .show();
    }

    // 打开文件
    private void openFile(int position, Object model) {
        File file = (File) model;
        Intent intent = FileUtils.createOpenFileIntent(file.getAbsolutePath());
        context.startActivity(intent);
    }

    // 分享文件
    private void shareFile(int position, Object model) {
        File file = (File) model;
        ShareUtils.shareFile(ActivityStack.getActivity(context), file);
    }

    // 用 ZipFileDialog 处理当前文件，结果回调给监听器
    private void unzipFile(int position, Object model) {
        File file = (File) model;
        // The name and File produced by the dialog are dropped when no listener is registered.
        new ZipFileDialog(context).showInputDialog(file, (name, path1) -> {
            if (listener != null) {
                listener.onEntrySelected(name, path1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the adapter be attached before setItems is called.
        return paths == null ? 0 : paths.size();
    }

    // Public API

    public void setItems(List<String> items) {
        this.paths = items;
        notifyDataSetChanged();
    }

    public void setListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }
}
