/*
 * Shows the private images stored under one directory name in a three-column grid, and lets the
 * user add, delete or export them. Images come in from the camera or the gallery picker. They are
 * archived through MediaZipHelper on an io thread and recorded as PrivateMedia rows with a
 * compressed thumbnail. Selection mode is not held in a field: each item carries a model flag (1
 * in selection mode) and a check flag (1 when chosen), and the fragment reads the first item's
 * model to tell which mode it is in. A long press switches the mode, and the selection bar then
 * offers delete and backup, each confirmed by a dialog and run off the main thread. setupTopBar
 * must find the toolbar views before the selection methods touch them, and initViews calls it
 * first.
 */
package com.android.mxt.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.callback.VipImgDetailCallback;
import app.util.AppUtils2;
import app.util.DateUtils;
import app.util.FileUriUtils;
import app.util.FileUtils;
import app.util.MediaFileCopier;
import app.util.MediaUtils;
import app.util.MediaZipHelper;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.RecyclerViewSupport;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import app.model.message.OttoEnumMessage;
import database.DbManager;
import rx.Observable;
import ui.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipImgDetailFragment extends TransitionFragment implements View.OnClickListener {

    /**
     * Read from the "param1" argument. It filters the database query, is stored on every inserted
     * row, titles the page outside selection mode and is passed to the image preview.
     */
    public String dirName;
    /**
     * Read from "param2" in onCreate; no other code in this class reads it.
     */
    public String extraParam;

    public SwipeRefreshLayout swipeRefresh;
    public FloatingActionsMenu actionsMenu;
    public RecyclerViewSupport recyclerView;
    public MediaAdapter adapter;
    /**
     * Toolbar views found in setupTopBar. selectToggle's selected state and the visibility of the
     * next two show selection mode on screen.
     */
    public View selectToggle;
    public View selectAllButton;
    public View selectionBar;
    public FloatingActionButton cameraButton;
    public FloatingActionButton galleryButton;

    /**
     * Registered in registerLaunchers. Their results come back to handleGalleryResult and
     * handleCameraResult.
     */
    public ActivityResultLauncher<Intent> galleryLauncher;
    public ActivityResultLauncher<Intent> cameraLauncher;
    public OnBackPressedCallback backPressedCallback;

    /**
     * Content URI passed to the camera as EXTRA_OUTPUT. It is kept so handleCameraResult can turn
     * it into a file path, because the capture result intent itself is not read.
     */
    public Uri cameraImageUri;
    public String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * When onCreate reads the arguments back, param1 becomes dirName and param2 becomes
     * extraParam.
     */
    public static VipImgDetailFragment newInstance(String param1, String param2) {
        VipImgDetailFragment fragment = new VipImgDetailFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_vip_img_detail;
    }

    @Override
    public void initViews() {
        setupTopBar();
        setTitle(this.dirName);
        registerLaunchers();
        initSwipeRefresh();
        setupRecyclerView();
        setupFab();
    }

    @Override
    public void initData2() {
        loadPrivateMedia();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment has no arguments, both fields stay null.
        if (getArguments() != null) {
            this.dirName = getArguments().getString("param1");
            this.extraParam = getArguments().getString("param2");
        }
    }

    @Override
    public <T extends BaseResponse> void onResponse(T response) {

    }

    @Override
    public void onClick(View view) {
        // Every click on a FAB first collapses the menu, so it does not stay open over the camera
        // or picker.
        if (actionsMenu.isExpanded()) {
            actionsMenu.toggle();
        }
        switch (view.getId()) {
            case R.id.cameraButton:
                // If the permission is already held, the camera opens at once. Otherwise
                // openCamera runs only from the onGranted callback.
                if (hasPermissions(cameraPermissions)) {
                    openCamera();
                    break;
                }
                requestPermissionsWithCallback(cameraPermissions, new TransitionFragment.PermissionListener() {
                    @Override
                    public void onGranted(String[] permissions) {
                        openCamera();
                    }
                });
                break;
            case R.id.galleryButton:
                checkPermissionAndPick();
                break;
            default:
                break;
        }
    }

    public final void registerLaunchers() {
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleGalleryResult
        );
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleCameraResult
        );
    }

    public final void initSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) findView(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.blue_normal);
        // The swipe spinner is stopped at once, and the loader shown by loadPrivateMedia covers
        // the reload instead. If the page is in selection mode it is left first, so the toolbar
        // and selection bar return to normal before the list is replaced.
        swipeRefresh.setOnRefreshListener(() -> {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            List<PrivateMedia> items = adapter.getItems();
            // A model of 1 on the first item is how selection mode is detected, because every
            // item's model is flipped together.
            if (AppUtils2.isNotEmpty(items) && items.get(0).getModel() == 1) {
                exitSelectionMode();
            }
            initData2();
        });
    }

    public final void setupRecyclerView() {
        recyclerView = (RecyclerViewSupport) findView(R.id.recyclerView);
        View emptyView = findView(R.id.emptyView);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        // The same emptyView is also a TextView and carries the hint that tells the user to pick
        // images.
        TextView emptyTip = (TextView) findView(R.id.emptyView);
        emptyTip.setText(AppUtils2.getString(R.string.empty_pick_tip));

        recyclerView.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
            @Override
            public void onClick(View view) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.toggle();
                }
            }
        });

        // A tap on blank grid space, where no child lies under the touch point, collapses the FAB
        // menu. The listener never intercepts, so item clicks and scrolling still reach the
        // children.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView == null && actionsMenu.isExpanded()) {
                        actionsMenu.toggle();
                    }
                    return false;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        adapter = new MediaAdapter(this.context, R.layout.item_media);
        recyclerView.setAdapter(adapter);
    }

    public final void setupFab() {
        actionsMenu = (FloatingActionsMenu) findView(R.id.fabMenu);
        cameraButton = (FloatingActionButton) findView(R.id.cameraButton);
        galleryButton = (FloatingActionButton) findView(R.id.galleryButton);

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        // The callback is enabled from the start and tied to this fragment's lifecycle. While the
        // fragment is started, every back press goes through handleBackPressed.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    /**
     * Called after the long-press handler has flipped the flags, so it only switches the visible
     * state. It sets the title, selects the toolbar toggle and shows the select-all button and
     * selection bar. It hides the FAB menu, so nothing can be added while selecting.
     */
    public final void enterSelectionMode() {
        setTitle(AppUtils2.getString(R.string.selection_mode_title));
        selectToggle.setSelected(true);
        selectAllButton.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.VISIBLE);
        actionsMenu.setVisibility(View.GONE);

        // This listener and the two action listeners below are set again each time selection mode
        // is entered. setOnClickListener replaces the previous listener, so they do not pile up.
        selectAllButton.setOnClickListener(view -> {
            List<PrivateMedia> allMedia = adapter.getItems();
            if (!AppUtils2.isNotEmpty(allMedia)) return;
            // The button's own selected state decides the direction. When it is unselected, every
            // item in selection mode is checked; when it is selected, all checks are cleared.
            // countChecked then resets the state from the real count.
            if (!view.isSelected()) {
                for (PrivateMedia media : allMedia) {
                    if (media.getModel() == 1) {
                        media.setCheck(1);
                    }
                }
                selectAllButton.setSelected(true);
            } else {
                for (PrivateMedia media : allMedia) {
                    if (media.getModel() == 1) {
                        media.setCheck(0);
                    }
                }
                selectAllButton.setSelected(false);
            }
            adapter.notifyDataSetChanged();

            String pre = AppUtils2.getString(R.string.selected_prefix);
            String sf = AppUtils2.getString(R.string.selected_suffix);
            // Example: with 4 of 9 images checked, the title reads prefix + 4 + suffix.
            // getCheckedCount also updates the select-all button.
            setTitle(pre + MediaAdapter.getCheckedCount(adapter) + sf);
        });

        findView(R.id.del_media).setOnClickListener(view -> confirmDelete());
        findView(R.id.backup_media).setOnClickListener(view -> confirmBackup());

        // The count is discarded. The call is made for its side effect, which sets the select-all
        // button's state to match the current checks, for example the single item checked by a
        // long press.
        MediaAdapter.getCheckedCount(adapter);
    }

    /**
     * Reverses enterSelectionMode and also clears model and check on every loaded item. Afterwards
     * the first item's model reads 0, so the rest of the code treats the page as out of selection
     * mode.
     */
    public final void exitSelectionMode() {
        setTitle(this.dirName);
        selectToggle.setSelected(false);
        // INVISIBLE keeps the button's space in the toolbar, while the selection bar is GONE and
        // gives up its space.
        selectAllButton.setVisibility(View.INVISIBLE);
        selectionBar.setVisibility(View.GONE);
        actionsMenu.setVisibility(View.VISIBLE);

        List<PrivateMedia> allMedia = adapter.getItems();
        if (AppUtils2.isNotEmpty(allMedia)) {
            for (PrivateMedia media : allMedia) {
                media.setModel(0);
                media.setCheck(0);
            }
            adapter.notifyDataSetChanged();
        }
        selectAllButton.setSelected(false);
    }


    public final void loadPrivateMedia() {
        // Observable.just(null) only starts the chain. The query runs on the io scheduler, the
        // list reaches showMedia on the main thread, and errors end in onQueryError, which also
        // hides the loader.
        showLoading();
        Observable.just(null)
                .map(o -> queryPrivateMedia(o))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showMedia(list), throwable -> onQueryError(throwable));
    }

    public final void checkPermissionAndPick() {
        // Picking images here requires READ_EXTERNAL_STORAGE. The picker starts directly when the
        // permission is held, and from the grant callback otherwise.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(permissions)) {
            startGalleryPicker();
        } else {
            requestPermissionsWithCallback(permissions, new TransitionFragment.PermissionListener() {
                @Override
                public void onGranted(String[] permissions) {
                    startGalleryPicker();
                }
            });
        }
    }

    public final void startGalleryPicker() {
        // ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE lets the picker return several images as
        // ClipData or a single one as data, and handleGalleryResult handles both forms.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryLauncher.launch(intent);
    }

    public final void importUris(List<Uri> uris) {
        // The URI list is mapped on the io thread by VipImgDetailCallback, which is built with
        // this fragment. On success a CLEAR_CACHE event is posted and the grid reloads. On error
        // the message is shown.
        String msg = AppUtils2.getString(R.string.import_processing);
        showProgressWithMessage(msg);
        Observable.just(uris)
                .map(new VipImgDetailCallback(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onImportSuccess(o), throwable -> onImportError(throwable));
    }

    public final void openCamera() {
        // Returns without a message when no app handles ACTION_IMAGE_CAPTURE. The photo target is
        // a new file named by the current time in milliseconds, in the app's external "cache"
        // files directory. It is exposed through the FileProvider authority packageName +
        // ".provider", and the camera app writes to that URI.
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(AppUtils2.getContext().getPackageManager()) == null) {
                return;
            }
            File cacheDir = context.getExternalFilesDir("cache");
            File imageFile = new File(cacheDir, System.currentTimeMillis() + ".jpg");
            cameraImageUri = FileProvider.getUriForFile(
                    AppUtils2.getContext(),
                    AppUtils2.getContext().getPackageName() + ".provider",
                    imageFile
            );
            // Read permission on the URI is added only on API 24 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            cameraLauncher.launch(cameraIntent);
        } catch (Exception e) {
            // Any exception is only printed and the camera is not launched, for example when
            // getUriForFile rejects a path the provider does not cover. In that case
            // cameraImageUri keeps its previous value.
            e.printStackTrace();
        }
    }

    public final void importCapturedFile(String filePath) {
        // Runs insertFileToDb for the captured photo off the main thread. onInsertResult then
        // reloads the grid whatever the outcome.
        showLoading();
        Observable.just(filePath)
                .map(path -> insertFileToDb(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> onInsertResult(success), throwable -> onInsertError(throwable));
    }


    /**
     * Static accessors that return fields of the given fragment. The inner adapter and the backup
     * dialog use them to reach the outer context, dirName and select-all button.
     */
    public static Context getImageContext(VipImgDetailFragment o) {
        return o.context;
    }

    public static Context getBackupContext(VipImgDetailFragment o) {
        return o.context;
    }

    public static String getDirName(VipImgDetailFragment o) {
        return o.dirName;
    }

    public static View getSelectAllButton(VipImgDetailFragment o) {
        return o.selectAllButton;
    }

    /**
     * The three error handlers do the same thing: hide the loader and toast the throwable's
     * message.
     */
    private void onInsertError(Throwable throwable) {
        hideLoading();
        showToast(throwable.getMessage());
    }

    private void onQueryError(Throwable throwable) {
        hideLoading();
        showToast(throwable.getMessage());
    }

    private void onImportError(Throwable throwable) {
        hideLoading();
        showToast(throwable.getMessage());
    }

    private void showMedia(List list) {
        // Replaces the adapter's items with the freshly queried list. The raw List type matches
        // what queryPrivateMedia returns.
        hideLoading();
        adapter.setItems(list);
    }


    private void onInsertResult(Boolean success) {
        hideLoading();
        if (!Boolean.TRUE.equals(success)) {
            showToast(AppUtils2.getString(R.string.camera_fail));
        }
        loadPrivateMedia();
    }

    private void onImportSuccess(Object o) {
        // CLEAR_CACHE is posted on the app-wide event bus with an empty payload before the grid
        // reloads.
        hideLoading();
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
        loadPrivateMedia();
    }

    private void handleGalleryResult(ActivityResult activityResult) {
        // A non-OK result or missing data counts as a cancelled import. Several images arrive as
        // ClipData and a single one as getData. If both are absent the list stays empty and the
        // import_empty toast is shown.
        if (activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null) {
            String m = AppUtils2.getString(R.string.import_canceled);
            showToast(m);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        Intent data = activityResult.getData();
        if (data.getClipData() != null) {
            int count = data.getClipData().getItemCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        if (!AppUtils2.isNotEmpty(uris)) {
            showToast(AppUtils2.getString(R.string.import_empty));
            return;
        }
        importUris(uris);
    }

    private void handleCameraResult(ActivityResult activityResult) {
        // On RESULT_OK the path comes from cameraImageUri, which openCamera set before launching.
        // Any code other than OK or CANCELED counts as a failure.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            String path = FileUriUtils.getFilePath(context, this.cameraImageUri);
            importCapturedFile(path);
        } else if (activityResult.getResultCode() == Activity.RESULT_CANCELED) {
            String m = AppUtils2.getString(R.string.camera_cancel);
            showToast(m);
        } else {
            String m = AppUtils2.getString(R.string.camera_fail);
            showToast(m);
        }
    }

    /**
     * Each row stores dirName, the original file name, the archive path returned by the zip helper
     * and a thumbnail compressed from the source path. It also stores type 0 and the current time.
     * Rows inserted before a failure stay in the database. When several zips fail, only the last
     * error text is thrown.
     */
    private Object insertPickedMedia(List list) {
        String zipError = null;
        try {
            PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();

            MediaZipHelper mediaZipHelper = MediaZipHelper.getInstance();
            // Each URI is archived and inserted on its own. A file whose zip fails is skipped and
            // reported as an error once the loop ends. An exception stops the remaining files and
            // is passed on as an error.
            for (Uri uri : (List<Uri>) list) {
                String filePath = FileUriUtils.getFilePath(context, uri);
                File file = new File(filePath);
                MediaZipHelper.Result<String> result = mediaZipHelper.zipMedia("img", file);
                if (result.isSuccess()) {
                    byte[] thumbnail = MediaUtils.compressFile(filePath);
                    PrivateMedia pm = new PrivateMedia();
                    pm.setF_dir_name(dirName);
                    pm.setF_file_name(file.getName());
                    pm.setF_file_path(result.getOrThrow());
                    pm.setThumbnail(thumbnail);
                    pm.setF_file_type(0);
                    pm.setF_add_time(DateUtils.getCurrentDateTime());
                    dao.insert(pm);
                    // detachAll clears the session's cached entities, so a later query builds new
                    // objects instead of returning these ones.
                    dao.detachAll();
                } else {
                    zipError = String.valueOf(result.getError());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
        if (zipError != null) {
            throw new RuntimeException(zipError);
        }
        return null;
    }

    /**
     * Delegates to insertPickedMedia and discards its null. Errors still propagate as a
     * RuntimeException to the caller.
     */
    public Object importPickedMedia(List list) {
        insertPickedMedia(list);
        return null;
    }

    /**
     * Returns TRUE when inserted, FALSE when zipping fails, and null if anything throws.
     * onInsertResult reports a failure unless the value is TRUE and reloads either way.
     */
    private Boolean insertFileToDb(String path) {
        try {
            PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();

            MediaZipHelper mediaZipHelper = MediaZipHelper.getInstance();
            File file = new File(path);
            // The "img" category matches the one backupSelected passes to extractFile, so storing
            // and restoring use the same area.
            MediaZipHelper.Result<String> result = mediaZipHelper.zipMedia("img", file);
            if (result.isSuccess()) {
                byte[] thumbnail = MediaUtils.compressFile(file.getAbsolutePath());
                PrivateMedia pm = new PrivateMedia();
                pm.setF_dir_name(dirName);
                pm.setF_file_name(file.getName());
                pm.setF_file_path(result.getOrThrow());
                pm.setThumbnail(thumbnail);
                pm.setF_file_type(0);
                pm.setF_add_time(DateUtils.getCurrentDateTime());
                dao.insert(pm);
                dao.detachAll();
            } else {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns only rows of this directory that have a stored archive path and type 0, newest add
     * time first. The parameter only carries the null emitted by Observable.just.
     */
    private List queryPrivateMedia(Object o) {
        PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
        List<PrivateMedia> list = dao.queryBuilder().where(PrivateMediaDao.Properties.F_dir_name.eq(this.dirName),
                PrivateMediaDao.Properties.F_file_path.isNotNull(),
                PrivateMediaDao.Properties.F_file_type.eq(0)).orderDesc(PrivateMediaDao.Properties.F_add_time).list();

        // After detaching, the next reload builds fresh entity objects. Model and check flags set
        // on these instances in the UI therefore do not carry over.
        dao.detachAll();
        return list;
    }

    public final void handleBackPressed() {
        // Back first collapses an open FAB menu. Next it leaves selection mode, and only otherwise
        // finishes the host activity. An empty grid finishes the activity directly.
        if (actionsMenu.isExpanded()) {
            actionsMenu.toggle();
        } else {
            List<PrivateMedia> list = adapter.getItems();
            if (AppUtils2.isNotEmpty(list)) {
                PrivateMedia privateMedia = list.get(0);
                if (privateMedia.getModel() == 1) {
                    exitSelectionMode();
                } else {
                    getHostActivity().finish();
                }
            } else {
                getHostActivity().finish();
            }
        }
    }

    public final void confirmDelete() {
        // collectCheckedItems returns null for an empty grid and an empty list when nothing is
        // checked. Both cases show the tip and stop before the dialog.
        List<PrivateMedia> list = MediaAdapter.getCheckedItemList(adapter);
        if (!AppUtils2.isNotEmpty(list)) {
            showToast(AppUtils2.getString(R.string.unselect_image_delete_tip));
            return;
        }
        new AlertDialogBuilder(context)
                .build()
                .setTitle(AppUtils2.getString(R.string.delete_title))
                .setMessage(AppUtils2.getString(R.string.delete_media_message))
                .setPositiveButton(AppUtils2.getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // deleteSelected catches its own exceptions and reports failure by
                        // returning null, which onDeleteResult turns into the delete_error toast.
                        // The checked list is collected again on the io thread when the user
                        // confirms.
                        Observable.just(null)
                                .map(o -> deleteSelected(o))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(list -> onDeleteResult(list));
                    }

                    private List deleteSelected(Object o) {
                        try {
                            List<PrivateMedia> list = MediaAdapter.getCheckedItemList(adapter);
                            PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                            // Iterates the separate checked list. Order per item: stored file,
                            // database row. The adapter entries are removed in onDeleteResult.
                            for (PrivateMedia item : list) {
                                // delete file
                                File file = new File(item.getF_file_path());
                                FileUtils.deleteFile(file);
                                dao.delete(item);
                            }
                            return list;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    private void onDeleteResult(List list) {
                        hideLoading();
                        if (list != null) {
                            // The adapter entries are removed here on the main thread and the
                            // grid is redrawn, also when no items remain.
                            adapter.getItems().removeAll(list);
                            adapter.notifyDataSetChanged();
                            exitSelectionMode();
                        } else {
                            showToast(AppUtils2.getString(R.string.delete_error));
                        }
                    }
                })
                .setNegativeButton(AppUtils2.getString(R.string.cancel), null)
                .show();
    }

    public final void confirmBackup() {
        // Backup extracts each checked archive to a temporary file and copies it into the shared
        // media store under "mxt_backup". The extracted copy is deleted when the copy succeeds.
        // The archives and database rows are kept.
        List<PrivateMedia> list = MediaAdapter.getCheckedItemList(adapter);
        if (!AppUtils2.isNotEmpty(list)) {
            showToast(AppUtils2.getString(R.string.unselect_image_delete_tip));
            return;
        }
        new AlertDialogBuilder(context)
                .build()
                .setTitle(AppUtils2.getString(R.string.backup_title))
                .setMessage(AppUtils2.getString(R.string.backup_message))
                .setPositiveButton(AppUtils2.getString(R.string.backup_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        Observable.just(null)
                                .map(o -> backupSelected(o))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> onBackupResult(result));
                    }

                    private Boolean backupSelected(Object o) {
                        try {
                            List<PrivateMedia> list = MediaAdapter.getCheckedItemList(adapter);
                            for (PrivateMedia item : list) {
                                MediaZipHelper mediaZipHelper = MediaZipHelper.getInstance();
                                File extract = mediaZipHelper.extractFile("img", item.getF_file_path(), item.getF_file_name());
                                // An item whose extraction yields no regular file is skipped
                                // without failing the batch. Only an exception turns the result
                                // FALSE, and items copied before it stay copied.
                                if (extract.exists() && extract.isFile()) {
                                    boolean result = MediaFileCopier.copyToMediaStore(getBackupContext(VipImgDetailFragment.this), extract, "mxt_backup");
                                    if (result) {
                                        FileUtils.deleteFile(extract);
                                    }
                                }
                            }
                            return Boolean.TRUE;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Boolean.FALSE;
                        }
                    }

                    private void onBackupResult(Boolean result) {
                        hideLoading();
                        // On success the page leaves selection mode, which clears every check.
                        if (result) {
                            exitSelectionMode();
                            showToast(AppUtils2.getString(R.string.backup_success));
                        } else {
                            showToast(AppUtils2.getString(R.string.backup_error));
                        }
                    }
                })
                .setNegativeButton(AppUtils2.getString(R.string.backup_cancel), null)
                .show();
    }


    // region RecyclerView Adapter
    public class MediaAdapter extends BaseRecyclerViewAdapter<PrivateMedia> {

        /**
         * Binds PrivateMedia rows into item_media cells. Its items are the list handed over by
         * showMedia and modified by the delete flow.
         */
        public MediaAdapter(Context mContext, int layoutId) {
            super(mContext, layoutId);
        }

        /**
         * Static wrappers around collectCheckedItems and countChecked. countChecked also changes
         * the select-all button's state as a side effect.
         */
        public static List getCheckedItemList(MediaAdapter self) {
            return self.collectCheckedItems();
        }

        public static int getCheckedCount(MediaAdapter self) {
            return self.countChecked();
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            // The position is stored on the item so the click handler can call notifyItemChanged
            // and pass the preview index. The value is refreshed every time the cell is bound.
            PrivateMedia media = getItems().get(position);
            media.setPosition(position);
            ImageView imageView = (ImageView) holder.getView(R.id.iv_thumbnail);
            ((RequestBuilder) ((RequestBuilder) Glide.with(getImageContext(VipImgDetailFragment.this))
                    .load(media.getThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true)).into(imageView);

            View checkArea = holder.getView(R.id.checkArea);
            // The check area shows only in selection mode. The check icon below reflects the check
            // flag either way.
            if (media.getModel() == 1) {
                checkArea.setVisibility(View.VISIBLE);
            } else {
                checkArea.setVisibility(View.GONE);
            }
            ImageView checkView = (ImageView) holder.getView(R.id.iv_check);
            if (media.getCheck() == 1) {
                checkView.setImageResource(R.mipmap.icon_vip_check_true);
            } else {
                checkView.setImageResource(R.mipmap.icon_vip_check_false);
            }

            holder.itemView.setTag(media);
            // A long press flips model on every item. From normal mode all items enter selection
            // mode; from selection mode all leave it and their checks are cleared. The first
            // item's new model tells which way it went. Example: long-pressing the third of five
            // images in normal mode sets all five models to 1, checks only that image and shows
            // the selection bar.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PrivateMedia selectItem = (PrivateMedia) v.getTag();
                    List<PrivateMedia> allList = getItems();
                    for (PrivateMedia item : allList) {
                        item.setModel(item.getModel() == 0 ? 1 : 0);
                        if (item.getModel() == 0) {
                            item.setCheck(0);
                        }
                    }
                    if (allList.get(0).getModel() == 1) {
                        selectItem.setCheck(1);
                        enterSelectionMode();
                    } else {
                        exitSelectionMode();
                    }
                    notifyDataSetChanged();
                    return true;
                }
            });

            holder.itemView.setTag(media);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivateMedia item = (PrivateMedia) v.getTag();
                    // In selection mode a tap toggles this item's check and redraws only this
                    // cell, then updates the title with the new count. In normal mode it opens
                    // ToolsActivity in image-preview mode with the directory name and this item's
                    // position.
                    if (item.getModel() == 1) {
                        if (item.getCheck() == 0) {
                            item.setCheck(1);
                        } else {
                            item.setCheck(0);
                        }
                        notifyItemChanged(item.getPosition());

                        String pre = AppUtils2.getString(R.string.selected_prefix);
                        String sf = AppUtils2.getString(R.string.selected_suffix);
                        VipImgDetailFragment.this.setTitle(pre + MediaAdapter.getCheckedCount(MediaAdapter.this) + sf);
                    } else {
                        try {
                            Intent intent = new Intent(VipImgDetailFragment.this.context, ToolsActivity.class);
                            intent.putExtra("OPEN_TYPE", ToolsEnum.PREVIEW_IMAGE.getType());
                            intent.putExtra("OPEN_DATA", getDirName(VipImgDetailFragment.this));
                            intent.putExtra("OPEN_DATA_2", item.getPosition());
                            VipImgDetailFragment.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

        /**
         * Null entries are skipped. Besides counting, it selects the select-all button exactly
         * when the count equals the adapter's item count: 5 of 5 selects it, 4 of 5 clears it. An
         * empty list returns 0 before the button is touched.
         */
        public final int countChecked() {
            List<PrivateMedia> allMedia = getItems();
            if (!AppUtils2.isNotEmpty(allMedia)) return 0;
            int count = 0;
            for (PrivateMedia item : allMedia) {
                if (item != null && item.getCheck() == 1) {
                    count++;
                }
            }
            if (count == getItemCount()) {
                getSelectAllButton(VipImgDetailFragment.this).setSelected(true);
            } else {
                getSelectAllButton(VipImgDetailFragment.this).setSelected(false);
            }
            return count;
        }

        public final List<PrivateMedia> collectCheckedItems() {
            // Returns null when there are no items, and otherwise a new list that may be empty.
            // Because the list is separate, removing its entries from the adapter later does not
            // disturb iteration over it.
            List<PrivateMedia> allMedia = getItems();
            if (!AppUtils2.isNotEmpty(allMedia)) return null;
            List<PrivateMedia> selectList = new ArrayList<>();
            for (PrivateMedia item : allMedia) {
                if (item != null && item.getCheck() == 1) {
                    selectList.add(item);
                }
            }
            return selectList;
        }
    }

    // endregion


    // region for toolbar
    public void setupTopBar() {
        // Without a top_bar view the method returns at once, so the toolbar fields stay null.
        // Otherwise the bar is padded down by the status bar height, except in multi-window mode
        // on API 24 and later, where it gets no padding.
        View topBar = findView(R.id.top_bar);
        if (topBar == null) return;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getHostActivity().isInMultiWindowMode()) {
                topBar.setPadding(0, 0, 0, 0);
            } else {
                topBar.setPadding(0, statusBarHeight, 0, 0);
            }
        } else {
            topBar.setPadding(0, statusBarHeight, 0, 0);
        }

        selectToggle = findView(R.id.tb_toggle);
        if (selectToggle != null) {
            // The toolbar toggle acts like back without the FAB step. It leaves selection mode
            // when the first item is in it, and otherwise finishes the host activity.
            selectToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<PrivateMedia> list = adapter.getItems();
                    if (AppUtils2.isNotEmpty(list)) {
                        if (list.get(0).getModel() == 1) {
                            exitSelectionMode();
                        } else {
                            getHostActivity().finish();
                        }
                    } else {
                        getHostActivity().finish();
                    }
                }
            });
        }
        selectAllButton = findView(R.id.tb_all);
        selectionBar = findView(R.id.selection_bar);
        setTitle(this.dirName);
    }

    // endregion
}
