/*
 * Shows the private-image folders as a three-column grid and lets the user add, rename and delete
 * folders, all stored as PrivateMedia rows. A folder is the set of rows that share a folder name
 * with file type 0. A row with a null file path acts as the folder's placeholder, and rows with a
 * path are its files. Loading, renaming and deleting run on an I/O thread, and their results come
 * back on the main thread, where loadMediaList hands the rebuilt list to the adapter. The add and
 * rename dialogs are kept in public fields used by their button handlers and by RenameDialog, and
 * both are registered as lifecycle observers of the fragment.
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

import com.android.mxt.adapter.VipImgAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.dialog.DeleteDialog;
import com.android.mxt.dialog.WarningDialog;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.mxt.R;

import database.DbManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

import ui.dialog.ListDialogBuilder;

public class VipImgFragment extends TransitionFragment {

    public VipImgAdapter adapter;
    public String param1;
    public String param2;

    /**
     * Packs both values into the argument bundle under "param1" and "param2", which onCreate reads
     * back.
     */
    public static VipImgFragment newInstance(String param1, String param2) {
        VipImgFragment fragment = new VipImgFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_frag_vip_img;
    }

    @Override
    public void initView() {
        setupTitleBar();
        setTitle(ToolsEnum.VIP_IMG.getDetail());
        RecyclerViewSupport recyclerViewSupport = (RecyclerViewSupport) findView(R.id.list);
        recyclerViewSupport.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new VipImgAdapter(context);
        recyclerViewSupport.setAdapter(adapter);
        // Long-pressing a folder opens its menu, and the add tile opens the new-folder dialog.
        adapter.setListener(new VipImgAdapter.ImgActionListener() {

            @Override
            public void onMediaLongClick(PrivateMedia media) {
                showMediaMenu(media);
            }

            @Override
            public void onAddClick() {
                showAddDialog();
            }
        });

        findView(R.id.warning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningDialog();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onResponse(T resp) {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume keeps the grid current after returning from other screens.
        loadMediaList();
    }

    // 媒体菜单
    public final void showMediaMenu(PrivateMedia media) {
        // The media is set as the dialog tag, and each item callback receives it back as its tag
        // argument, which the handlers cast to PrivateMedia.
        new ListDialogBuilder(context)
                .build()
                .setTitle(media.getF_dir_name())
                .setTitleSize(20)
                .setTitleColor(R.color.black)
                .setTitleBold(true)
                .setTag(media)
                .addItem(AppUtils2.getString(R.string.action_item_rename),
                        new ListDialogBuilder.TextStyle("#000000"),
                        (position, tag) -> onRenameSelected(position, tag))
                .addItem(AppUtils2.getString(R.string.action_item_delete),
                        new ListDialogBuilder.TextStyle("#000000"),
                        (position, tag) -> onDeleteSelected(position, tag))
                .show();
    }

    /**
     * The tag is the PrivateMedia that showMediaMenu set on the menu.
     */
    private void onRenameSelected(int position, Object tag) {
        // 重命名
        showRenameDialog((PrivateMedia) tag);
    }

    /**
     * Held in a field so the anonymous dialog's own button handlers can dismiss it.
     */
    public BaseBottomDialog addDialog = null;
    // 添加
    public EditText addEditText = null;

    /**
     * Creates a folder when the trimmed name is non-empty and no placeholder row uses it yet. The
     * new placeholder row is inserted synchronously inside the click handler and added straight to
     * the adapter without a full reload.
     */
    public final void showAddDialog() {
        addDialog = new BaseBottomDialog(context) {

            @Override
            public int getLayoutId() {
                return  R.layout.v_dialog_privacy_rename;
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
                addEditText = contentView.findViewById(R.id.input);
                addEditText.setHint(AppUtils2.getString(R.string.hint_edit_name));

                addEditText.requestFocus();

                contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addDialog.dismiss();
                    }
                });

                contentView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = addEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            showToast(AppUtils2.getString(R.string.err_name_required));
                            return;
                        }
                        AbstractDao<PrivateMedia, Long> mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                        // A row with this name and a null path is an existing placeholder;
                        // unique() returns null when there is none, which is the only case that
                        // creates one.
                        PrivateMedia media = mediaDao.queryBuilder().where(
                                PrivateMediaDao.Properties.F_dir_name.eq(name),
                                PrivateMediaDao.Properties.F_file_path.isNull()).unique();
                        if (media == null) {
                            media = new PrivateMedia();
                            media.setF_dir_name(name);
                            media.setF_file_type(0);
                            media.setF_file_path(null);
                            mediaDao.insert(media);
                            // 更新数据
                            adapter.addMedia(media);
                            AppUtils.hideKeyboard(addEditText);
                            addDialog.dismiss();
                        } else {
                            // An existing placeholder with the same name blocks the insert, and
                            // the dialog stays open.
                            showToast(AppUtils2.getString(R.string.err_name_exists));
                        }
                    }
                });
            }
        };
        addDialog.show();
        // Registering the dialog as an observer hands it the fragment's lifecycle events.
        getLifecycle().addObserver(addDialog);
    }

    /**
     * Assigned by showRenameDialog and dismissed through this field by both rename listeners.
     */
    public BaseBottomDialog renameDialog = null;
    // 重命名
    public EditText renameEditText = null;

    public final void showRenameDialog(PrivateMedia media) {
        // RenameDialog's base constructor fills renameEditText before this assignment completes.
        renameDialog = new RenameDialog(this, context, media);
        renameDialog.show();

        getLifecycle().addObserver(renameDialog);
    }

    private void onDeleteSelected(int position, Object tag) {
        prepareDelete((PrivateMedia) tag);
    }

    /**
     * Deletes a folder only when it holds no files, counting off the main thread the rows with the
     * folder's name, file type 0 and a non-null path.
     */
    public final void prepareDelete(PrivateMedia media) {
        showLoading();
        Observable.just(media)
                .map(privacyMedia -> {
                    AbstractDao<PrivateMedia, Long> mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                    // 统计目录下总文件数
                    long total = mediaDao.queryBuilder().where(
                            PrivateMediaDao.Properties.F_dir_name.eq(privacyMedia.getF_dir_name()),
                            PrivateMediaDao.Properties.F_file_path.isNotNull(),
                            PrivateMediaDao.Properties.F_file_type.eq(0)).orderDesc(PrivateMediaDao.Properties.F_add_time).count();
                    // Any file turns the result into null. For example, a placeholder plus two
                    // files counts 2 and becomes null, while a bare placeholder counts 0 and
                    // passes through to deletion.
                    if (total > 0) {
                        privacyMedia = null;
                    }
                    return privacyMedia;
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(media1 -> {
                    onMediaQueried(media1);
                });
    }

    private void onMediaQueried(PrivateMedia media) {
        hideLoading();
        // Null means files remain, so the user gets the DeleteDialog instead of a deletion.
        if (media == null) {
            // 目录下仍有文件
            DeleteDialog deleteDialog = new DeleteDialog(context);
            deleteDialog.setupLinks();
            deleteDialog.show();
        } else {
            deleteMedia(media);
        }
    }

    public final void deleteMedia(final PrivateMedia media) {
        showLoading();
        Observable.just(media)
                .map(mm -> {
                    try {
                        // Raw SQL removes every row with this folder name, placeholder and files
                        // alike; any exception is caught and reported as false.
                        DbManager.getInstance().getDatabase().execSQL("delete from Media where f_dir_name = ?",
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
                    onDeleteFinished(finished);
                });
    }

    private void onDeleteFinished(Boolean result) {
        hideLoading();
        // Success reloads the grid, while failure keeps the current list and shows a toast.
        if (result) {
            loadMediaList();
        } else {
            showToast(AppUtils2.getString(R.string.action_tip_delete_failed));
        }
    }

    /**
     * Rebuilds the grid with one entry per folder and ensures that at least one folder exists.
     */
    public final void loadMediaList() {
        Observable.just((Object) null)
                .map(o -> {
                    List<PrivateMedia> saves = new ArrayList<>();
                    AbstractDao<PrivateMedia, Long> mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                    // The subquery keeps the highest _id per folder among file-type-0 rows. For
                    // example, rows 3 and 5 in folder A and row 4 in folder B give 5 and 4, which
                    // are then ordered by add time, newest first.
                    Cursor cursor=DbManager.getInstance().getDatabase()
                    .rawQuery("SELECT * FROM Media WHERE _id IN" +
                    " (SELECT MAX(_id) FROM Media WHERE F_FILE_TYPE = 0 GROUP BY F_DIR_NAME) ORDER BY F_ADD_TIME DESC",null);

                    while (cursor.moveToNext()){
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column, so the row is skipped instead of ending the load.
                        try {
                            String name=cursor.getString(cursor.getColumnIndexOrThrow("F_DIR_NAME"));
                            byte[] thumbnail=cursor.getBlob(cursor.getColumnIndexOrThrow("THUMBNAIL"));

                            // Fresh objects carry only the folder name and that row's thumbnail;
                            // they are built here, not loaded through the DAO.
                            PrivateMedia privateMedia=new PrivateMedia();
                            privateMedia.setF_dir_name(name);
                            privateMedia.setThumbnail(thumbnail);

                            saves.add(privateMedia);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                    // 添加一个
                    if (AppUtils2.isListEmpty(saves)) {
                        PrivateMedia media = new PrivateMedia();
                        media.setF_dir_name(AppUtils2.getString(R.string.action_add_name));
                        media.setF_file_type(0);
                        media.setF_file_path(null);
                        mediaDao.insert(media);
                        saves.add(media);
                    }
                    // Clearing the DAO's identity scope makes later queries read fresh rows
                    // instead of cached entities.
                    mediaDao.detachAll();
                    return saves;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(medias -> {
                    onListLoaded(medias);
                });
    }

    private void onListLoaded(List list) {
        adapter.setMedia(list);
    }

    public final void showWarningDialog() {
        WarningDialog warningDialog = new WarningDialog(context);
        warningDialog.setOnDismissListener(dialog -> {

        });
        warningDialog.show();
    }
}
