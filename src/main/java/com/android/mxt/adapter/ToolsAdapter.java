/*
 * Shows a vertical list of tool groups, where each row holds a title and a nested four-column grid
 * of that group's items. setTools replaces the whole group list and redraws every row. Each row's
 * view holder owns one ToolsChildAdapter, created once when the row view is built. On every bind
 * that adapter is refilled with the bound group's items, so recycled rows reuse their inner
 * adapter rather than building a new one.
 */
package com.android.mxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.R;
import com.android.mxt.beans.Tools;
import com.android.mxt.views.RcvRecyclerView;

import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter {

    public final Context context;

    /**
     * Held by reference, not copied; null is treated as an empty list and shows no rows.
     */
    public List<Tools> tools;

    public ToolsAdapter(Context context) {
        this.context = context;
    }

    public void setTools(List<Tools> tools) {
        this.tools = tools;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tools == null ? 0 : tools.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ToolsViewHolder tHolder = (ToolsViewHolder) holder;
        // The local name hides the field of the same name, so from here on tools means the single
        // group bound to this row.
        Tools tools = this.tools.get(position);

        tHolder.title.setText(tools.getTitle());
        // Refilling the inner adapter resets the grid in place, so a recycled row never keeps the
        // previous group's tiles.
        tHolder.childAdapter.setItems(tools.getList());

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.list_item_tools_parent, parent, false);


        return new ToolsViewHolder(rootView);
    }

    public class ToolsViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public final ToolsChildAdapter childAdapter;

        public ToolsViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.item_tools_title);

            RcvRecyclerView psv = itemView.findViewById(R.id.item_tools_content);
            // A span count of 4 puts four child tiles on each grid row; for example, a group of 10
            // items fills three rows of 4, 4 and 2.
            psv.setLayoutManager(new GridLayoutManager(context, 4));

            childAdapter = new ToolsChildAdapter(context);

            psv.setAdapter(childAdapter);
        }

    }

}
