/*
 * Lists video folders in a three-column grid and lets the user add, rename and delete them.
 * Changes go straight to the Media table through the PrivateMedia DAO or raw SQL. The grid is
 * rebuilt by loadMediaList, which runs on resume and after a rename or delete, while a newly added
 * folder is appended to the adapter. A delete first counts the folder's videos off the main thread
 * and removes the folder only when that count is zero. showNameDialog and submitName share the
 * nameDialog and nameEditText fields, so submitName reads whichever sheet was opened last.
 */
package com.android.mxt.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import app.util.AppUtils;
import app.util.AppUtils2;

import com.android.mxt.R;
import com.android.mxt.adapter.VipVideoAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.dialog.DeleteDialog;
import com.android.mxt.dialog.WarningDialog;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RecyclerViewSupport;

import database.DbManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

import ui.dialog.ListDialogBuilder;

/**
 * Video folders. A folder is a Media row of file type 1 with no file path; the videos in it are
 * type-1 rows with a path (VipVideoDetailFragment).
 */
public class VipVideoFragment extends TransitionFragment {

    public VipVideoAdapter adapter;
    public String param1;
    public String param2;

    public static VipVideoFragment newInstance(String param1, String param2) {
        VipVideoFragment fragment = new VipVideoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_frag_vip_video;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.VIP_VIDEO.getDetail());
        RecyclerViewSupport recyclerViewSupport = (RecyclerViewSupport) findView(R.id.list);
        // Three tiles per row.
        recyclerViewSupport.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new VipVideoAdapter(context);
        recyclerViewSupport.setAdapter(adapter);
        // A long press opens the rename/delete menu for that folder. The add tile opens the name
        // sheet with no folder, which means create.
        adapter.setListener(new VipVideoAdapter.VideoActionListener() {

            @Override
            public void onMediaLongClick(PrivateMedia media) {
                showMediaMenu(media);
            }

            @Override
            public void onAddClick() {
                showNameDialog(null);
            }
        });

        findView(R.id.warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WarningDialog(context).show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    /**
     * Reloads on every resume, so folders changed on the detail screen show up when the user
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadMediaList();
    }

    public final void showMediaMenu(PrivateMedia media) {
        // The folder is set as the menu's tag and handed back to each item action, which casts it
        // back to PrivateMedia.
        new ListDialogBuilder(context)
                .build()
                .setTitle(media.getF_dir_name())
                .setTitleSize(20)
                .setTitleColor(R.color.black)
                .setTitleBold(true)
                .setTag(media)
                .addItem(AppUtils2.getString(R.string.action_item_rename),
                        new ListDialogBuilder.TextStyle("#000000"),
                        (position, tag) -> showNameDialog((PrivateMedia) tag))
                .addItem(AppUtils2.getString(R.string.action_item_delete),
                        new ListDialogBuilder.TextStyle("#000000"),
                        (position, tag) -> prepareDelete((PrivateMedia) tag))
                .show();
    }

    /**
     * Both are set anew by every showNameDialog call and read by submitName, so they hold only the
     * latest sheet.
     */
    public BaseBottomDialog nameDialog = null;
    public EditText nameEditText = null;

    /**
     * One bottom sheet for both jobs: with a folder it renames that folder, without one it adds a
     * folder. A blank name, or a name another folder already has, keeps the sheet open.
     */
    public final void showNameDialog(final PrivateMedia renamed) {
        nameDialog = new BaseBottomDialog(context, renamed) {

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
                nameEditText = contentView.findViewById(R.id.input);
                // The hint depends on the mode, either a new folder or a rename.
                nameEditText.setHint(AppUtils2.getString(renamed == null ? R.string.hint_edit_name : R.string.hint_edit_extend_name));
                nameEditText.requestFocus();
                contentView.findViewById(R.id.cancel).setOnClickListener(view -> nameDialog.dismiss());
                contentView.findViewById(R.id.submit).setOnClickListener(view -> submitName(renamed));
            }
        };
        nameDialog.show();
        // Registers the sheet with this fragment's lifecycle.
        getLifecycle().addObserver(nameDialog);
    }

    public final void submitName(PrivateMedia renamed) {
        // Blank or spaces-only input shows a toast and returns, leaving the sheet open.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(AppUtils2.getString(R.string.err_name_required));
            return;
        }
        AbstractDao<PrivateMedia, Long> mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
        // A folder row is type 1 with a null path. unique() gives null when no folder has the name
        // and throws if more than one does. The check also rejects renaming a folder to its
        // current name, since that folder itself matches.
        PrivateMedia existing = mediaDao.queryBuilder().where(
                PrivateMediaDao.Properties.F_dir_name.eq(name),
                PrivateMediaDao.Properties.F_file_path.isNull(),
                PrivateMediaDao.Properties.F_file_type.eq(1)).unique();
        if (existing != null) {
            showToast(AppUtils2.getString(R.string.err_name_exists));
            return;
        }
        if (renamed == null) {
            PrivateMedia media = new PrivateMedia();
            media.setF_dir_name(name);
            media.setF_file_type(1);
            media.setF_file_path(null);
            // insert fills in the new row's id, and the tile is appended directly without a
            // reload.
            mediaDao.insert(media);
            adapter.addMedia(media);
        } else {
            // The folder row and the rows of its videos all carry the folder name.
            List<PrivateMedia> medias = mediaDao.queryBuilder().where(
                    PrivateMediaDao.Properties.F_dir_name.eq(renamed.getF_dir_name()),
                    PrivateMediaDao.Properties.F_file_type.eq(1)).list();
            // Renames the folder row and every video in it, and updateInTx writes them in one
            // transaction so no video is left under the old name. A folder with 3 videos updates 4
            // rows.
            for (PrivateMedia m : medias) {
                m.setF_dir_name(name);
            }
            mediaDao.updateInTx(medias);
            loadMediaList();
        }
        // The keyboard is hidden and the sheet closed only after a successful add or rename.
        AppUtils.hideKeyboard(nameEditText);
        nameDialog.dismiss();
    }

    /**
     * A folder that still holds videos is not deleted; the delete dialog tells the user to empty
     * it first.
     */
    public final void prepareDelete(PrivateMedia media) {
        // The count query runs on an io thread, and the result comes back on the main thread,
        // where the loading view is hidden.
        showLoading();
        Observable.just(media)
                .map(folder -> DbManager.getInstance().getDaoSession().getPrivateMediaDao().queryBuilder().where(
                        PrivateMediaDao.Properties.F_dir_name.eq(folder.getF_dir_name()),
                        PrivateMediaDao.Properties.F_file_path.isNotNull(),
                        PrivateMediaDao.Properties.F_file_type.eq(1)).count())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(total -> {
                    hideLoading();
                    // If any video is left, for example a count of 2, DeleteDialog is shown and
                    // nothing is deleted. Only an empty folder goes on to deleteMedia.
                    if (total > 0) {
                        DeleteDialog deleteDialog = new DeleteDialog(context);
                        deleteDialog.setupLinks();
                        deleteDialog.show();
                    } else {
                        deleteMedia(media);
                    }
                });
    }

    public final void deleteMedia(final PrivateMedia media) {
        showLoading();
        Observable.just(media)
                .map(mm -> {
                    try {
                        // Deletes every type-1 row with the folder's name, folder and videos
                        // alike. The name is bound as an argument, not joined into the SQL text.
                        // Media here has to be the table PrivateMediaDao writes to.
                        DbManager.getInstance().getDatabase().execSQL(
                                "delete from Media where f_dir_name = ? and f_file_type = 1",
                                new Object[]{mm.getF_dir_name()});
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(finished -> {
                    hideLoading();
                    if (finished) {
                        loadMediaList();
                    } else {
                        showToast(AppUtils2.getString(R.string.action_tip_delete_failed));
                    }
                });
    }

    /**
     * One tile per folder name, newest first. With no folder at all a first one is made, as on the
     * photo screen.
     */
    public final void loadMediaList() {
        // The null item only starts the chain, so the map body runs on the io thread.
        Observable.just((Object) null)
                .map(o -> {
                    List<PrivateMedia> saves = new ArrayList<>();
                    AbstractDao<PrivateMedia, Long> mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                    // For each folder name among type-1 rows, the inner query keeps the row with
                    // the highest _id. The outer query orders those rows by F_ADD_TIME, newest
                    // first. For example, row 3 (folder A) and row 8 (a video in A) give one tile
                    // for A, taken from row 8.
                    Cursor cursor = DbManager.getInstance().getDatabase()
                            .rawQuery("SELECT * FROM Media WHERE _id IN" +
                                    " (SELECT MAX(_id) FROM Media WHERE F_FILE_TYPE = 1 GROUP BY F_DIR_NAME) ORDER BY F_ADD_TIME DESC", null);
                    while (cursor.moveToNext()) {
                        PrivateMedia privateMedia = new PrivateMedia();
                        // Only the name and thumbnail are copied into the new object; its other
                        // fields stay unset.
                        privateMedia.setF_dir_name(cursor.getString(cursor.getColumnIndexOrThrow("F_DIR_NAME")));
                        privateMedia.setThumbnail(cursor.getBlob(cursor.getColumnIndexOrThrow("THUMBNAIL")));
                        saves.add(privateMedia);
                    }
                    cursor.close();
                    // With no type-1 rows at all, one folder with the default name is inserted and
                    // shown, so this method never returns an empty list.
                    if (AppUtils2.isListEmpty(saves)) {
                        PrivateMedia media = new PrivateMedia();
                        media.setF_dir_name(AppUtils2.getString(R.string.action_add_name));
                        media.setF_file_type(1);
                        media.setF_file_path(null);
                        mediaDao.insert(media);
                        saves.add(media);
                    }
                    // Clears the DAO's cached entities so later queries build fresh objects from
                    // the table, which the raw SQL here and in deleteMedia changes without going
                    // through the DAO.
                    mediaDao.detachAll();
                    return saves;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medias -> adapter.setMedia(medias));
    }
}
