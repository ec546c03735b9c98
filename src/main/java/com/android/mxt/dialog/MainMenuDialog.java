/*
 * A popup menu that lists FunctionBean entries in a RecyclerView and dims the host activity's
 * window while it is open. The constructor sizes and styles the popup, inflates its layout and
 * builds the adapter, then lowers the activity window's alpha and adds FLAG_DIM_BEHIND. dismiss()
 * restores the alpha and clears the flag before closing. setData feeds items to the adapter, and
 * each item click goes to the optional MenuItemListener and then dismisses the menu. As a
 * LifecycleObserver, it also closes on ON_PAUSE once it has been registered with a lifecycle.
 */
package com.android.mxt.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityStack;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.beans.FunctionBean;
import com.android.mxt.views.ImageDividerItemDecoration;

import java.util.List;

public class MainMenuDialog extends PopupWindow implements LifecycleObserver {

    public interface MenuItemListener {
        void onItemClick(FunctionBean bean);
    }

    /**
     * This is the activity's window, not the popup's; it is kept so that dismiss can undo the
     * dimming applied in the constructor.
     */
    public final Window window;
    public final Context context;
    public MenuItemListener listener;
    public MenuAdapter adapter;

    public MainMenuDialog(Context context, int width, int height) {
        super(context);
        this.context = context;
        setSize(width, height);
        setOutsideTouchable(true);
        // Focusable plus outside-touchable, with a background drawable set, lets a tap outside or
        // a back press dismiss the popup.
        setFocusable(true);
        setAnimationStyle(2131756099);
        setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(context).inflate(2131427625, null, false);
        setContentView(contentView);
        setupRecyclerView(contentView);
        // The context must resolve to an Activity through ActivityStack.getActivity, because that
        // activity's window is dimmed here.
        Activity activity = ActivityStack.getActivity(context);
        window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Alpha 0.6 makes the whole activity window partly transparent while the menu is open;
        // dismiss puts it back to 1.
        attributes.alpha = 0.6f;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(attributes);
    }

    public final void setSize(int width, int height) {
        // Zero means wrap content; for example, setSize(600, 0) gives a width of 600 px and a
        // height that wraps the list.
        setWidth(width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height);
    }

    public final void setupRecyclerView(View contentView) {
        RecyclerView recyclerView = contentView.findViewById(R.id.rec_item);
        recyclerView.addItemDecoration(new ImageDividerItemDecoration(context, 2131493051));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MenuAdapter(context, 2131427595);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        // Every close path, including item clicks and onPause, comes through here, so the activity
        // window is always restored before the popup goes.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 1f;
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(attributes);
        super.dismiss();
    }

    public void setData(List<FunctionBean> data) {
        // The list is handed straight to the adapter's setItems, which bindItem later reads back
        // through getItems().
        adapter.setItems(data);
    }

    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Closing on pause also restores the activity window through dismiss.
        dismiss();
    }

    public class MenuAdapter extends BaseRecyclerViewAdapter<FunctionBean> {

        public MenuAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, final int position) {
            TextView title = (TextView) holder.getView(2131231870);
            ImageView icon = (ImageView) holder.getView(R.id.img_icon);
            FunctionBean item = getItems().get(position);
            title.setText(item.getTitle());
            icon.setImageDrawable(AppUtils2.getContext().getDrawable(item.getIconRes()));
            View convert = holder.getView(R.id.convert);
            // Storing the bean in the view's tag lets the click handler read the bound item from
            // the clicked view instead of capturing the position.
            convert.setTag(item);
            convert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取点击的FunctionBean对象
                    FunctionBean itemView = (FunctionBean) v.getTag();
                    if (listener != null) {
                        listener.onItemClick(itemView);
                    }
                    // Dismisses after notifying the listener; this also removes the dimming.
                    MainMenuDialog.this.dismiss();
                }
            });
        }

    }
}
