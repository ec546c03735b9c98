/*
 * Lists stored private image entries as thumbnail tiles, followed by one fixed "add" tile that
 * always sits at the last position. The count is the media size plus one, and getItemViewType
 * marks only the last position as type 1, which onCreateViewHolder turns into the add tile. Every
 * other position is a media tile whose adapter position equals its index in the media list.
 * Tapping a media tile opens ToolsActivity in image-detail mode with the entry's directory name.
 * Long presses and taps on the add tile go to the registered ImgActionListener and do nothing
 * while none is set.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.PrivateMedia;

import java.util.ArrayList;
import java.util.List;

public class VipImgAdapter extends RecyclerView.Adapter {

    public final Context context;

    /**
     * Null and empty both leave only the add tile on screen.
     */
    public List<PrivateMedia> media;

    /**
     * Optional; while null, taps on the add tile and long presses on media do nothing.
     */
    public ImgActionListener listener;

    /**
     * Callbacks for the two actions the adapter does not handle itself: adding a new image and
     * acting on a long-pressed entry.
     */
    public interface ImgActionListener {
        void onAddClick();
        void onMediaLongClick(PrivateMedia data);
    }

    public VipImgAdapter(Context context) {
        this.context = context;
    }

    public void addMedia(PrivateMedia data) {
        if (media == null)  media = new ArrayList<>();

        // The new entry takes the index where the add tile was. With 3 entries the tile sits at 3,
        // the entry goes in at 3 and the tile moves to 4, so an insert at the old size animates
        // correctly.
        final int lastPosition = media.size();

        media.add(data);

        notifyItemInserted(lastPosition);
    }

    public void setMedia(List<PrivateMedia> media) {
        // Stored by reference; a null argument becomes an empty list, leaving only the add tile.
        this.media = media == null ? new ArrayList<>() : media;
        notifyDataSetChanged();
    }

    public void setListener(ImgActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (media == null ? 0 : media.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 entries the count is 3, so position 2 is the add tile and positions
        // 0 and 1 are media.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {

        if (h instanceof ImgAddViewHolder) {

            // The add tile carries no data; its click is forwarded to the listener through
            // onAddClicked.
            h.itemView.setOnClickListener(v -> onAddClicked(v));

        } else if (h instanceof ImgMediaViewHolder) {

            ImgMediaViewHolder holder = (ImgMediaViewHolder) h;

            // Indexing by adapter position is valid because the add tile is last, so every media
            // position is below the list size.
            final PrivateMedia media = this.media.get(position);
            // The entry records its current adapter position, which stays accurate only until the
            // list changes and rows are bound again.
            media.setPosition(position);

            holder.nameView.setText(media.getF_dir_name());

            // Both Glide caches are skipped, so each bind loads the thumbnail afresh instead of
            // reusing an earlier cached image.
            Glide.with(context).load(media.getThumbnail()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.thumbnail);

            // The entry is stored on the view so both handlers read the entry currently bound to
            // this recycled tile.
            holder.thumbnail.setTag(media);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final PrivateMedia data = (PrivateMedia) v.getTag();

                    final Intent intent;
                    intent = new Intent(context, ToolsActivity.class);

                    intent.putExtra("OPEN_TYPE", ToolsEnum.VIP_IMG_DETAIL.getType());
                    // The detail screen gets the image-detail type under OPEN_TYPE and the entry's
                    // directory name under OPEN_DATA.
                    intent.putExtra("OPEN_DATA", data.getF_dir_name());

                    context.startActivity(intent);
                }
            });
            holder.thumbnail.setTag(media);
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (listener != null) {
                        final PrivateMedia data = (PrivateMedia) v.getTag();
                        listener.onMediaLongClick(data);
                    }

                    // Returning true consumes the long press even when no listener is set, so a
                    // normal click does not also fire after it.
                    return true;
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Type 1 comes only from the last position in getItemViewType; every other position
        // inflates a media tile.
        if (viewType == 1) {
            final View rootView = LayoutInflater.from(context).inflate(R.layout.list_item_vip_img_add, parent, false);
            return new ImgAddViewHolder(rootView);
        } else {
            final View rootView = LayoutInflater.from(context).inflate(R.layout.list_item_vip_img_media, parent, false);
            return new ImgMediaViewHolder(rootView);
        }
    }

    public class ImgAddViewHolder extends RecyclerView.ViewHolder {
        public ImgAddViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ImgMediaViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public final ImageView overlay;

        public final TextView nameView;

        public ImgMediaViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.item_vip_img_m_image);
            overlay = itemView.findViewById(R.id.item_vip_img_m_overlay);
            nameView = itemView.findViewById(R.id.item_vip_img_m_name);
        }

    }

    /**
     * Reached only from the add tile's click listener set during binding.
     */
    private void onAddClicked(View v) {
        if (listener != null)   listener.onAddClick();
    }

}
