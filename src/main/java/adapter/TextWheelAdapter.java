/*
 * Supplies a wheel widget with plain text rows, one per string in the given list, each drawn in a
 * TextView inflated from a fixed layout.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mxt.R;

import wheel.WheelAdapter;

import java.util.List;

/**
 * 滚轮控件的文字显示
 */
public class TextWheelAdapter extends WheelAdapter {
    public final List<String> items;

    public TextWheelAdapter(List<String> items) {
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public View createItemView(Context context, int position, ViewGroup parent) {
        // A fresh view is inflated on each call with no parent, so nothing is recycled, and the
        // layout's root must be a TextView for the cast to hold.
        TextView textView = (TextView) View.inflate(context, R.layout.item_text_1_2, null);
        String item = getItem(position);
        textView.setText(item);
        return textView;
    }

    @Override
    public void onItemChanged(View itemView, int position, float percentOfPosition) {

    }

    @Override
    public int getItemResource(int itemCount) {
        return 0;
    }

    public String getItem(int position) {
        return items.get(position);
    }
}
