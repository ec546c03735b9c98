/*
 * Lists files in a RecyclerView. Each row shows the file's name, formatted size and a type icon
 * loaded with Glide, plus a menu button that opens a dialog of file actions. The row's File is
 * stored in the menu button's tag so the click handler can recover it without the position.
 * context and files are public fields set by the caller, and context must be set before a menu is
 * shown because the dialogs and intents use it. Open starts the FileUtils intent, share goes
 * through ShareUtils, and info shows path and size in an alert.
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

import java.io.File;
import java.util.List;

/**
 * 图片转PDF文件的适配器
 */
public class ConvertPdfAdapter extends RecyclerView.Adapter {

    /**
     * Used to build dialogs and start activities. A null files list shows as an empty list.
     */
    public Context context;
    public List<File> files;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_pdf_item, parent, false);
        return new ConvertPdfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConvertPdfViewHolder viewHolder = (ConvertPdfViewHolder) holder;
        // position indexes files directly, so any change to the list needs a matching notify call
        // to keep rows in step.
        File file = files.get(position);
        viewHolder.nameView.setText(file.getName());
        {
            String sizeStr = FileSizeFormatter.formatSize(file.length());
            viewHolder.sizeView.setText(sizeStr);
        }
        {
            int iconResId = FileUtils.getFileIconRes(file);
            com.bumptech.glide.Glide.with(holder.itemView)
                    .load(iconResId)
                    .into(viewHolder.thumbView);
        }

        // The tag is replaced on each bind, so a recycled row's button always points at the file
        // it now shows.
        viewHolder.menuButton.setTag(file);
        viewHolder.menuButton.setOnClickListener(view -> onItemClick(view));

    }


    private void onItemClick(View view) {
        File file = (File) view.getTag();
        showFileMenu(file);
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return files == null ? 0 : files.size();
    }


    public final void showFileMenu(File file) {
        // Builds the menu in a fixed order: open, share, delete in red text, info. Each handler
        // receives the dialog's data argument and casts it to File.
        new ListDialogBuilder(context).build()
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
                        (position, data) -> {
                            File deleteFile = (File) data;

                        }
                )
                .addItem(
                        AppUtils2.getString(R.string.file_action_info),
                        (position, data) -> showFileInfo(position, data)
                )
                .show();
    }


    private void showFileInfo(int position, Object data) {
        File file = (File) data;

        // The format string gets the absolute path, then a newline and the formatted size, so the
        // size appears on its own line.
        String msg = String.format(AppUtils2.getContext().getResources().getString(R.string.format_file_info_details),
                file.getAbsolutePath(),
                "\n" + FileSizeFormatter.formatSize(file.length()));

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


    private void openFile(int position, Object data) {
        File file = (File) data;
        Intent intent = FileUtils.createOpenFileIntent(file.getAbsolutePath());
        // Starts the viewer through the adapter's context.
        context.startActivity(intent);
    }

    private void shareFile(int position, Object data) {
        File file = (File) data;
        // ShareUtils gets the activity that ActivityStack resolves from the adapter's context.
        ShareUtils.shareFile(ActivityStack.getActivity(context), file);
    }

    /**
     * Caches the row views once per holder so binding does not repeat findViewById.
     */
    public class ConvertPdfViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView, sizeView;
        public final ImageView thumbView;
        public View openButton, menuButton;

        public ConvertPdfViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            sizeView = itemView.findViewById(R.id.le);
            thumbView = itemView.findViewById(R.id.thumb);
            menuButton = itemView.findViewById(R.id.menu);
            openButton = itemView.findViewById(R.id.open);
        }
    }
}
