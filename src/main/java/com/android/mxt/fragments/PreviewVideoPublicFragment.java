/*
 * Plays one video in an MxtVideoControl and saves media into the private-media database.
 * newInstance packs the URL, title and save flag into arguments, onCreate copies them into fields,
 * and initData2 uses them to set up the player and its save button. A save from the control calls
 * saveImage, which zips the file and inserts database rows on an io thread, then reports on the
 * main thread through onImageSaved or onImageSaveError. Back presses go to the player first;
 * pausing resets playback and destroying posts a cache-clear event.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.activity.OnBackPressedCallback;

import app.model.message.OttoEnumMessage;
import app.util.AppUtils2;
import app.util.DateUtils;
import app.util.MediaUtils;
import app.util.MediaZipHelper;
import app.video.ClickAction;
import app.video.OnMxtClickListener;
import com.video.player.VideoInfo;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.view.video.MxtVideoControl;
import com.view.video.MxtVideoPlayer;

import database.DbManager;

import java.io.File;

import rx.Observable;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 预览视频公共页
 */
public class PreviewVideoPublicFragment extends TransitionFragment{
    /**
     * Created enabled, so it takes every back press while it is registered.
     */
    public OnBackPressedCallback backCallback;
    public String videoUrl;
    public String videoTitle;
    /**
     * Only the exact string "1" hides the save button; null, empty or any other value shows it.
     */
    public String saveFlag;

    public MxtVideoControl videoControl;

    public PreviewVideoPublicFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the video URL, param2 the title and param3 the save flag; the keys must match the
     * ones onCreate reads.
     */
    public static PreviewVideoPublicFragment newInstance(String param1, String param2, String param3) {
        PreviewVideoPublicFragment fragment = new PreviewVideoPublicFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoUrl = getArguments().getString("param1");
            videoTitle = getArguments().getString("param2");
            saveFlag = getArguments().getString("param3");
        }
    }

    @Override
    public void initViews() {
        // 注册返回键回调
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the player reports that it handled the press, nothing else happens;
                // otherwise the host activity is finished rather than popping this fragment.
                if (MxtVideoPlayer.backPress()) {
                    return;
                }
                getHostActivity().finish();
            }
        };

        // Passing this fragment as lifecycle owner makes the dispatcher enable the callback only
        // while the fragment is started and remove it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public void onDestroy() {
        // The cache-clear event is posted after the fragment has been torn down, with an empty
        // payload.
        super.onDestroy();
        // 通知清理缓存
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoControl stays null until initData2 looks it up, so the check covers a pause that
        // comes first.
        if (null != videoControl) {
            videoControl.reset();
        }
    }

    @Override
    public void initData2() {
        videoControl = findView(R.id.mxt_videoControl);

        // Example: saveFlag "1" hides the button, while "0", "" or null all end in one of the two
        // branches that show it.
        if (!TextUtils.isEmpty(saveFlag)) {
            if (saveFlag.equals("1")) {
                videoControl.setSaveButtonVisible(false);
            } else {
                videoControl.setSaveButtonVisible(true);
            }
        } else {
            videoControl.setSaveButtonVisible(true);
        }

        // Setup happens after the button visibility is set, using the URL and title read in
        // onCreate.
        videoControl.setUp(videoUrl, videoTitle);
        videoControl.setOnMxtClickListener(new OnMxtClickListener() {
            @Override
            public void onSaveImage(String base64) {
                saveImage(base64);
            }

            // Clicks with a path and action are ignored here; only the save event is handled.
            @Override
            public void onClick(String path, ClickAction action) {

            }
        });
    }

    /**
     * 保存图片
     */
    public final void saveImage(String base64) {
        // Each outcome of the chain below calls hideLoading, in onImageSaved or onImageSaveError.
        showLoading();
        // The lambda reports true when the row was saved and false when zipMedia failed. It
        // also reports false when anything throws.
        Observable.just(base64).map(b -> {
            try {
                // 获取操作类
                PrivateMediaDao mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                // 获取到压缩工具实例
                MediaZipHelper zipHelper = MediaZipHelper.getInstance();
                // 操作文件
                File file = new File(b);
                // The string argument is used as a file path, and the file is zipped under the
                // "img" category; on failure the code skips to the final return false.
                MediaZipHelper.Result<String> result = zipHelper.zipMedia("img", file);
                if (result.isSuccess()) {
                    String dirName = AppUtils2.getString(R.string.app_gallery);
                    // Checks for the directory's placeholder row, which has this directory name
                    // and a null file path, so it is created only once. If more than one such row
                    // exists, greenDAO's unique() throws and the catch reports false.
                    if (mediaDao.queryBuilder().where(
                            PrivateMediaDao.Properties.F_dir_name.eq(dirName),
                            PrivateMediaDao.Properties.F_file_path.isNull()
                    ).unique() == null) {

                        PrivateMedia defaultMedia = new PrivateMedia();
                        defaultMedia.setF_dir_name(dirName);
                        defaultMedia.setF_file_type(0);
                        defaultMedia.setF_file_path(null);
                        mediaDao.insert(defaultMedia);
                    }
                    // 获取图片的预览缩略图
                    byte[] bytes = MediaUtils.readFileBytes(file.getAbsolutePath());
                    // The new row stores the zipped path from the result, while the thumbnail is
                    // the raw bytes of the original file; file type 0 marks an image.
                    PrivateMedia media = new PrivateMedia();
                    media.setF_dir_name(dirName);
                    media.setF_file_name(file.getName());
                    media.setF_file_path(result.getOrThrow());
                    media.setThumbnail(bytes);
                    media.setF_file_type(0);
                    media.setF_add_time(DateUtils.getCurrentDateTime());
                    // After the insert, detachAll clears the DAO's cached entities so that later
                    // queries load rows from the database again.
                    mediaDao.insert(media);
                    // 添加完删除缓存
                    mediaDao.detachAll();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reached only when zipMedia reports no success.
            return false;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onImageSaved, this::onImageSaveError);

    }

    /**
     * Runs on the main thread with the flag from the map step; both false cases show the same
     * failure toast.
     */
    private void onImageSaved(Boolean result) {
        hideLoading();
        if (result) {
            showToast(AppUtils2.getString(R.string.text_save_success));
        } else {
            showToast(AppUtils2.getString(R.string.text_save_failed));
        }
    }

    /**
     * Only errors raised outside the try block reach this handler, because the lambda turns its
     * own exceptions into false.
     */
    private void onImageSaveError(Throwable throwable) {
        hideLoading();
        showToast(AppUtils2.getString(R.string.text_save_failed));
    }

    /**
     * 保存视频
     */
    public final void saveVideo(String base64, VideoInfo videoInfo) {
        showLoading();
        // A Pair carries both arguments into the single-value map step; the string gives the file
        // and its name, and videoInfo gives the stored path.
        Observable.just(new Pair<>(base64, videoInfo)).map(p -> {
            try {
                // 获取操作类
                PrivateMediaDao mediaDao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
                // 操作文件
                File file = new File(p.first);
                // 获取视频的预览缩略图
                byte[] bytes = MediaUtils.extractVideoFrame(file.getAbsolutePath()).first;
                // Unlike saveImage, this makes no directory placeholder row and calls no
                // detachAll; type 1 marks a video and the duration is stored as an empty string.
                VideoInfo info = p.second;
                PrivateMedia media = new PrivateMedia();
                media.setF_dir_name(AppUtils2.getString(R.string.app_recently));
                media.setF_file_name(file.getName());
                media.setF_file_path(info.getPath());
                media.setThumbnail(bytes);
                media.setVideo_time("");
                media.setF_file_type(1);
                mediaDao.insert(media);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVideoSaved, this::onVideoSaveError);

    }

    private void onVideoSaved(Boolean result) {
        hideLoading();
        if (result) {
            showToast(AppUtils2.getString(R.string.text_save_video_success));
        } else {
            showToast(AppUtils2.getString(R.string.text_save_video_failed));
        }
    }

    /**
     * Shows the throwable's message as the toast text.
     */
    private void onVideoSaveError(Throwable throwable) {
        showToast(throwable.getMessage());
    }

    @Override
    public int getLayoutId2() {
        // Layout that must contain R.id.mxt_videoControl for initData2 to find the player.
        return R.layout.fragment_video_public_preview;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onResponse(T response) {

    }
}
