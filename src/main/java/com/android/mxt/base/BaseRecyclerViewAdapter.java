/*
 * Generic adapter that keeps items in a list, inflates rows from layoutIds and leaves binding to
 * bindItem. getItemViewType keeps the default of 0, so every row uses the first layout id unless a
 * subclass overrides it and adds ids at matching indexes. A click listener set before rows are
 * created is attached to each new row and reports that row's current adapter position.
 */
package com.android.mxt.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础适配器
 *
 * @param <T>
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {
    public List<T> items;
    /**
     * Indexed by view type; the constructor adds the only entry, at index 0.
     */
    public List<Integer> layoutIds = new ArrayList<>();
    public Context context;
    public OnItemClickListener itemClickListener;
    public RecyclerView recyclerView;

    public BaseRecyclerViewAdapter(Context context, int layoutId) {
        this.context = context;
        layoutIds.add(layoutId);
        this.items = new ArrayList<>();
    }

    public static OnItemClickListener getItemClickListener(BaseRecyclerViewAdapter adapter) {
        return adapter.itemClickListener;
    }

    /**
     * 设置条目点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * @param parent   父布局
     * @param viewType 布局类型
     * @return view holder
     */
    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final BaseRecyclerHolder baseRecyclerHolder = new BaseRecyclerHolder(LayoutInflater.from(this.context).inflate(layoutIds.get(viewType), parent, false));

        // Checked only when a row is created, so rows created before setOnItemClickListener get no
        // click handler; the listener itself is read at click time.
        if (itemClickListener != null) {
            baseRecyclerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed
                    // or before layout catches up.
                    getItemClickListener(BaseRecyclerViewAdapter.this).onItemClick(v, baseRecyclerHolder.getAdapterPosition());
                }
            });
        }

        return baseRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder,
                                 int position) {
        bindItem(holder, position);
    }

    /**
     * 绑定数据
     *
     * @param holder   持有者
     * @param position 位置
     */
    public abstract void bindItem(BaseRecyclerHolder holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(@NonNull T item) {
        items.add(item);
        // The first item triggers a full refresh; later ones notify a single insert at the end,
        // e.g. adding to a list of 3 notifies position 3.
        if (items != null && items.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(items.size() - 1);
        }
    }


    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public List<T> getItems() {
        return items;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 删除条目，并刷新列表对应位置条目和位置之后的所有条目
     *
     * @param index
     */
    public void removeItem(int index) {
        items.remove(index);

        notifyItemRemoved(index);
        // Rebinds the shifted rows so positions read during binding stay correct: removing index 1
        // from 5 items leaves 4 and refreshes positions 1 to 3.
        notifyItemRangeChanged(index, items.size() - index);
    }

    public void setItems(List<T> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Keeps the caller's list itself, not a copy, so later changes to that list show only
        // after a notify call; null is replaced by a new empty list.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The same as setItems, under the name several screens use.
     */
    public void setData(List<T> items) {
        setItems(items);
    }

    public BaseRecyclerViewAdapter setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }
}
