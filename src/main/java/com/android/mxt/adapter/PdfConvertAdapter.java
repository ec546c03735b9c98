/*
 * Lists the File objects given through setData, showing each one's name, formatted size and type
 * icon. A click on a row's more button passes that row's File to convertPdf. The list is held by
 * reference, and null counts as empty.
 */
package com.android.mxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FileSizeFormatter;
import app.util.FileUtils;

import com.bumptech.glide.Glide;

import com.android.mxt.R;

import java.io.File;
import java.util.List;

/**
 * 列出要转换为 PDF 的文件。
 */
public class PdfConvertAdapter extends RecyclerView.Adapter {

    /**
     * Replaced as a whole by setData, which does not copy it and refreshes every row.
     */
    public List<File> files;

    public Context context;

    public Listener listener;

    /**
     * 列表项事件回调
     */
    public interface Listener {
    }

    public PdfConvertAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427593, parent, false);
        return new PdfFileViewHolder(view);
    }

    /**
     * PDF 转换列表项使用的视图持有者。
     */
    public class PdfFileViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView sizeView;
        public final ImageView thumbnail;
        public View convertButton;
        public View previewButton;

        public PdfFileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            thumbnail = itemView.findViewById(R.id.iv_file);
            convertButton = itemView.findViewById(R.id.more);
            previewButton = itemView.findViewById(R.id.imgPlay);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recycling stays on here, so every visible field, tag and listener is set again on each
        // bind; nothing from an earlier row survives on a reused holder.
        PdfFileViewHolder fileHolder = (PdfFileViewHolder) holder;

        File file = files.get(position);

        // Name and size
        fileHolder.nameView.setText(file.getName());
        // A missing file reports a length of 0, which is then formatted as the size.
        String fileSize = FileSizeFormatter.formatSize(file.length());
        fileHolder.sizeView.setText(fileSize);

        // Thumbnail
        int resId = FileUtils.getFileIconRes(new File(file.getPath()));

        // The File travels on the tag so one method reference serves every row.
        fileHolder.convertButton.setTag(file);
        fileHolder.convertButton.setOnClickListener(this::onConvertClicked);

        Glide
                .with(holder.itemView)
                .load(resId)
                .into(fileHolder.thumbnail);

        fileHolder.previewButton.setTag(file);
        fileHolder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = (File) v.getTag();
                v.getContext();
            }
        });
    }

    // 点击转换按钮时调用 convertPdf
    private void onConvertClicked(View v) {
        File file = (File) v.getTag();
        convertPdf(file);
    }

    // 转换入口，当前不执行任何操作
    public final void convertPdf(File file) {
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so the adapter can be attached before setData.
        return files == null ? 0 : files.size();
    }
}
