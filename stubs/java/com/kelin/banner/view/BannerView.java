package com.kelin.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kelin.banner.BannerEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the kelin BannerView library (JitPack only, not on Maven Central): shows the first
 * entry's page and reports clicks on it. No auto-scroll, no indicator.
 */
public class BannerView extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(BannerEntry entry, int index);
    }

    private final List<BannerEntry> entries = new ArrayList<>();
    private OnPageClickListener onPageClickListener;
    private View page;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        onPageClickListener = listener;
    }

    public void setEntries(List<? extends BannerEntry> items) {
        if (page != null) {
            entries.get(0).unbindData(page);
            page = null;
        }
        removeAllViews();
        entries.clear();
        if (items == null || items.isEmpty()) {
            return;
        }
        entries.addAll(items);
        final BannerEntry entry = entries.get(0);
        page = entry.onCreateView(this);
        entry.onBindData(page);
        page.setOnClickListener(v -> {
            if (onPageClickListener != null) {
                // Always index 0 here, since only the first entry gets a page; the library pages
                // through all entries and reports the index of the page clicked.
                onPageClickListener.onPageClick(entry, 0);
            }
        });
        addView(page);
    }
}
