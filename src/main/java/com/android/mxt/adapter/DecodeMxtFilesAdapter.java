/*
 * Lists files given as path strings. Each row has the name, size, a type icon, an open button and
 * a menu button. setPaths replaces the list and redraws it. The menu offers open, share, a zip
 * dialog and info. When the zip dialog confirms, the chosen path and file go to the
 * FileSelectListener set with setCallback. The row's open button and the menu's open item both
 * build an intent with FileUtils and start it with the adapter's context.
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
import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;

import com.android.mxt.R;
import com.android.mxt.dialog.ZipFileDialog;

import java.io.File;
import java.util.List;

public class DecodeMxtFilesAdapter extends RecyclerView.Adapter {

    public final Context context;
    public List<String> paths;
    public FileSelectListener callback;

    /**
     * Receives the path string and File confirmed in ZipFileDialog.
     */
    public interface FileSelectListener {
        void onFileSelected(String baseFolder, File logFile);
    }

    public DecodeMxtFilesAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.decode_files_item, parent, false);
        return new FileViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Marks the holder not recyclable, so RecyclerView keeps it out of the reuse pool while
        // the flag is off.
        holder.setIsRecyclable(false);
        FileViewHolder viewHolder = (FileViewHolder) holder;
        String path = paths.get(position);
        File file = new File(path);
        viewHolder.nameView.setText(file.getName());
        {
            String sizeStr = FileSizeFormatter.formatSize(file.length());
            viewHolder.sizeView.setText(sizeStr);
        }
        // The menu button's tag carries a File while the open button's tag carries the path
        // string, and each click handler casts its own type.
        viewHolder.menuButton.setTag(file);
        viewHolder.menuButton.setOnClickListener(view -> onMenuClick(view));

        {
            int iconResId = FileUtils.getFileIconRes(file);
            com.bumptech.glide.Glide.with(holder.itemView)
                    .load(iconResId)
                    .into(viewHolder.thumbView);
        }

        viewHolder.openButton.setTag(path);
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FileUtils.createOpenFileIntent((String) v.getTag());
                context.startActivity(intent);
            }
        });
    }

    private void onMenuClick(View view) {
        File file = (File) view.getTag();
        showFileMenu(file);
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return paths == null ? 0 : paths.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView, sizeView;
        public final ImageView thumbView;
        public View menuButton, openButton;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            sizeView = itemView.findViewById(R.id.le);
            thumbView = itemView.findViewById(R.id.thumb);
            menuButton = itemView.findViewById(R.id.menu);
            openButton = itemView.findViewById(R.id.open);
        }
    }


    public void setPaths(List<String> paths) {
        this.paths = paths;
        // The list is kept as given, not copied. Later changes the caller makes to it appear only
        // after another notify.
        notifyDataSetChanged();
    }


    public final void showFileMenu(File file) {
        // The file is set as the dialog's tag, and every item handler casts its data argument to
        // File.
        new ListDialogBuilder(context).build()
                .setTag(file)
                .setTitle(file.getName())
                .addItem(
                        AppUtils2.getString(R.string.file_action_open),
                        (position, data) -> openFile(position, data)
                )
                .addItem(
                        AppUtils2.getString(R.string.file_action_share),
                        (position, data) -> shareFile(position, data)
                )
                .addItem(
                        AppUtils2.getString(R.string.file_action_delete),
                        new ListDialogBuilder.TextStyle("#ff0000"),
                        ((position, data) -> showZipContents(position, data))
                )
                .addItem(
                        AppUtils2.getString(R.string.file_action_info),
                        ((position, data) -> showFileInfo(position, data))
                )
                .show();
    }

    private void showFileInfo(int position, Object data) {
        File file = (File) data;

        // Separates the size from the path with a <br/> tag rather than a newline.
        String msg = String.format(AppUtils2.getContext().getResources().getString(R.string.format_file_info_details),
                file.getAbsolutePath(),
                "<br/>" + FileSizeFormatter.formatSize(file.length()));

        new AlertDialogBuilder(context).build()
                .setTitle(file.getName())
                .setMessage(msg)
                .setNegativeButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }


    /**
     * Opens ZipFileDialog for the file. On confirm, the path and file are forwarded to the
     * callback, and nothing happens if no callback is set.
     */
    private void showZipContents(int position, Object data) {
        File file = (File) data;

        new ZipFileDialog(context).showInputDialog(file, new ZipFileDialog.InputCallback() {
            @Override
            public void onConfirm(String path, File file) {
                if (callback != null) {
                    callback.onFileSelected(path, file);
                }
            }
        });
    }


    private void openFile(int position, Object data) {
        File file = (File) data;
        Intent intent = FileUtils.createOpenFileIntent(file.getAbsolutePath());
        context.startActivity(intent);
    }

    private void shareFile(int position, Object data) {
        File file = (File) data;
        // ShareUtils gets the activity that ActivityStack resolves from the adapter's context.
        ShareUtils.shareFile(ActivityStack.getActivity(context), file);
    }


    public void setCallback(FileSelectListener callback) {
        // Passing null stops forwarding; the zip dialog's confirm then has no effect here.
        this.callback = callback;
    }
}
