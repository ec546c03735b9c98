package com.app.core.listener;

import android.view.View;

import com.android.mxt.adapter.EmailAdapter;

/**
 * Done button of the record info dialog that EmailAdapter opens. The dialog closes itself after
 * the click, so nothing else is left to do here.
 */
public class ItemInfoListener implements View.OnClickListener {

    public final EmailAdapter adapter;

    public ItemInfoListener(EmailAdapter emailAdapter) {
        this.adapter = emailAdapter;
    }

    @Override
    public void onClick(View view) {
    }
}
