/*
 * Builds a bottom sheet dialog that lists tappable text items above a cancel row. build() inflates
 * the layout and creates a Dialog pinned to the bottom-left at full display width. Setters then
 * set the title and tag, and addItem calls queue MenuItem entries, each with a TextStyle. Items
 * become views only in show(), which styles the cancel row, clears the container and creates one
 * TextView per queued item, with a background chosen by its place and by whether a title is shown.
 * Tapping an item reports its 1-based position and the current tag, then dismisses.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的ActionSheet，自动适应屏幕宽度
 *
 */
public class ListDialogBuilder {

    public Context context;
    public Dialog dialog;
    public Display display;

    /**
     * Read when an item is tapped, not when it is added, so a tag set after show() still reaches
     * the listener.
     */
    public Object tag;

    /**
     * Created in the constructor from the default TextStyle (#037BFF, 16 sp) and made bold; show()
     * applies it to the cancel row.
     */
    public TextStyle cancelStyle;
    /**
     * Null until setItemColor. While null, addItem gives each item a fresh default style; once
     * set, the same object is shared by every later item, so changing its fields changes all of
     * them.
     */
    public TextStyle itemStyle;//默认的item文字样式

    public ScrollView scrollView;
    public LinearLayout itemContainer;
    public TextView titleView;
    public TextView cancelView;

    /**
     * Set only by setTitle and never cleared; it gates the title setters and changes which item
     * backgrounds are used.
     */
    public boolean hasTitle = false;

    /**
     * Created on the first added item and kept across show() calls, so items accumulate and are
     * never removed.
     */
    public List<MenuItem> items;

    /**
     * 每个Item的点击事件的回调借扣
     */
    public interface OnItemClickListener {
        /**
         * position is 1-based: the first added item reports 1.
         */
        void onItemClick(int position, Object tag);
    }

    public ListDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        cancelStyle = new TextStyle();
        // Bold replaces the NORMAL typeface that the default constructor sets.
        cancelStyle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public ListDialogBuilder build() {
        // Its minimum width is set to the full display width, so the sheet spans the screen.
        View view = LayoutInflater.from(context).inflate(LayoutIds.listLayout, null);

        //设置对话框的最小宽度
        view.setMinimumWidth(display.getWidth());
        scrollView = view.findViewById(ViewIds.scrollView);
        itemContainer = view.findViewById(ViewIds.itemContainer);

        titleView = view.findViewById(ViewIds.titleView);

        cancelView = view.findViewById(ViewIds.cancelView);
        // Cancel plays haptic feedback, ignoring any error from it, and dismisses without calling
        // back.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //震动反馈
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, StyleIds.listDialogStyle);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);//底部对齐
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Zero offsets keep the window flush with the bottom-left corner that the gravity selects.
        lp.x = 0;
        lp.y = 0;

        dialogWindow.setAttributes(lp);
        return this;
    }

    public ListDialogBuilder setTitle(String title) {
        // This flag is what lets setTitleColor, setTitleSize and setTitleBold take effect; called
        // before setTitle, they do nothing.
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    public ListDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ListDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * 设置所有Item的文字样式，之后添加的Item共用它
     */
    public ListDialogBuilder setItemColor(TextStyle style) {
        this.itemStyle = style;
        return this;
    }

    public ListDialogBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 设置标题颜色
     *
     * @param color 颜色资源id
     * @return .
     */
    public ListDialogBuilder setTitleColor(int color) {
        if (hasTitle) {
            // color is a color resource id resolved through Context.getColor.
            titleView.setTextColor(context.getColor(color));
        }
        return this;
    }

    /**
     * 设置标题的Size,单位SP
     */
    public ListDialogBuilder setTitleSize(float sizeSP) {
        if (hasTitle) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
        }
        return this;
    }

    /**
     * 设置标题的粗细 true为粗体  false为正常
     */
    public ListDialogBuilder setTitleBold(boolean isBold) {
        if (hasTitle) {
            if (isBold) {
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                titleView.setTypeface(Typeface.DEFAULT);
            }
        }
        return this;
    }

    /**
     * 添加Item,默认字体颜色#037BFF
     */
    public ListDialogBuilder addItem(String text, OnItemClickListener listener) {
        addMenuItem(new MenuItem(text, itemStyle == null ? new TextStyle() : itemStyle, listener));
        return this;
    }

    /**
     * The given style applies only to this item and ignores itemStyle. It must not be null, since
     * populateItems reads its fields.
     */
    public ListDialogBuilder addItem(String text, TextStyle style, OnItemClickListener listener) {
        addMenuItem(new MenuItem(text, style, listener));
        return this;
    }

    public final void addMenuItem(MenuItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items.add(item);
    }

    public final void populateItems() {
        // With no queued items nothing is added, and the container stays empty.
        if (items != null && items.size() > 0) {
            final int size = items.size();

            //如果选项数目大于等于7个 则需要限制ScrollView的高度
            if (size >= 7) {
                // Seven or more items cap the scroll area at half the display height, for example
                // 1200 px on a 2400 px tall display; fewer items let it keep its layout height.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.height = display.getHeight() / 2;
                scrollView.setLayoutParams(layoutParams);
            }

            // Counting from 1 makes i both the list index plus one and the position handed to the
            // listener.
            for (int i = 1; i <= size; i++) {
                final MenuItem menuItem = items.get(i - 1);
                final String text = menuItem.text;
                final OnItemClickListener listener = menuItem.listener;
                final int position = i;

                TextView textView = new TextView(context);
                textView.setText(text);
                // The single-argument setTextSize takes sp units.
                textView.setTextSize(menuItem.style.textSize);
                textView.setGravity(Gravity.CENTER);

                // Backgrounds follow the item's place. A single item gets lastItemBackground under
                // a title, and singleItemBackground without one. With several items and a title,
                // all but the last use the middle background and the last uses the last, because
                // the title sits above them. Without a title the order is first, middle, last; for
                // example, three untitled items get first, middle, last.
                if (size == 1) {
                    //只有一个item
                    if (hasTitle) {
                        textView.setBackgroundResource(DrawableIds.lastItemBackground);
                    } else {
                        textView.setBackgroundResource(DrawableIds.singleItemBackground);
                    }
                } else {
                    //多个items
                    if (hasTitle) {//有标题
                        if (i >= 1 && i < size) {
                            textView.setBackgroundResource(DrawableIds.middleItemBackground);
                        } else {
                            textView.setBackgroundResource(DrawableIds.lastItemBackground);
                        }

                    } else {//无标题
                        if (i == 1) {
                            textView.setBackgroundResource(DrawableIds.firstItemBackground);
                        } else if (i < size) {
                            textView.setBackgroundResource(DrawableIds.middleItemBackground);
                        } else {
                            textView.setBackgroundResource(DrawableIds.lastItemBackground);
                        }
                    }
                }

                textView.setTextColor(menuItem.style.textColor);
                textView.setTypeface(menuItem.style.typeface);

                float density = context.getResources().getDisplayMetrics().density;
                // 46 dp is converted to pixels and rounded. At density 2.75: 46 × 2.75 + 0.5 =
                // 127.0, so 127 px.
                int height = (int) (46 * density + 0.5f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);
                textView.setLayoutParams(params);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getTag() is read at tap time, and the dialog is dismissed even when
                        // there is no listener.
                        if (listener != null) {
                            listener.onItemClick(position, getTag());
                        }
                        dialog.dismiss();
                    }
                });

                itemContainer.addView(textView);
            }
        }
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 应用取消按钮的文本样式（size、color)
     */
    public final void applyCancelStyle() {
        // Size is in sp, like the items; the style fields are read on each show().
        cancelView.setTextSize(cancelStyle.textSize);
        cancelView.setTextColor(cancelStyle.textColor);

        cancelView.setTypeface(cancelStyle.typeface);
    }

    public void show() {
        applyCancelStyle();

        // Item views are rebuilt in the container on every call to show().
        itemContainer.removeAllViews();
        // Clearing the container first keeps repeated show() calls from adding each item's view
        // again.
        populateItems();
        dialog.show();
    }

    /**
     * Holds one queued row until populateItems turns it into a TextView.
     */
    public static class MenuItem {
        public String text;
        public TextStyle style;
        public OnItemClickListener listener;

        public MenuItem(String text, TextStyle style, OnItemClickListener listener) {
            this.text = text;
            this.style = style;
            this.listener = listener;
        }
    }

    /**
     * 文本样式
     */
    public static class TextStyle {
        /**
         * Size in sp, passed to setTextSize.
         */
        public int textSize;
        /**
         * Packed ARGB color int.
         */
        public int textColor;

        public Typeface typeface;

        /**
         * Defaults chain down to #037BFF, 16 sp and the normal typeface.
         */
        public TextStyle() {
            this("#037BFF");
        }

        public TextStyle(String textColor) {
            this(textColor, 16);
        }

        public TextStyle(String textColor, int textSizeSP) {
            this(textColor, textSizeSP, Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        public TextStyle(String textColor, int textSizeSP, Typeface typeface) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, for
            // example a hex color without the leading #.
            this(Color.parseColor(textColor), textSizeSP, typeface);
        }

        public TextStyle(int textColor, int textSizeSP, Typeface typeface) {
            this.textSize = textSizeSP;

            this.textColor = textColor;
            this.typeface = typeface;
        }

        /**
         * Only the typeface has a setter; size and color are public fields set directly.
         */
        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

    }

}
