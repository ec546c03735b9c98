/*
 * Shows a bottom-sheet payment prompt for one PayItemBean and reports the chosen payment type to a
 * PayListener. The constructor inflates the layout, sets window attributes and wires the views, so
 * callers create the sheet and then call bindItem and setListener before showing it. The two
 * option views act as a radio pair, and the choice is mirrored as an Integer tag on the pay
 * button: 0 for alipayView, 1 for wechatView. The pay click reads that tag and the stored item,
 * and both the pay and cancel buttons dismiss the sheet whether or not a listener is set.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ViewTextUtils;

import com.android.mxt.beans.PayItemBean;
import com.android.mxt.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class PayDialog extends BottomSheetDialog {
    public final Context context;

    public TextView titleView;
    public TextView priceView;
    public TextView descView;
    public TextView payButton;
    public View alipayView;
    public View wechatView;
    public PayListener listener;
    public PayItemBean item;

    /**
     * Uses a fixed theme resource; the two-argument constructor lets callers supply another.
     */
    public PayDialog(@NonNull Context context) {
        this(context, 2131755290);
    }

    public PayDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(2131427526);
        setupWindow();
        bindViews();
    }

    public static PayDialog create(Context context) {
        PayDialog dialog = new PayDialog(context);
        return dialog;
    }

    /**
     * Writes wrap-content height, the default display's full width and bottom gravity into the
     * window's layout attributes, after requesting a translucent status bar.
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
        titleView = findViewById(2131231845);
        priceView = findViewById(2131231842);
        descView = findViewById(2131231843);
        alipayView = findViewById(2131231609);
        wechatView = findViewById(2131231608);
        payButton = findViewById(2131231180);

        // Starts with alipayView selected and tag 0, so the pay click always finds an Integer tag
        // even if the user never touches either option.
        alipayView.setSelected(true);
        wechatView.setSelected(false);
        payButton.setTag(0);

        alipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection moves only when the matching app package is installed; otherwise a
                // toast is shown, and the previous choice and tag stay as they were.
                if (AppUtils.getInstance().isPackageInstalled(context, "com.eg.android.AlipayGphone")) {
                    v.setSelected(true);
                    wechatView.setSelected(false);
                    payButton.setTag(0);
                } else {
                    ToastUtils.INSTANCE.show(AppUtils2.getString(2131690546));
                }
            }
        });

        wechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.getInstance().isPackageInstalled(context, "com.tencent.mm")) {
                    v.setSelected(true);
                    alipayView.setSelected(false);
                    payButton.setTag(1);
                } else {
                    ToastUtils.INSTANCE.show(AppUtils2.getString(2131690547));
                }
            }
        });

        findViewById(2131231145).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        findViewById(2131231180).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is whatever bindItem last stored, or null if bindItem was never given a
                // non-null bean; payType is 0 or 1, as set by the option clicks.
                if (listener != null) {
                    int payType = (Integer) payButton.getTag();
                    listener.onPaySelected(payType, item);
                }
                dismiss();
            }
        });
    }

    /**
     * A null bean is ignored, which leaves the previous item and texts in place. When isForever is
     * 1, the description is the plain priceDesc followed by the literal "/天" suffix; otherwise it
     * is vipDesc rendered as spanned text. The button label is a string resource followed directly
     * by the price, so a price of "30" gives that label ending in "30".
     */
    public void bindItem(PayItemBean item) {
        if (item == null) {
            return;
        }
        this.item = item;
        titleView.setText(ViewTextUtils.toSpanned(item.getVipTitle()));
        priceView.setText(ViewTextUtils.toSpanned(item.getPrice()));
        if (1 == item.getIsForever()) {
            descView.setText(item.getPriceDesc() + "/天");
        } else {
            descView.setText(ViewTextUtils.toSpanned(item.getVipDesc()));
        }
        payButton.setText(AppUtils2.getString(2131690545) + item.getPrice());
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public interface PayListener {
        void onPaySelected(int payType, PayItemBean item);

        void onCancel();
    }
}
