/*
 * Handles the rename dialog's submit button. After checking that a name was typed, it renames the
 * selected folder's rows on an I/O thread. It then returns to the main thread to reload the
 * fragment's grid or to toast the error. The new name is read from the fragment's rename field
 * twice: once when it is checked and again inside the background query.
 */
package com.android.mxt.fragments;

import android.text.TextUtils;
import android.view.View;

import app.util.AppUtils;
import app.util.AppUtils2;

import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.R;

import database.DbManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class RenameClickListener implements View.OnClickListener {
    public final RenameDialog dialog;

    public RenameClickListener(RenameDialog renameDialog) {
        this.dialog = renameDialog;
    }

    @Override
    public void onClick(View submitView) {
        String name = dialog.fragment.renameEditText.getText().toString().trim();
        // Whitespace-only input such as "  " trims to empty and stops here with a toast.
        if (TextUtils.isEmpty(name)) {
            dialog.fragment.showToast(AppUtils2.getString(R.string.err_edit_text_required));
            return;
        }
        Object data = dialog.getData();
        // Null data shows a not-found toast and leaves the dialog open.
        if (data != null) {
            PrivateMedia media = (PrivateMedia) data;
            Observable.just(media)
                    .map(self -> queryAndRenameMedia(self))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                onRenameFinished(result);
                            },
                            throwable -> {
                                onRenameError(throwable);
                            });

            AppUtils.hideKeyboard(dialog.fragment.renameEditText);

            // The dialog is dismissed right after the work is queued, not when the update ends.
            dialog.fragment.renameDialog.dismiss();
        } else {
            dialog.fragment.showToast(AppUtils2.getString(R.string.err_target_not_exist));
        }
    }

    private Boolean queryAndRenameMedia(PrivateMedia media) {
        AbstractDao<PrivateMedia, Long> mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
        // Matches every row that has the selected folder's name and file type 0, so a placeholder
        // plus two files gives three rows, all renamed together in one transaction.
        List<PrivateMedia> medias = mediaDao.queryBuilder().where(
                PrivateMediaDao.Properties.F_dir_name.eq(media.getF_dir_name()),
                PrivateMediaDao.Properties.F_file_type.eq(0)).list();
        if (AppUtils2.isNotEmpty(medias)) {
            String newName = dialog.fragment.renameEditText.getText().toString().trim();
            for (PrivateMedia m : medias) {
                m.setF_dir_name(newName);
            }
            mediaDao.updateInTx(medias);
            return true;
        }
        return false;
    }

    private void onRenameFinished(Boolean result) {
        dialog.fragment.hideLoading();
        AppUtils.hideKeyboard(dialog.fragment.renameEditText);
        dialog.fragment.renameDialog.dismiss();
        // Only a true result reloads the grid; when no rows matched, the query returns false and
        // nothing reloads.
        if (result) {
            dialog.fragment.loadMediaList();
        }
    }

    private void onRenameError(Throwable throwable) {
        dialog.fragment.showToast(throwable.getMessage());
    }
}
