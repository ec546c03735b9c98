/*
 * Shows a bottom sheet that lists saved Link records and lets the user either pick one for a
 * TagListener or delete it. The constructor inflates the layout and builds the adapter, so
 * setLinks and setListener can be called at any time after create. Each bound row keeps its Link
 * as the view tag and records its adapter position on the Link. A row tap forwards the Link and
 * closes the sheet, while the delete icon removes the record from the database, drops it from the
 * list by that recorded position and shows a toast with its name.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import database.DbManager;
import app.util.AppUtils2;

import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.db.tables.Link;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.RecyclerViewSupport;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class TagDialog extends BottomSheetDialog {
    public final Context context;
    public TagAdapter adapter;
    public TagListener listener;

    public TagDialog(@NonNull Context context) {
        this(context, 2131755290);
    }

    public TagDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(2131427527);
        setupWindow();
        bindViews();
    }

    public static TagDialog create(Context context) {
        TagDialog dialog = new TagDialog(context);
        return dialog;
    }

    /**
     * Same window setup as the payment sheet: wrap-content height, full display width, bottom
     * gravity and a translucent status bar.
     */
    public void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams params = window.getAttributes();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = wm.getDefaultDisplay().getWidth();
        params.gravity = Gravity.BOTTOM;
    }

    public final void bindViews() {
        RecyclerViewSupport listView = (RecyclerViewSupport) findViewById(2131231621);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setEmptyView(findViewById(2131231819));
        adapter = new TagAdapter(context, 2131427597);
        listView.setAdapter(adapter);

        findViewById(2131231151).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the adapter's items. The adapter exists from construction onward, so this can be
     * called before the sheet is shown.
     */
    public void setLinks(List<Link> links) {
        adapter.setItems(links);
    }

    public void setListener(TagListener listener) {
        this.listener = listener;
    }

    public interface TagListener {
        void onTagSelected(Link link);
    }

    public class TagAdapter extends BaseRecyclerViewAdapter<Link> {
        public TagAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            // Stores the bound position on the Link itself, because the delete handler removes the
            // item by that position instead of searching the list.
            Link link = (Link) getItems().get(position);
            link.setPosition(position);
            ImageView iconView = (ImageView) holder.getView(2131231416);
            TextView nameView = (TextView) holder.getView(2131231861);
            ImageView deleteView = (ImageView) holder.getView(2131231162);
            // Both the disk cache and the memory cache are skipped, so every bind reloads the icon
            // from its source.
            Glide.with(TagDialog.this.context).load(link.getIcon()).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).into(iconView);
            nameView.setText(link.getName());

            holder.itemView.setTag(link);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Link link = (Link) v.getTag();
                    // With no listener set, a row tap does nothing and the sheet stays open.
                    if (TagDialog.this.listener != null) {
                        TagDialog.this.listener.onTagSelected(link);
                        dismiss();
                    }
                }
            });

            deleteView.setTag(link);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Link link = (Link) v.getTag();
                    // Deletes the database row first, then removes the adapter item at the
                    // position recorded at bind time; the toast joins the link name with a string
                    // resource.
                    DbManager.getInstance().getDaoSession().getLinkDao().delete(link);
                    removeItem(link.getPosition());
                    ToastUtils.INSTANCE.show(link.getName() + AppUtils2.getString(2131690584));
                }
            });
        }
    }
}
