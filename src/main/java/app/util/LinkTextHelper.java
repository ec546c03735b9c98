/*
 * Turns the URL spans in a TextView's text into clickable spans that draw without an underline in
 * a chosen color and pass the clicked URL to a listener, in place of URLSpan's own click handling.
 * The listener is static, so setListener on any instance replaces it for all of them. The color
 * belongs to each helper and is read by its spans whenever they redraw.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class LinkTextHelper {
    private static LinkListener listener;
    private String color = null;

    public static LinkListener getListener() {
        return listener;
    }

    public static LinkTextHelper create() {
        return new LinkTextHelper();
    }

    public void setListener(LinkListener listener) {
        LinkTextHelper.listener = listener;
    }

    public LinkTextHelper setColor(String color) {
        this.color = color;
        return this;
    }

    public LinkTextHelper linkify(Context context, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // Text without spans has nothing to convert, so it is left as is; the movement method set
        // above stays in place.
        if (!(text instanceof Spannable)) {
            return this;
        }
        int end = text.length();
        Spannable sp = (Spannable) text;
        URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The copy carries every span of the original, not only URL spans, so after clearing it
        // only the link spans added below remain.
        style.clearSpans();//should clear old spans
        for (URLSpan urlSpan : urlSpans) {
            LinkSpan ls = new LinkSpan(urlSpan.getURL(), context);
            // Positions come from the original text, which the copy matches character for
            // character; text inserted at a span's end extends that span.
            style.setSpan(ls, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(style);
        return this;
    }

    public interface LinkListener {
        void onLinkClick(String str);
    }

    private class LinkSpan extends ClickableSpan {
        private String url;
        private Context context;

        public LinkSpan(String url, Context context) {
            super();
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (getListener() != null) {
                getListener().onLinkClick(url);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去除超链接的下划线
            // Color.parseColor throws IllegalArgumentException for an unrecognized string; an
            // unset or empty color falls back to red.
            ds.setColor(Color.parseColor(TextUtils.isEmpty(color) ? "#ff0000" : color));
        }
    }
}
