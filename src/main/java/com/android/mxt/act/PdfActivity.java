package com.android.mxt.act;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.R;
import com.android.mxt.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF page by page with the system PdfRenderer. Opened by FileUtils2.createOpenFileIntent
 * with this class's name as the action and a file:// uri as data.
 */
public class PdfActivity extends AppCompatActivity {
    public PdfRenderer renderer;
    public ParcelFileDescriptor descriptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView pages = new RecyclerView(this);
        pages.setLayoutManager(new LinearLayoutManager(this));
        setContentView(pages);

        Uri uri = getIntent().getData();
        File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
        if (file == null || !file.isFile()) {
            ToastUtils.INSTANCE.show(getString(R.string.viewer_file_not_exist));
            finish();
            return;
        }
        setTitle(file.getName());
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            ToastUtils.INSTANCE.show(getString(R.string.viewer_init_error));
            finish();
            return;
        }
        pages.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                descriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One ImageView a page, drawn at the screen's width when it is bound.
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PdfRenderer.Page page = renderer.openPage(position);
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ((ImageView) holder.itemView).setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer.getPageCount();
        }
    }
}
