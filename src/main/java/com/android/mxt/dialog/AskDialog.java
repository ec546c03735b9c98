/*
 * A bottom sheet that asks the user to confirm or cancel and can show clickable links in its
 * message. The constructor sets the content view, then adjusts the window and wires the buttons.
 * That order matters because the view lookups in setupListeners need the inflated layout. Each
 * button reports to the optional AskCallback set through setListener and then dismisses the sheet.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils2;
import app.util.LinkTextHelper;

import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AskDialog extends BottomSheetDialog {

    /**
     * Each click fires exactly one method: onCancel for btn1 and onConfirm for the confirm button.
     */
    public interface AskCallback {
        void onCancel();
        void onConfirm();
    }

    
    public AskCallback listener;
    public final Context context;

    public AskDialog(@NonNull Context context) {
        this(context,  2131755290);
    }

    public AskDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(2131427516);
        setupWindow();
        setupListeners();
    }

    /**
     * Factory that returns a sheet already laid out and wired, so setupLinks and setListener can
     * be chained or called on the result.
     */
    public static AskDialog create(Context context) {
        return new AskDialog(context);
    }

    /**
     * Sets full display width, wrap-content height and bottom gravity on the window attributes,
     * and adds a translucent status bar flag.
     */
    public void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager winmanager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        winmanager.getDefaultDisplay().getMetrics(metrics);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = winmanager.getDefaultDisplay().getWidth();
        params.gravity = Gravity.BOTTOM;
    }

    public final void setupListeners() {
        TextView policyTextView = findViewById(R.id.txt_content);
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn1).setOnClickListener(v -> {
            // The listener is optional; with none set, the buttons only close the sheet.
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
        // 确认按钮点击事件
        findViewById(2131231201).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        });
    }

    /**
     * Chainable; tapped links open in HtmlActivity, and the link color is the resource color
     * without alpha, so 0xFF3366CC becomes "#3366CC".
     */
    public AskDialog setupLinks() {
        TextView textView = findViewById(R.id.txt_content);
        
        // 确保正确配置链接点击和高亮
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        String color = String.format("#%06X", 0xFFFFFF & AppUtils2.getContext().getColor(2131034171));
        LinkTextHelper.create()
                .setColor(color)
                .linkify(getContext(), textView).setListener(url -> HtmlActivity.launch(getContext(), url));

        return this;
    }

    public void setListener(AskCallback listener) {
        this.listener = listener;
    }

}
