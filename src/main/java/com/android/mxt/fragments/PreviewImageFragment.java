/*
 * Shows the images of one private-media folder as horizontally swiped pages. onCreate reads the
 * folder name and start index from the arguments. initData2 then queries that folder's entries on
 * an io thread, newest first, and showMedia hands them to the adapter and jumps to the start page.
 * Each page selection extracts that entry's packed file, stores its bytes in the entry's thumbnail
 * field and rebinds the page, so full images are read only for pages the user visits. Tapping an
 * image toggles the overlay, and onDestroy clears the list and posts a CLEAR_CACHE event.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.util.FileUtils;
import app.util.MediaZipHelper;

import com.android.mxt.App;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.PrivateMedia;
import com.android.mxt.db.tables.PrivateMediaDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import app.model.message.OttoEnumMessage;
import com.bumptech.glide.load.DecodeFormat;
import com.android.mxt.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import database.DbManager;

import java.io.File;
import java.util.List;

import rx.Observable;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class PreviewImageFragment extends TransitionFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * param1 becomes dirName and param2 becomes startIndex when onCreate reads the arguments back.
     */
    public static PreviewImageFragment newInstance(String param1, int param2) {
        PreviewImageFragment fragment = new PreviewImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public String dirName;
    /**
     * Page shown first once the list arrives, counted in the newest-first order of the query; with
     * no arguments it stays 0.
     */
    public int startIndex;

    /**
     * Told the index of the page that became current.
     */
    public interface PageCallback {
        void updatePosition(int position);
    }

    public ViewPager2 pager;
    public View overlay;
    public PreviewImageAdapter adapter;
    @Override
    public int getLayoutId2() {
        return R.layout.fragment_preview_image;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        overlay = findView(R.id.vg_overlay);
        pager = (ViewPager2) findView(R.id.pager);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        adapter = new PreviewImageAdapter(context, R.layout.list_item_image);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Runs on the main thread, so the title changes at once while the image bytes load
                // in the background.
                PrivateMedia item = adapter.getItems().get(position);
                setTitle(item.getF_add_time());
                showLoading();
                // 加载数据
                Observable.just(position).map(index -> {
                    PrivateMedia media = adapter.getItems().get(index);
                    File out = MediaZipHelper.getInstance().extractFile("img", media.getF_file_path(), media.getF_file_name());
                    // The full file bytes replace the stored thumbnail in the list entry itself,
                    // and bindItem hands those bytes to Glide; they stay in memory with the entry.
                    media.setThumbnail(FileUtils.readFileBytes(out));
                    return index;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(index -> {
                            hideLoading();
                            // Rebinding only this position makes bindItem load the new bytes
                            // without refreshing other pages.
                            adapter.notifyItemChanged(index);
                        }, e -> {
                            // On failure the page keeps the bytes it already had and the exception
                            // message is shown.
                            hideLoading();
                            showToast(e.getMessage());
                        });
            }
        });
    }

    /**
     * Read before it is flipped: true sets the overlay VISIBLE and false sets it INVISIBLE, so the
     * first accepted tap, with the flag still false, hides the overlay.
     */
    public boolean overlayVisible = false;
    public long lastToggleTime = 0;
    public final void toggleOverlay(){
        long current = System.currentTimeMillis();
        // Ignore taps that come within 300 ms of the previous one
        if(current - lastToggleTime < 300){
            return;
        }
        // Only accepted taps move this mark. Taps at 1000, 1200 and 1350 ms toggle at 1000, drop
        // 1200 (200 ms later) and toggle at 1350 (350 ms after 1000). The initial 0 lets the first
        // tap through.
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

        if (getArguments() != null) {
            dirName = getArguments().getString(ARG_PARAM1);
            startIndex = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.setItems(null);
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2() {
        // The three conditions are combined with AND: the folder row itself has a null file path
        // and is left out, and type 0 is the type that the image-saving code in this package
        // writes. Database errors reach showError.
        Observable.just((Void) null).map(aVoid -> {
            PrivateMediaDao dao = DbManager.getInstance().getDaoSession().getPrivateMediaDao();
            List<PrivateMedia> list = dao.queryBuilder().where(
                    PrivateMediaDao.Properties.F_dir_name.eq(dirName),
                    PrivateMediaDao.Properties.F_file_path.isNotNull(),
                    PrivateMediaDao.Properties.F_file_type.eq(0)
            ).orderDesc(PrivateMediaDao.Properties.F_add_time)
                    .list();
            // Detaching clears the session's cached entities, so the bytes written into these
            // entries later are not handed to other queries of this session.
            dao.detachAll();
            return list;
        } ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::showMedia, this::showError);
    }

    private void showMedia(List<PrivateMedia> list) {
        adapter.setItems(list);
        // Must follow setItems so the target page exists; false jumps straight there without a
        // scroll animation.
        pager.setCurrentItem(startIndex, false);
    }

    private void showError(Throwable e) {
        showToast(e.getMessage());
    }

    /**
     * An inner, non-static class, so each bound page can call the enclosing fragment's
     * toggleOverlay.
     */
    public class PreviewImageAdapter extends BaseRecyclerViewAdapter<PrivateMedia> {
        public PreviewImageAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            PrivateMedia item = getItems().get(position);
            PhotoView imageView = (PhotoView) holder.getView(R.id.image);
            // Integer.MIN_VALUE is Glide's original-size marker, so only the target width is set,
            // to 1080. RGB_565 stores two bytes per pixel instead of four, so a 1080 × 1920 bitmap
            // takes about 4.1 MB rather than 8.3 MB. dontAnimate skips the fade when the extracted
            // bytes replace the earlier ones.
            RequestOptions requestOptions = new RequestOptions()
                    .override(1080, Integer.MIN_VALUE)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .dontAnimate();
            // Before the page's extraction finishes, this loads the bytes the entry was read with
            // from the database; after the rebind it loads the full image.
            Glide.with(context)
                    .load(item.getThumbnail())
                    .apply(requestOptions)
                    .into(imageView);
            // The listener goes on PhotoView's attacher, which handles the view's touches for zoom
            // and pan.
            imageView.getAttacher().setOnClickListener(view -> {
                toggleOverlay();
            });
        }
    }
}
