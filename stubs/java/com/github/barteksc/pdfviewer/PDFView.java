package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in of android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer). The served fork
 * (com.github.mhiew:android-pdf-viewer) needs the native pdfium library, which has no build for
 * this JVM, so this view renders the pages with the platform's PdfRenderer instead: one page
 * under the other, as wide as the view, scrolled vertically.
 */
public class PDFView extends ListView {

    private static final String TAG = "PDFView";

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight((int) (4 * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Opens the file and sets the adapter at once on the calling thread. The library's load()
     * decodes in a background task and reports failures to an error listener when one is set; this
     * stub only logs them and shows an empty list.
     */
    private void open(File file) {
        close();
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "load pdf error", e);
            close();
        }
        setAdapter(new PageAdapter());
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "close pdf error", e);
            }
            descriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        setAdapter(null);
        close();
        super.onDetachedFromWindow();
    }

    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            open(file);
        }
    }

    /** Pages are drawn when their row is shown; a recycled row drops its old page first. */
    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return renderer != null ? renderer.getPageCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
                imageView.setImageDrawable(null);
            } else {
                imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Each page is drawn whole, at list width, on the UI thread and with no zoom. The
            // library draws parts of pages on a worker thread and can zoom.
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                imageView.setImageBitmap(bitmap);
            } catch (RuntimeException e) {
                Log.e(TAG, "render page " + position + " error", e);
            }
            return imageView;
        }
    }
}
