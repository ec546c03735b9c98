/*
 * Shows the policy agreement text and records the user's choice. The confirm button stores true
 * and btn1 stores false under the HawkEnum.POLICY key, and both then close the dialog. setupLinks
 * can be chained after construction to make links in the same text view clickable, and a tapped
 * link opens in HtmlActivity.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import app.util.AppUtils2;
import app.util.LinkTextHelper;
import app.util.StorageHelper;

import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.android.mxt.base.BaseDialog;
import com.android.mxt.config.HawkEnum;

public class AgreementDialog extends BaseDialog {

    public final Context context;

    public AgreementDialog(Context context) {
        this(context, 0);
        setDefaultWidth();
        setFullScreen(0.35f);
    }

    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    public int getLayoutId() {
        return 2131427515;
    }

    @Override
    public void initView() {
        setDefaultWidth();
        TextView tv = findViewById(R.id.textContent);
        // Scrolling movement lets long agreement text scroll inside the view; setupLinks later
        // swaps in LinkMovementMethod, which also scrolls.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(2131231201).setOnClickListener(v -> {
            StorageHelper.put(HawkEnum.POLICY.getDetail(), true);
            dismiss();
        });
        findViewById(R.id.btn1).setOnClickListener(v -> {
            StorageHelper.put(HawkEnum.POLICY.getDetail(), false);
            dismiss();
        });
    }

    public AgreementDialog setupLinks() {
        TextView textView = findViewById(R.id.textContent);
        
        // 确保正确配置链接点击和高亮
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash on a tapped link.
        textView.setHighlightColor(Color.TRANSPARENT);
        // Masking with 0xFFFFFF drops the alpha byte so the color formats as six hex digits; for
        // example 0xFF3366CC becomes "#3366CC".
        String color = String.format("#%06X", 0xFFFFFF & AppUtils2.getContext().getResources().getColor(2131034171));
        LinkTextHelper.create()
                .setColor(color)
                .linkify(getContext(), textView).setListener(url -> HtmlActivity.launch(getContext(), url));

        return this;
    }
}
