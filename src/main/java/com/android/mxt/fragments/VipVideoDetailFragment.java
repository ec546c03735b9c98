/*
 * Shows one folder's private videos as a three-column grid and lets the user add videos from a
 * picker or the camera, or select some to delete or back up to the media store. initViews wires
 * the views in a fixed order, and initData2 then loads rows from the database on an io thread into
 * the adapter. An import runs from a launcher result to importVideos, which maps the Uri list on
 * an io thread through VipVideoDetailCallback and then reloads the grid. Selection state is not a
 * separate flag: each PrivateMedia carries model (1 while selecting) and check (1 when chosen),
 * and the back handler, cancel button and long-press read the first item's model to tell whether
 * selection mode is on. The inner adapter binds cells, counts checked items and keeps the
 * select-all button in step with that count.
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
import android.util.Pair;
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

import app.ui.callback.VipVideoDetailCallback;
import database.DbManager;
import app.model.message.OttoEnumMessage;
import app.util.AppUtils2;
import app.util.FileUriUtils;
import app.util.FileUtils;
import app.util.MediaFileCopier;
import app.util.MediaUtils;
import app.util.MediaZipHelper;
import app.util.ScreenUtils;
import ui.dialog.AlertDialogBuilder;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频文件夹详情页
 */
public class VipVideoDetailFragment extends TransitionFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the first argument. It is the filter in the grid query, it is stamped on each
     * imported row, and it is the title outside selection mode.
     */
    public String dirName;
    public String secondParam;

    public RecyclerViewSupport recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public PrivateMediaAdapter adapter;
    /**
     * 选中全部
     */
    public View selectAllButton;
    /**
     * 选中操作面板
     */
    public View selectionBar;
    /**
     * 取消按钮
     */
    public View cancelButton;

    /* FAB 菜单 */
    public FloatingActionsMenu actionsMenu;
    public FloatingActionButton captureButton;
    public FloatingActionButton importButton;
    public OnBackPressedCallback backCallback;

    /**
     * Both launchers are registered in registerLaunchers during initViews, and AndroidX requires
     * that before the fragment is started, so they must not be launched earlier.
     */
    public ActivityResultLauncher<Intent> pickLauncher;
    public ActivityResultLauncher<Intent> captureLauncher;
    /**
     * Kept in a field because the camera writes to this Uri and returns no data with the result,
     * so onCaptureResult reads the target from here.
     */
    public Uri captureUri;

    public VipVideoDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle so that they survive recreation; onCreate reads
     * them back into dirName and secondParam.
     */
    public static VipVideoDetailFragment newInstance(String param1, String param2) {
        VipVideoDetailFragment fragment = new VipVideoDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData2() {
        // Also reached from the pull-to-refresh listener, so a swipe reloads through the same
        // query.
        refreshVideos();
    }

    @Override
    public void initViews() {
        // The order matters: setupTopBar assigns cancelButton, selectAllButton and selectionBar,
        // which the selection-mode methods use, and the launchers exist before any button can
        // launch them. setupRecycler creates the adapter that the back handler, onDestroy and the
        // load callback touch.
        setupTopBar();
        registerLaunchers();
        setupFab();
        setupRefresh();
        setupRecycler();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId2() {
        return 2131427574;
    }

    @Override
    public <T extends BaseResponse> void onResponse(T response) {
    }

    @Override
    public void onClick(View v) {
        // Any tap on a FAB item first collapses the open menu.
        if (actionsMenu.isExpanded()) {
            actionsMenu.toggle();
        }
        switch (v.getId()) {
            case R.id.action_capture:
                // When CAMERA is not yet granted, launchCamera runs only from onGranted after the
                // user allows it.
                if (hasPermissions(permissions)) {
                    launchCamera();
                } else {
                    requestPermissionsWithCallback(permissions, new PermissionListener() {
                        @Override
                        public void onGranted(String[] grantedPermissions) {
                            launchCamera();
                        }
                    });
                }
                break;
            case R.id.action_import:
                requestPickPermission();
                break;
            default:
                break;
        }
    }

    /**
     * The permission set checked before a camera capture; as a field initializer it is set at
     * construction, before onClick can run.
     */
    public String[] permissions = {Manifest.permission.CAMERA};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dirName = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's list as the fragment goes away.
        adapter.setItems(null);
    }

    public final void setupFab() {
        actionsMenu = (FloatingActionsMenu) findView(R.id.actions_menu);
        captureButton = (FloatingActionButton) findView(R.id.action_capture);
        importButton = (FloatingActionButton) findView(R.id.action_import);
        captureButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        // Enabled from the start, so every back press comes here instead of the default handling;
        // addCallback with this fragment as owner removes it when the fragment's lifecycle ends.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    public final void setupRecycler() {
        recyclerView = (RecyclerViewSupport) findView(R.id.recycler_view);
        recyclerView.setEmptyView(findView(R.id.empty_layout));
        // Three cells per row; RecyclerViewSupport shows the empty view when there are no items.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        TextView empty = (TextView) findView(R.id.empty_layout);
        empty.setText(AppUtils2.getString(2131690422));
        recyclerView.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
            }
        });
        // When the grid turns empty, selection mode is left so the selection bar and count title
        // do not stay over an empty grid.
        recyclerView.setOnEmptyStateListener(new RecyclerViewSupport.OnEmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                if (isEmpty) {
                    exitSelectionMode();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // The detector only reacts to single taps that land on no child and collapses the
            // menu. onInterceptTouchEvent returns false, so item clicks and scrolling still get
            // every touch.
            public GestureDetectorCompat gestureDetector = new GestureDetectorCompat(
                    context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (child == null) {
                                // 点击空白区域
                                collapseMenu();
                            }
                            return false;
                        }
                    }
            );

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
        adapter = new PrivateMediaAdapter(context, 2131427614);
        recyclerView.setAdapter(adapter);
    }

    public final void registerLaunchers() {
        // There are two launchers so that each result reaches its own handler: picker results go
        // to onPickResult and camera results to onCaptureResult.
        pickLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onPickResult);
        captureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onCaptureResult);
    }

    public final void setupRefresh() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(2131034197);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe spinner at once; refreshVideos shows its own loading indicator
                // instead.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                initData2();
            }
        });
    }

    public final void refreshVideos() {
        showLoading();
        // Observable.just(null) only starts the chain. The query in map runs on an io thread and
        // selects rows whose dir name equals dirName, whose file path is not null and whose file
        // type is 1, the type saveVideosResult writes, newest add time first. The list or the
        // error is then handled on the main thread.
        Observable.just(null)
                .map(ignore -> {
                    return DbManager.getInstance().getDaoSession().getPrivateMediaDao()
                            .queryBuilder()
                            .where(PrivateMediaDao.Properties.F_dir_name.eq(dirName),
                                    PrivateMediaDao.Properties.F_file_path.isNotNull(),
                                    PrivateMediaDao.Properties.F_file_type.eq(1))
                            .orderDesc(PrivateMediaDao.Properties.F_add_time)
                            .list();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> onVideosLoaded(list),
                        e -> showLoadError(e)
                );
    }

    private void onVideosLoaded(List<PrivateMedia> videoList) {
        hideLoading();
        // Replaces the whole adapter list with the query result.
        adapter.setItems(videoList);
    }

    private void showLoadError(Throwable e) {
        showToast(e.getMessage());
    }

    public final void launchFilePicker() {
        // GET_CONTENT with a video MIME type and EXTRA_ALLOW_MULTIPLE lets the picker return one
        // video or many.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        pickLauncher.launch(intent);
    }

    private void onPickResult(ActivityResult result) {
        // A result that is not OK, or that comes back without data, gets the toast at the end
        // instead of an import.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            List<Uri> uriList = new ArrayList<>();
            Intent data = result.getData();
            // A multiple choice arrives as ClipData with one Uri per item, and a single choice
            // arrives through getData. For example, three videos chosen give a ClipData count of 3
            // and so three Uris.
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    uriList.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uriList.add(data.getData());
            }
            // When neither form held a Uri, a toast is shown and nothing is imported.
            if (AppUtils2.isNotEmpty(uriList)) {
                importVideos(uriList);
            } else {
                showToast(AppUtils2.getString(2131690409));
            }
        } else {
            showToast(AppUtils2.getString(2131690410));
        }
    }

    private void onCaptureResult(ActivityResult result) {
        // On OK the recording sits at captureUri and is imported as a one-element list; a cancel
        // and any other result code get different toasts.
        if (result.getResultCode() == Activity.RESULT_OK) {
            List<Uri> uriList = new ArrayList<>();
            uriList.add(captureUri);
            importVideos(uriList);
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            showToast(AppUtils2.getString(2131690415));
        } else {
            showToast(AppUtils2.getString(2131690416));
        }
    }

    public final void importVideos(List<Uri> uris) {
        // A progress message is shown while VipVideoDetailCallback, built around this fragment,
        // maps the Uri list on an io thread; onVideosSaved or showSaveError then runs on the main
        // thread.
        showProgressWithMessage(AppUtils2.getString(2131690408));
        Observable.just(uris)
                .map(new VipVideoDetailCallback(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ignore -> onVideosSaved(ignore),
                        e -> showSaveError(e)
                );
    }

    private void onVideosSaved(Object ignore) {
        hideLoading();
        // Posts CLEAR_CACHE on the app event bus, then re-queries so that the new rows appear in
        // the grid.
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
        refreshVideos();
    }

    private void showSaveError(Throwable e) {
        showToast(e.getMessage());
    }

    public final void enterSelectionMode() {
        // Switches the title, marks the cancel button as selected, shows select-all and the action
        // bar, and hides the FAB menu so that no import can start while selecting.
        setTitle(AppUtils2.getString(2131690417));
        cancelButton.setSelected(true);
        selectAllButton.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.VISIBLE);
        actionsMenu.setVisibility(View.GONE);

        // Select-all acts on the button's own selected state. Unselected, it checks every item in
        // model 1; selected, it unchecks them. The title then shows the count from
        // countCheckedAndSync, which also re-syncs the button. For example, with four items in
        // model 1 and the button unselected, all four are checked and the title reads prefix, 4,
        // suffix.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PrivateMedia> items = adapter.getItems();
                if (!AppUtils2.isNotEmpty(items)) return;
                if (!v.isSelected()) {
                    for (PrivateMedia item : items) {
                        if (item.getModel() == 1) {
                            item.setCheck(1);
                        }
                    }
                    selectAllButton.setSelected(true);
                } else {
                    for (PrivateMedia item : items) {
                        if (item.getModel() == 1) {
                            item.setCheck(0);
                        }
                    }
                    selectAllButton.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                String selected = AppUtils2.getString(2131690418);
                String item = AppUtils2.getString(2131690419);
                setTitle(selected + adapter.countCheckedAndSync() + item);
            }
        });
        findView(R.id.tv_action_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        findView(R.id.tv_action_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupDialog();
            }
        });

        // Brings select-all in line with the current checks; after a long-press on a one-item
        // grid, the single check equals the item count and the button becomes selected.
        adapter.countCheckedAndSync();
    }

    public final void launchCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Returns without doing anything when no activity on the device handles video capture.
            if (intent.resolveActivity(AppUtils2.getContext().getPackageManager()) == null) {
                return;
            }
            // The target file is named by the current time in milliseconds plus .mp4 in the app's
            // external "cache" files directory. FileProvider turns it into a content Uri under the
            // package name plus ".provider", which must match a declared provider that covers this
            // directory.
            File cacheDir = context.getExternalFilesDir("cache");
            File videoFile = new File(cacheDir, System.currentTimeMillis() + ".mp4");
            captureUri = FileProvider.getUriForFile(
                    AppUtils2.getContext(),
                    AppUtils2.getContext().getPackageName() + ".provider",
                    videoFile
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // MediaStore counts the duration limit in seconds, so 10000 allows 10000 seconds; a
            // quality of 1 requests high quality, where 0 would request low.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10000);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            captureLauncher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void collapseMenu() {
        // Toggles only when the menu is expanded, since toggle would otherwise open it.
        if (actionsMenu.isExpanded()) {
            actionsMenu.toggle();
        }
    }

    public final void handleBackPress() {
        // The back press works in steps: an open menu closes first. Otherwise, if the first item's
        // model is 1, selection mode ends. In every other case, an empty grid included, the host
        // activity finishes.
        if (actionsMenu.isExpanded()) {
            actionsMenu.toggle();
        } else {
            List<PrivateMedia> items = adapter.getItems();
            if (AppUtils2.isNotEmpty(items)) {
                PrivateMedia first = items.get(0);
                if (first.getModel() == 1) {
                    exitSelectionMode();
                } else {
                    getHostActivity().finish();
                }
            } else {
                getHostActivity().finish();
            }
        }
    }

    /* ===== AlertDialog ===== */

    /**
     * 下载集合中选中的视频到相册目录
     */
    public final void showBackupDialog() {
        // When AppUtils2.isNotEmpty rejects the checked list, a toast is shown and no dialog
        // opens.
        if (!AppUtils2.isNotEmpty(adapter.getCheckedItems())) {
            showToast(AppUtils2.getString(2131690411));
            return;
        }
        new AlertDialogBuilder(context).build()
                .setTitle(AppUtils2.getString(2131690403))
                .setMessage(AppUtils2.getString(2131690400))
                .setNegativeButton(AppUtils2.getString(2131690402), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        Observable.just(null)
                                .map(ignore -> {
                                    try {
                                        // extractFile restores each checked item's stored file
                                        // into a temporary file. If that is a regular file, it is
                                        // copied to the media store under "mxt_backup", and the
                                        // temporary copy is deleted only when the copy reports
                                        // success. The stored archive and the database row are not
                                        // touched.
                                        for (PrivateMedia item : adapter.getCheckedItems()) {
                                            // 获取对应的本地文件
                                            File tempFile = MediaZipHelper.getInstance().extractFile(
                                                    "video",
                                                    item.getF_file_path(),
                                                    item.getF_file_name());
                                            if (tempFile.exists() && tempFile.isFile()) {
                                                // 备份成功后删除该文件
                                                boolean copied = MediaFileCopier.copyToMediaStore(
                                                        context,
                                                        tempFile,
                                                        "mxt_backup");
                                                if (copied) {
                                                    FileUtils.deleteFile(tempFile);
                                                }
                                            }
                                        }
                                        return Boolean.TRUE;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return Boolean.FALSE;
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    hideLoading();
                                    // TRUE ends selection mode with a success toast. FALSE keeps
                                    // the selection, so the same items can be tried again.
                                    if (result) {
                                        exitSelectionMode();
                                        showToast(AppUtils2.getString(2131690412));
                                    } else {
                                        showToast(AppUtils2.getString(2131690413));
                                    }
                                });
                    }
                })
                .setPositiveButton(AppUtils2.getString(2131690401), null)
                .show();
    }

    public final void showDeleteDialog() {
        if (!AppUtils2.isNotEmpty(adapter.getCheckedItems())) {
            showToast(AppUtils2.getString(2131690411));
            return;
        }
        new AlertDialogBuilder(context).build()
                .setTitle(AppUtils2.getString(2131690407))
                .setMessage(AppUtils2.getString(2131690404))
                .setNegativeButton(AppUtils2.getString(2131690406), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        Observable.just(null)
                                .map(ignore -> {
                                    // Each checked item loses its stored file and its database
                                    // row, in that order. The adapter entries are removed on the
                                    // main thread below. The returned list is non-null whenever
                                    // there were items, and a non-null result is what closes
                                    // selection mode.
                                    List<PrivateMedia> selected = adapter.getCheckedItems();
                                    PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                                    for (PrivateMedia item : selected) {
                                        // This is the stored archive path that saveVideosResult
                                        // wrote into F_file_path.
                                        FileUtils.deleteFile(new File(item.getF_file_path()));
                                        dao.delete(item);
                                    }
                                    return selected;
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    hideLoading();
                                    if (result != null) {
                                        // The grid is redrawn also when no items remain.
                                        adapter.getItems().removeAll(result);
                                        adapter.notifyDataSetChanged();
                                        exitSelectionMode();
                                    } else {
                                        // A null result means there was no list to act on, and a
                                        // failure toast is shown.
                                        showToast(AppUtils2.getString(2131690414));
                                    }
                                });
                    }
                })
                .setPositiveButton(AppUtils2.getString(2131690405), null)
                .show();
    }

    public final void exitSelectionMode() {
        // Turns the screen back to normal mode. Select-all becomes INVISIBLE, so it keeps its
        // space in the toolbar, while the selection bar becomes GONE.
        setTitle(dirName);
        cancelButton.setSelected(false);
        selectAllButton.setVisibility(View.INVISIBLE);
        selectionBar.setVisibility(View.GONE);
        actionsMenu.setVisibility(View.VISIBLE);
        List<PrivateMedia> items = adapter.getItems();
        if (AppUtils2.isNotEmpty(items)) {
            // Every item's model and check are reset to 0, so the back handler and the cancel
            // button read selection mode as off.
            for (PrivateMedia item : items) {
                item.setModel(0);
                item.setCheck(0);
            }
            adapter.notifyDataSetChanged();
        }
        selectAllButton.setSelected(false);
    }

    public void setupTopBar() {
        View topBar = findView(R.id.tool_bar_layout);
        if (topBar != null) {
            // Pads the toolbar down by the status-bar height. On N and later in multi-window mode,
            // the padding is zero instead.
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
            // Makes the same choice as handleBackPress, but without the step that collapses the
            // menu.
            cancelButton = findView(R.id.cancel);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<PrivateMedia> items = adapter.getItems();
                        if (AppUtils2.isNotEmpty(items)) {
                            PrivateMedia first = items.get(0);
                            if (first.getModel() == 1) {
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
            // These two fields, like cancelButton, are assigned only when tool_bar_layout is
            // found.
            selectAllButton = findView(R.id.select_all);
            selectionBar = findView(R.id.layout_action_main);
            setTitle(dirName);
        }
    }

    /**
     * 校验 READ_EXTERNAL_STORAGE 权限后启动文件选择器
     */
    public final void requestPickPermission() {
        // The picker opens at once when READ_EXTERNAL_STORAGE is granted, and otherwise only after
        // a grant.
        String[] readPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(readPermissions)) {
            launchFilePicker();
        } else {
            requestPermissionsWithCallback(readPermissions, new PermissionListener() {
                @Override
                public void onGranted(String[] grantedPermissions) {
                    launchFilePicker();
                }
            });
        }
    }

    /**
     * For each Uri, resolves a file path and zips the file under "video" with MediaZipHelper. A
     * failed zip is skipped. An exception ends the whole loop, and rows inserted before it remain.
     * Returns null in every case.
     */
    public Object saveVideosResult(List<Uri> imageList) {

        // 将视频保存到本地
        try {
            PrivateMediaDao privateMediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
            MediaZipHelper zipHelper = MediaZipHelper.getInstance();
            for (Uri videoUri : imageList) {
                // 获取视频的真实路径
                String videoPath = FileUriUtils.getFilePath(context, videoUri);
                File videoFile = new File(videoPath);
                MediaZipHelper.Result<String> zipResult =
                        zipHelper.zipMedia("video", videoFile);
                if (zipResult.isSuccess()) {
                    // The pair, when present, gives the thumbnail bytes as first and the duration
                    // text as second, as the casts below require.
                    Pair pair = MediaUtils.extractVideoFrame(videoPath);
                    String zipFilePath = zipResult.getOrThrow();
                    PrivateMedia privateMedia = new PrivateMedia();
                    privateMedia.setF_dir_name(dirName);
                    privateMedia.setF_file_name(videoFile.getName());
                    privateMedia.setF_file_path(zipFilePath);
                    if (pair != null) {
                        privateMedia.setThumbnail((byte[]) pair.first);
                        privateMedia.setVideo_time((String) pair.second);
                    }
                    // Type 1 is what refreshVideos filters on; the row holds the original file
                    // name and the zip path.
                    privateMedia.setF_file_type(1);
                    privateMediaDao.insert(privateMedia);
                }
            }
            // detachAll clears greenDAO's cached entities, so later queries build fresh objects
            // for the new rows.
            privateMediaDao.detachAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ========== inner class ==========

    public class PrivateMediaAdapter extends BaseRecyclerViewAdapter<PrivateMedia> {

        public PrivateMediaAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            PrivateMedia privateMedia = getItems().get(position);
            // Stores the current position on the item so that a tap can redraw just this cell with
            // notifyItemChanged; it is refreshed on every bind.
            privateMedia.setPosition(position);
            // The thumbnail bytes are loaded with disk caching off and the memory cache skipped,
            // so each bind decodes the stored bytes again.
            ImageView thumb = (ImageView) holder.getView(R.id.iv_img);
            ((RequestBuilder) ((RequestBuilder) Glide.with(VipVideoDetailFragment.this.context).load(privateMedia.getThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true)).into(thumb);
            TextView video_time = (TextView) holder.getView(R.id.video_time);
            video_time.setText(privateMedia.getVideo_time());
            View checkbox_background = holder.getView(R.id.checkbox_background);
            // The checkbox background shows only for items in model 1, and the check image follows
            // the check flag.
            if (privateMedia.getModel() == 1) {
                checkbox_background.setVisibility(View.VISIBLE);
            } else {
                checkbox_background.setVisibility(View.GONE);
            }
            ImageView checkImg = (ImageView) holder.getView(R.id.iv_shadow);
            if (privateMedia.getCheck() == 1) {
                checkImg.setImageResource(2131492898);
            } else {
                checkImg.setImageResource(2131493018);
            }
            // 长按：进入选中模式
            holder.itemView.setTag(privateMedia);
            // A long press flips the model of every item and clears the check on those turned to
            // 0. The first item's new model then decides: at 1, the pressed item is checked and
            // selection mode starts; at 0, selection mode ends. For example, a long press on the
            // second of three cells in normal mode puts all three in model 1 with only the second
            // checked.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PrivateMedia item = (PrivateMedia) v.getTag();
                    List<PrivateMedia> list = getItems();
                    for (PrivateMedia media : list) {
                        media.setModel(media.getModel() == 0 ? 1 : 0);
                        if (media.getModel() == 0) {
                            media.setCheck(0);
                        }
                    }
                    PrivateMedia first = list.get(0);
                    if (first.getModel() == 1) {
                        item.setCheck(1);
                        enterSelectionMode();
                    } else {
                        exitSelectionMode();
                    }
                    notifyDataSetChanged();
                    return true;
                }
            });
            // 点击：切换选中状态
            holder.itemView.setTag(privateMedia);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the check, redraws one cell and updates the
                    // title count. For example, with 2 of 5 checked, a tap on an unchecked cell
                    // makes the count 3.
                    PrivateMedia item = (PrivateMedia) v.getTag();
                    if (item.getModel() == 1) {
                        item.setCheck(item.getCheck() != 0 ? 0 : 1);
                        notifyItemChanged(item.getPosition());
                        String selected = AppUtils2.getString(2131690418);
                        String itemText = AppUtils2.getString(2131690419);
                        setTitle(selected + countCheckedAndSync() + itemText);
                    } else {
                        // 预览视频
                        try {
                            String sourceUrl = item.getF_file_path();
                            // Paths starting with "http" open the public preview with the URL, a
                            // cache file holding the thumbnail, and "1". Any other path opens the
                            // local preview with the row id as text and the stored position.
                            if (sourceUrl.startsWith("http")) {
                                byte[] bytes = item.getThumbnail();
                                File thumbFile = FileUtils.saveImageToCache(VipVideoDetailFragment.this.context, bytes);
                                Intent intent = new Intent(VipVideoDetailFragment.this.context, ToolsActivity.class);
                                intent.putExtra("OPEN_TYPE", ToolsEnum.PREVIEW_VIDEO_PUBLIC.getType());
                                intent.putExtra("OPEN_DATA", sourceUrl);
                                intent.putExtra("OPEN_DATA_2", thumbFile.getAbsolutePath());
                                intent.putExtra("OPEN_DATA_3", "1");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(VipVideoDetailFragment.this.context, ToolsActivity.class);
                                intent.putExtra("OPEN_TYPE", ToolsEnum.PREVIEW_VIDEO.getType());
                                intent.putExtra("OPEN_DATA", "" + item.get_id());
                                intent.putExtra("OPEN_DATA_2", item.getPosition());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Any failure while opening a preview is logged and nothing opens.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Counts items whose check is 1, skipping null entries, and selects select-all only when
         * that count equals getItemCount. For example, 6 checked of 6 selects it and 5 of 6 clears
         * it. When the list is rejected, it returns 0 and leaves the button as it was.
         */
        public final int countCheckedAndSync() {
            List<PrivateMedia> items = getItems();
            if (!AppUtils2.isNotEmpty(items)) {
                return 0;
            }
            int checkedCount = 0;
            for (PrivateMedia item : items) {
                if (item != null && item.getCheck() == 1) {
                    checkedCount++;
                }
            }
            if (checkedCount == getItemCount()) {
                selectAllButton.setSelected(true);
            } else {
                selectAllButton.setSelected(false);
            }
            return checkedCount;
        }

        /**
         * Returns null when the list is rejected, and otherwise a new list, possibly empty, of the
         * checked items in grid order; the delete path removes exactly these objects from the
         * adapter list.
         */
        public final List<PrivateMedia> getCheckedItems() {
            List<PrivateMedia> items = getItems();
            if (!AppUtils2.isNotEmpty(items)) {
                return null;
            }
            List<PrivateMedia> checkedItems = new ArrayList<>();
            for (PrivateMedia item : items) {
                if (item != null && item.getCheck() == 1) {
                    checkedItems.add(item);
                }
            }
            return checkedItems;
        }
    }
}
