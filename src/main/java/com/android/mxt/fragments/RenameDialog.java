/*
 * Builds the bottom sheet used to rename a folder entry, hands its input field to the owning
 * VipImgFragment and wires the cancel and submit buttons to their listeners. The data passed in is
 * the PrivateMedia being renamed, which the submit listener reads back through getData().
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils2;

import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.R;

public class RenameDialog extends BaseBottomDialog {

    public final VipImgFragment fragment;

    public RenameDialog(VipImgFragment fragment, Context context, Object data) {
        // The fragment also goes in as the callback: the base builds the content view inside its
        // constructor, before the field below is set.
        super(context, 2131756102, data, fragment, null);
        this.fragment = fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.v_dialog_privacy_rename;
    }

    @Override
    public boolean isCancelOnOutsideTouch() {
        return true;
    }

    @Override
    public boolean isSoftInputAdjustEnabled() {
        return true;
    }

    @Override
    public void initContentView(View contentView) {
        VipImgFragment fragment = (VipImgFragment) getCallback();
        // The field lives on the fragment, so each new dialog replaces it, and both the fragment
        // and the submit listener read the typed name from there.
        fragment.renameEditText = (EditText) contentView.findViewById(R.id.input);
       fragment.renameEditText.setHint(AppUtils2.getString(R.string.hint_edit_extend_name));

       fragment.renameEditText.requestFocus();

        contentView.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));

        contentView.findViewById(R.id.submit).setOnClickListener(new RenameClickListener(this));
    }
}
