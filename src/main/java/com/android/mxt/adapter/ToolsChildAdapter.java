/*
 * Fills one group's grid with tool tiles, each showing a name and an icon loaded through Glide,
 * and turns a tap into navigation. A tap whose item id matches the VIP_EMAIL type opens
 * EmailActivity. Any other id opens ToolsActivity with the id passed as the OPEN_TYPE extra, so
 * the receiving screen decides what to show from that number. After the screen is started, the tap
 * is recorded under the item's name. The parent row calls setItems on every bind, which redraws
 * the whole grid.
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

import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.act.EmailActivity;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.beans.Tools;
import com.android.mxt.config.ToolsEnum;

import java.util.List;

public class ToolsChildAdapter extends RecyclerView.Adapter {

    public final Context context;

    /**
     * Held by reference; null shows no tiles.
     */
    public List<Tools.ItemBean> items;

    public ToolsChildAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Tools.ItemBean> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemViewHolder iHolder = (ItemViewHolder) holder;

        Tools.ItemBean item = items.get(position);

        iHolder.name.setText(item.getName());

        Glide.with(context).load(item.getIcon()).into(iHolder.icon);
        // The bound item is stored on the tile view so the click handler reads whichever item the
        // recycled view currently shows, not one left over from an earlier bind.
        iHolder.itemView.setTag(item);
        iHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Tools.ItemBean item = (Tools.ItemBean) v.getTag();
                final Intent intent;

                // Only the email tool gets its own activity; every other tool shares ToolsActivity
                // and is told apart by its numeric id.
                if (item.getId() == ToolsEnum.VIP_EMAIL.getType()) {
                    intent = new Intent(context, EmailActivity.class);
                } else {
                    intent = new Intent(context, ToolsActivity.class);
                    // The receiving screen reads this extra under the key OPEN_TYPE, so the key
                    // string must match on both sides.
                    intent.putExtra("OPEN_TYPE", item.getId());
                }

                context.startActivity(intent);

                // Tracking runs after startActivity and uses the display name, not the id.
                AppUtils2.trackClick(item.getName());
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.list_item_tools_child, parent, false);


        return new ItemViewHolder(rootView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;

        public final TextView name;

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.item_tools_child_icon);
            name = itemView.findViewById(R.id.item_tools_child_name);
        }
    }
}
