/*
 * Builds a centered alert dialog from an inflated layout whose title, message, icon and two
 * buttons start hidden. Callers construct it, call build() to inflate the views and create the
 * Dialog, then chain setters that fill in text, record which parts were supplied in the has* flags
 * and attach listeners. show() runs applyButtonStyles(), which turns those flags into visibility
 * and button backgrounds, and then shows the dialog. Every setter except setTag dereferences views
 * or the dialog created in build(), so build() must come first.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialogBuilder {
    public Context context;
    /**
     * Created in build(); each button handler set here dismisses it after running the caller's
     * listener.
     */
    public Dialog dialog;
    public LinearLayout container;
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;
    public Button positiveButton;
    public Button negativeButton;
    /**
     * Read from the window service in the constructor so build() can size the container from its
     * width.
     */
    public Display display;

    /**
     * 是否显示标题
     */
    public boolean hasTitle = false;
    /**
     * 是否有内容
     */
    public boolean hasMessage = false;
    /**
     * 是否显示取消按钮
     */
    public boolean hasNegativeButton = false;
    /**
     * 是否显示确定按钮
     */
    public boolean hasPositiveButton = false;

    /**
     * dialog中触发后退键的回调
     */
    public interface OnBackPressedListener{
        /**
         * Called when the back key is released while the dialog has key focus.
         */
        void onBackPressed();
    }

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialogBuilder build() {
        // Inflated with no parent; setContentView below attaches it to the dialog.
        View view = LayoutInflater.from(context).inflate(LayoutIds.alertLayout, null);

        container = view.findViewById(ViewIds.container);

        // Every optional part starts GONE; only applyButtonStyles() makes parts visible, according
        // to the has* flags.
        titleView = view.findViewById(ViewIds.titleView);
        titleView.setVisibility(View.GONE);

        messageView = view.findViewById(ViewIds.messageView);
        messageView.setVisibility(View.GONE);

        positiveButton = view.findViewById(ViewIds.positiveButton);
        positiveButton.setVisibility(View.GONE);

        negativeButton = view.findViewById(ViewIds.negativeButton);
        negativeButton.setVisibility(View.GONE);

        iconView = view.findViewById(ViewIds.iconView);
        iconView.setVisibility(View.GONE);

        dialog = new Dialog(context, StyleIds.alertDialogStyle);
        dialog.setContentView(view);

        // The container takes 85% of the display width and wraps its height. For example, a 1080
        // px wide display gives (int) 918.0 = 918 px.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);

        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setOnBackPressedListener(final OnBackPressedListener listener){
        // Replaces any key listener on the dialog. The back key is consumed on release by
        // returning true, so the dialog's own back-to-cancel handling does not run and only the
        // listener reacts. With a null listener, back does nothing. Other keys, and the press of
        // back, return false and pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if(listener != null){
                        listener.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty string shows the blankTitle resource instead; any other value, null included,
        // is set as given.
        if ("".equals(title)) {
            titleView.setText(context.getResources().getString(StringIds.blankTitle));
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setTitleColor(int color){
        // color is a color resource id resolved through Context.getColor, not a raw ARGB value.
        titleView.setTextColor(context.getColor(color));
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        hasMessage = true;
        // Empty text falls back to the defaultMessage resource; any other text is rendered as HTML
        // through parseHtml.
        if ("".equals(msg)) {
            messageView.setText(context.getResources().getString(StringIds.defaultMessage));
        } else {
            messageView.setText(parseHtml(msg));
        }
        return this;
    }

    /**
     * Returns null for null or empty input. From API 24 the flags overload is called with 0, the
     * legacy mode; older versions use the single-argument form.
     */
    public static Spanned parseHtml(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(message, 0);
        } else {
            return Html.fromHtml(message);
        }
    }

    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        if ("".equals(text)) {
            positiveButton.setText(context.getResources().getString(StringIds.defaultPositiveButton));
        } else {
            positiveButton.setText(text);
        }
        // Plays haptic feedback, runs the caller's listener if one was given, then dismisses, so
        // the dialog closes even with a null listener. Errors from the feedback are printed and
        // ignored, so they do not stop the listener or the dismissal.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    //震动反馈
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }catch (Exception exp){
                    exp.printStackTrace();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text,
                                                final View.OnClickListener listener) {
        // Handled the same way as the positive button, but an empty text falls back to the
        // defaultNegativeButton resource.
        hasNegativeButton = true;
        if ("".equals(text)) {
            negativeButton.setText(context.getResources().getString(StringIds.defaultNegativeButton));
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    //震动反馈
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }catch (Exception exp){
                    exp.printStackTrace();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        return this;
    }

    /**
     * Gives both buttons the same tag object. Before build() both buttons are null, so the null
     * checks make the call tag nothing.
     */
    public AlertDialogBuilder setTag(Object tag) {
        if (negativeButton != null) {
            negativeButton.setTag(tag);
        }
        if (positiveButton != null) {
            positiveButton.setTag(tag);
        }
        return this;
    }

    /**
     * 在show方法前调用
     */
    public final void applyButtonStyles() {
        // 默认标题
        if (!hasTitle && !hasMessage) {
            // With neither a title nor a message set, the defaultTitle resource is shown so the
            // dialog still carries some text.
            titleView.setText(context.getResources().getString(StringIds.defaultTitle));
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        /**
         *  确定与取消按钮都隐藏时，显示默认的 取消按钮并为其设置点击事件监听器 
         */
        if (!hasPositiveButton && !hasNegativeButton) {
            // No button was set, so the negative button is shown alone with the default text and a
            // handler that only dismisses, without haptic feedback. Of the four branches on the
            // two button flags, exactly one runs per call.
            negativeButton.setText(context.getResources().getString(StringIds.defaultNegativeButton));
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(DrawableIds.singleButtonBackground);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // 确定与取消两个按钮都显示
        if (hasPositiveButton && hasNegativeButton) {
            // Both buttons get left and right backgrounds; the icon is made visible only in this
            // case.
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(DrawableIds.leftButtonBackground);

            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DrawableIds.rightButtonBackground);

            iconView.setVisibility(View.VISIBLE);
        }


        //只显示取消按钮
        if (hasNegativeButton && !hasPositiveButton) {
            // A button shown alone gets the single-button background, whichever of the two it is.
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(DrawableIds.singleButtonBackground);
        }

        // 只显示确定按钮
        if (!hasNegativeButton && hasPositiveButton) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(DrawableIds.singleButtonBackground);
        }
    }

    /**
     * Styles are applied at show time, so setters may follow build() in any order. Calling show()
     * again re-applies them.
     */
    public void show() {
        applyButtonStyles();
        dialog.show();
    }
}
