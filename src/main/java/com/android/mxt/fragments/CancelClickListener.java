/*
 * Closes the rename dialog when its cancel button is tapped, reaching the dialog through the
 * fragment field that holds it.
 */
package com.android.mxt.fragments;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {

    public final RenameDialog dialog;

    public CancelClickListener(RenameDialog renameDialog) {
        this.dialog = renameDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.fragment.renameDialog.dismiss();
    }
}
