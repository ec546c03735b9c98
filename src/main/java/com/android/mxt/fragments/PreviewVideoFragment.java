/*
 * Plays one stored video, found by its row id, and can store images captured from it. initData2
 * loads the row on an io thread and extracts the file when its extension is not mp4. On the main
 * thread it then sets up the player with the resulting path and a listener for captured images.
 * saveThumbnail packs a captured image and inserts it, with a compressed thumbnail, under a folder
 * named by a string resource, creating that folder row when needed. Back presses go to the player
 * first, onPause releases all videos and onDestroy posts a CLEAR_CACHE event.
 */
package com.android.mxt.fragments;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import app.model.message.OttoEnumMessage;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.MediaUtils;
import app.util.MediaZipHelper;

import app.video.ClickAction;
import app.video.OnMxtClickListener;

import com.android.mxt.App;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.R;
import com.view.video.MxtVideoControl;
import com.view.video.MxtVideoPlayer;

import database.DbManager;

import java.io.File;

import rx.Observable;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class PreviewVideoFragment extends TransitionFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * param1 is the row id, matched against _id in initData2; param2 is stored as extraInt.
     */
    public static PreviewVideoFragment newInstance(String param1, int param2) {
        PreviewVideoFragment fragment = new PreviewVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the row id from the arguments, not a file path.
     */
    public String sourcePath;
    public int extraInt;
    public MxtVideoControl videoControl;

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_preview_video;
    }

    @Override
    public void initViews() {
        videoControl = (MxtVideoControl) findView(R.id.video_player);
        videoControl.setSaveButtonVisible(false);
        // Enabled from the start, so it takes every back press while this fragment is active.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the player's backPress returns true the press ends there; otherwise the
                // host activity closes.
                if(MxtVideoPlayer.backPress()){
                    return;
                }
                getHostActivity().finish();
            }
        };
        // Registered with this fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sourcePath = getArguments().getString(ARG_PARAM1);
            extraInt = getArguments().getInt(ARG_PARAM2);
        }
    }

    public OnBackPressedCallback backCallback;

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing every player on pause stops playback when the screen leaves the foreground.
        MxtVideoPlayer.releaseAllVideos();
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2() {
        setTitle("");
        showLoading();
        // The 0 only starts the stream; the lambda ignores it.
        Observable.just(0).map(aVoid -> {
            try {
                PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                // Detaching first makes the query load an instance of its own, not the one that
                // the folder screen's list holds.
                dao.detachAll();
                // No match gives null, and the next line's NullPointerException is caught, so the
                // subscriber receives null and sets nothing up.
                PrivateMedia media = dao.queryBuilder().where(PrivateMediaDao.Properties._id.eq(sourcePath)).unique();
                String ext = FileUtils.getFileExtension(new File(media.getF_file_path()));
                // Non-mp4 entries are stored packed and must be extracted before playback
                if(!ext.equals("mp4")){
                    File out = MediaZipHelper.getInstance().extractFile("video", media.getF_file_path(), media.getF_file_name());
                    // Only the in-memory entity gets the extracted path; nothing is written back
                    // to the row.
                    media.setF_file_path(out.getAbsolutePath());
                }
                // Detaching again drops this modified entity from the session cache, so later
                // queries read the stored path.
                dao.detachAll();
                return media;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(media -> {
            hideLoading();
            // Set up only when the load succeeded; on null the loading view closes and nothing
            // plays.
            if(media != null){
                videoControl.setUp(media.getF_file_path(), "");
                videoControl.setOnMxtClickListener(new OnMxtClickListener() {
                    @Override
                    public void onSaveImage(String path) {
                        // Each image path the player reports is stored through saveThumbnail.
                        saveThumbnail(path);
                    }

                    @Override
                    public void onClick(String path, ClickAction action) {

                    }
                });
            }
        }, this::showError);
    }

    private void showError(Throwable e) {
        showToast(e.getMessage());
    }

    public final void saveThumbnail(String path) {
        showLoading();
        // Same steps as the public image screen's save, minus the download, since the path is
        // already a local file.
        Observable.just(path).map(file -> {
            try {
                PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                MediaZipHelper helper = MediaZipHelper.getInstance();
                File imgFile = new File(file);
                MediaZipHelper.Result<String> result = helper.zipMedia("img", imgFile);
                if(result.isSuccess()){
                    // Folder name from a string resource, so it follows the device language at the
                    // time of saving.
                    String dirName = AppUtils.getString(R.string.video_save_thumbnail);
                    // The folder itself is stored as an entry without a file path
                    PrivateMedia privateMedia1 = dao.queryBuilder().where(
                            PrivateMediaDao.Properties.F_dir_name.eq(dirName),
                            PrivateMediaDao.Properties.F_file_path.isNull()
                    ).unique();
                    // The folder row is created only when none exists; unique() throws if two rows
                    // match, and the catch turns that into a failed save.
                    if(privateMedia1 == null){
                        privateMedia1 = new PrivateMedia();
                        privateMedia1.setF_dir_name(dirName);
                        privateMedia1.setF_file_type(0);
                        privateMedia1.setF_file_path(null);
                        dao.insert(privateMedia1);
                    }
                    // Thumbnail from the captured file itself, while the row's path is the packed
                    // copy from the result.
                    byte[] thumbnail = MediaUtils.compressFile(imgFile.getAbsolutePath());
                    PrivateMedia privateMedia2 = new PrivateMedia();
                    privateMedia2.setF_dir_name(dirName);
                    privateMedia2.setF_file_name(imgFile.getName());
                    privateMedia2.setF_file_path(result.getOrThrow());
                    privateMedia2.setThumbnail(thumbnail);
                    privateMedia2.setF_file_type(0);
                    privateMedia2.setF_add_time(DateUtils.getCurrentDateTime());
                    dao.insert(privateMedia2);
                    // Clears the session cache so later queries, such as a folder list, load the
                    // new rows fresh.
                    dao.detachAll();
                    return true;
                }
                return false;
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aBoolean -> {
            hideLoading();
            if(aBoolean){
                showToast(AppUtils.getString(2131690240));
            } else {
                showToast(AppUtils.getString(2131690241));
            }
        }, e -> {
            // The map step catches every Exception, so only other Throwables reach this branch.
            showToast(e.getMessage());
        });
    }
}
