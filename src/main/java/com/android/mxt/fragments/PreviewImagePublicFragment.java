/*
 * Shows a single image from a local path or an http address and lets the user copy it into private
 * storage. onCreate reads the source and an extra string from the arguments. initViews loads the
 * image with Glide and wires the overlay tap and the save button. startSave works on an io thread:
 * it downloads http sources into the app's external cache folder or uses the path as a file, then
 * packs it with MediaZipHelper. It makes sure the photo folder row exists and inserts an image
 * row, and the main thread then reports success or failure.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtils;
import app.util.DateUtils;
import app.util.MediaUtils;
import app.util.MediaZipHelper;

import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.net.HttpWrapper;
import com.bumptech.glide.load.DecodeFormat;
import com.android.mxt.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import database.DbManager;

import java.io.File;

import rx.Observable;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class PreviewImagePublicFragment extends TransitionFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static PreviewImagePublicFragment newInstance(String param1, String param2) {
        PreviewImagePublicFragment fragment = new PreviewImagePublicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Either a URL or a local file path; a leading "http" decides which, and that prefix also
     * matches https.
     */
    public String sourcePath;
    public String extra;
    public View overlay;
    @Override
    public int getLayoutId2() {
        return R.layout.fragment_preview_image_public;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(AppUtils.getString(R.string.home_preview));
        overlay = findView(2131231535);
        PhotoView imageView = (PhotoView) findView(R.id.image);
        // Same decoding as the folder pager: target width 1080 with original height, two bytes per
        // pixel, no fade.
        RequestOptions requestOptions = new RequestOptions()
                .override(1080, Integer.MIN_VALUE)
                .format(DecodeFormat.PREFER_RGB_565)
                .dontAnimate();
        Glide.with(context)
                .load(sourcePath)
                .apply(requestOptions)
                .into(imageView);
        // Set on PhotoView's attacher, which takes the view's touches; each tap goes through the
        // 300 ms debounce in toggleOverlay.
        imageView.getAttacher().setOnClickListener(view -> {
            toggleOverlay();
        });
        findView(R.id.btn_save).setOnClickListener(view -> {
            startSave();
        });
    }

    public final void startSave(){
        // Both subscriber branches below call hideLoading, so the indicator closes on success,
        // failure and error.
        showLoading();
        Observable.just((Void) null).map(aVoid -> {
            try {
                PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                MediaZipHelper helper = MediaZipHelper.getInstance();
                File file;
                if(sourcePath.startsWith("http")){
                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // NullPointerException that follows is caught below and reported as a failed
                    // save.
                    File cacheDir = AppUtils.getContext().getExternalFilesDir("cache");
                    // The millisecond timestamp gives each download its own file name in the cache
                    // folder.
                    String fileName = "image_" + System.currentTimeMillis() + ".png";
                    file = HttpWrapper.getInstance().getInputStream(sourcePath, fileName, cacheDir.getAbsolutePath());
                } else {
                    file = new File(sourcePath);
                }
                // When packing reports failure nothing is written to the database and the save
                // counts as failed.
                MediaZipHelper.Result<String> result = helper.zipMedia("img", file);
                if(result.isSuccess()){
                    // The folder name comes from a string resource, so the stored name follows the
                    // device language at the time of saving.
                    String dirName = AppUtils.getString(R.string.media_choose_phote);
                    // The folder itself is stored as an entry without a file path
                    PrivateMedia privateMedia1 = dao.queryBuilder().where(
                            PrivateMediaDao.Properties.F_dir_name.eq(dirName),
                            PrivateMediaDao.Properties.F_file_path.isNull()
                    ).unique();
                    // Creates the folder row only when none exists; greenDAO's unique() throws if
                    // two rows match, which lands in the catch and fails the save.
                    if(privateMedia1 == null){
                        privateMedia1 = new PrivateMedia();
                        privateMedia1.setF_dir_name(dirName);
                        privateMedia1.setF_file_type(0);
                        privateMedia1.setF_file_path(null);
                        dao.insert(privateMedia1);
                    }
                    // The thumbnail is taken from the unpacked source file, while the row's path
                    // points at the packed copy from the result.
                    byte[] thumbnail = MediaUtils.compressFile(file.getAbsolutePath());
                    PrivateMedia privateMedia2 = new PrivateMedia();
                    privateMedia2.setF_dir_name(dirName);
                    privateMedia2.setF_file_name(file.getName());
                    privateMedia2.setF_file_path(result.getOrThrow());
                    privateMedia2.setThumbnail(thumbnail);
                    privateMedia2.setF_file_type(0);
                    privateMedia2.setF_add_time(DateUtils.getCurrentDateTime());
                    dao.insert(privateMedia2);
                    // Clears the session cache so later queries load the new rows fresh.
                    dao.detachAll();
                    return true;
                }
                return false;
            } catch (Exception e){
                e.printStackTrace();
            }
            // Reached only when a step above threw; the exception is printed and reported as a failed save.
            return false;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aBoolean -> {
            hideLoading();
            if(aBoolean){
                showToast(AppUtils.getString(R.string.asset_save_success));
            } else {
                showToast(AppUtils.getString(R.string.asset_save_fail));
            }
        }, e -> {
            hideLoading();
            showToast(e.getMessage());
        });
    }

    /**
     * Read before it flips: true makes the overlay VISIBLE and false INVISIBLE, so the first
     * accepted tap hides it.
     */
    public boolean overlayVisible = false;
    public long lastToggleTime = 0;
    public final void toggleOverlay(){
        long current = System.currentTimeMillis();
        // Ignore taps that come within 300 ms of the previous one
        if(current - lastToggleTime < 300){
            return;
        }
        // Only accepted taps move the mark, so steady taps 250 ms apart toggle only on every
        // second tap.
        lastToggleTime = current;
        if(overlayVisible){
            overlay.setVisibility(View.VISIBLE);
        } else {
            overlay.setVisibility(View.INVISIBLE);
        }
        overlayVisible = !overlayVisible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments sourcePath stays null; startSave's startsWith then throws inside the
        // try and the save is reported as failed.
        if (getArguments() != null) {
            sourcePath = getArguments().getString(ARG_PARAM1);
            extra = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    @Override
    public void initListeners() {

    }

    /**
     * Nothing to load here, since initViews already requests the image.
     */
    @Override
    public void initData2() {

    }
}
