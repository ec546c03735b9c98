/*
 * Shows one custom toast at a time. Each show cancels every tracked toast and clears the list. It
 * then inflates a custom layout, puts the content in its text view parsed as HTML, centers and
 * shows the new toast, and tracks it by soft reference. cancelToast cancels tracked toasts but
 * leaves the list as is.
 */
package com.android.mxt.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.util.AppUtils2;

import com.android.mxt.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public enum ToastUtils {
    INSTANCE;


    /**
     * Soft references let a listed toast still be collected; a collected entry yields null and is
     * skipped.
     */
    public List<SoftReference> list = new ArrayList<>();
    /**
     * Returns null for null or empty text. On API 24 and later it uses the two-argument fromHtml,
     * because the one-argument form is deprecated there.
     */
    public static Spanned convertHtmlText(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(text);
        }
    }

    public void cancelToast() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Toast toast = (Toast) list.get(i).get();
                if (toast != null) {
                    toast.cancel();
                }
            }
        }
    }

    public void show(String text) {
        show(AppUtils2.getContext(), text);
    }
    public void show(Context context, String content) {
        // Null or empty content shows nothing and leaves earlier toasts untouched.
        if (!TextUtils.isEmpty(content)) {

            for (int i = 0; i < list.size(); i++) {
                Toast toas = (Toast) list.get(i).get();
                if (toas != null) {
                    toas.cancel();
                }
            }
            list.clear();
            Toast toast = new Toast(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(2131427721, null);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            ((TextView) view.findViewById(R.id.tv_toast)).setText(convertHtmlText(content));
            toast.show();
            list.add(new SoftReference(toast));
        }
    }

    /**
     * The string is resolved before show runs; an unknown resource id makes getString throw.
     */
    public void show(Context context, @StringRes int strId) {
        show(context, context.getString(strId));
    }
}
