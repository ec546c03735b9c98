/*
 * Builds the share screen from three actions: a QR code for the app's share link, a button that
 * copies the installed package file and sends it to a share sheet, and a button that saves a
 * snapshot of part of the screen to the gallery and shares its URI. initData2 sends a version
 * request. When an UpdateCheckResponse arrives, loadQrCode builds the bitmap on an io thread and
 * shows it on the main thread. Each background job is wrapped in showLoading and hideLoading. The
 * screenshot path also swaps the visibility of contentView2 and loadingView4, and restores them on
 * success or error.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.net.api.UpdateCheckResponse;
import app.net.api.VersionRequest;
import app.util.AppUtils;
import app.util.AppUtils2;
import core.shared.app.util.QrCodeUtils;
import app.util.ScreenUtils;
import app.util.ShareUtils;
import app.util.StorageHelper;
import app.util.LicenseChecker;

import app.device.OaidUtils;
import com.bumptech.glide.Glide;

import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.SysVersion;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.net.BaseResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class ShareFragment extends TransitionFragment {

    /**
     * Bundle keys under which newInstance stores the two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String param1;
    public String param2;

    /**
     * Set in initViews. The screenshot button hides contentView2 and shows loadingView4, and
     * shareImageUri or showContentOnError swap them back.
     */
    public View loadingView4, contentView2;

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already be
     * laid out with nonzero width and height, as createBitmap requires. At four bytes per pixel, a
     * 1080x600 view gives a bitmap of about 2.6 MB.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);
        //把view中的内容绘制在画布上
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Picks the URL to encode in three steps: first the share URL from the server response, then
     * the last URL saved under R_DESC_URL, then the built-in default. Any non-empty URL reaching
     * the else branch is stored, so later runs can fall back to it.
     */
    private Bitmap buildQrBitmap(SysVersion sysVersion){
        String url = "https://share.example/s/app";
        // When sysVersion is null or getShareUrl throws, url keeps the non-empty default, so the
        // else branch saves the default under R_DESC_URL. The stored value is read back only when
        // the server returns an empty URL.
        try {
            if (sysVersion != null){
                url = sysVersion.getShareUrl();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(url)){
            url = (String)StorageHelper.get("R_DESC_URL", "");
            if (TextUtils.isEmpty(url)){
                url = "https://share.example/s/app";
            }
        }else {
            //save
           StorageHelper.put("R_DESC_URL", url);
        }
        // The QR side is 80% of the screen's short side, so a 1080 px short side gives 864 px. The
        // launcher icon bitmap is passed as the logo.
        int width = (int)(ScreenUtils.getScreenShortSide() * 0.8f);
        Bitmap logoBitmap = ((BitmapDrawable)context.getDrawable(R.mipmap.ic_launcher)).getBitmap();
        return QrCodeUtils.createQrCode(url, width, logoBitmap);
    }

    /**
     * Runs on the main thread. Glide loads the in-memory bitmap into iv2 and ends the loading
     * state first.
     */
    private void showQrImage(Bitmap bmp){
        hideLoading();
        ImageView imageView = (ImageView) findView(R.id.iv2);
        Glide.with(context).load(bmp).into(imageView);
    }

    /**
     * Only ends the loading state, so the QR image view is left as it was.
     */
    private void onQrError(Throwable throwable){
        hideLoading();
    }

    /**
     * buildQrBitmap does storage and encoding work, so it runs on an io thread. Both the bitmap
     * and any error are delivered on the main thread.
     */
    public final void loadQrCode(SysVersion sysVersion){
       Observable.just(sysVersion).map(sysVersion1 -> {
           return buildQrBitmap(sysVersion1);
       }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
               .subscribe(this::showQrImage, this::onQrError);
    }

    /**
     * Copies the installed package file, at the path AppUtils.getSourceDir returns, to
     * share/mxt.apk under the app's external files dir, replacing any earlier copy. The copy is
     * then passed to ShareUtils.shareFile on the main thread.
     */
    public final void shareApk() {
        showLoading();
        Observable.just("").map(new Func1<Object, File>() {
            @Override
            public File call(Object o) {
                // An IOException is logged and turned into a null result, which the subscriber
                // reports with the share-failed toast.
                try {
                    String sourceDir = AppUtils.getSourceDir(context);
                    File dir = AppUtils2.getContext().getExternalFilesDir("share");
                    File ret = new File(dir, "mxt.apk");
                    try (InputStream inputStream = new FileInputStream(sourceDir);
                         OutputStream outputStream = new FileOutputStream(ret)) {
                        // Copies in 1 KB chunks until read returns -1 at end of file. A 2,500-byte
                        // file takes three reads of 1024, 1024 and 452 bytes.
                        byte[] b = new byte[1024];
                        int len;
                        while ((len = inputStream.read(b)) > 0) {
                            outputStream.write(b, 0, len);
                        }
                    }
                    return ret;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        hideLoading();
                        if (file != null) {
                            ShareUtils.shareFile(getHostActivity(), file);
                        } else {
                            showToast(getResources().getString(R.string.str_share_failed));
                        }
                    }
                });
    }



    /**
     * The parameter is ignored and only lets this method serve as the map function. Captures the
     * view that findView returns for the numeric id and inserts it into the media store, returning
     * the new image's URI string.
     */
    private String saveBitmapToGallery(Object obj){
        Bitmap bmp = captureView(findView(2131231362));
        String result = MediaStore.Images.Media.insertImage(AppUtils2.getContext().getContentResolver(),
                bmp, "title", null);
        return result;
    }

    private void shareImageUri(String result) {
        hideLoading();
        contentView2.setVisibility(View.VISIBLE);
        loadingView4.setVisibility(View.INVISIBLE);
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(result));

        startActivity(Intent.createChooser(share, "Share bitmap via..."));
    }

    private void showContentOnError(Throwable throwable) {
        hideLoading();
        contentView2.setVisibility(View.VISIBLE);
        loadingView4.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts from a null item because the map function ignores its input. Capture and insert run
     * on an io thread, and sharing or error handling runs on the main thread.
     */
    public final void shareScreenshot() {
        showLoading();
       Observable.just(null).map(this::saveBitmapToGallery).subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(this::shareImageUri, this::showContentOnError);
    }

    public ShareFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive re-creation. onCreate copies
     * them into param1 and param2.
     */
    public static ShareFragment newInstance(String param1, String param2) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.SHARE_APP.getDetail());
        contentView2 = findView(R.id.content_panel);
        loadingView4 = findView(R.id.loading_view2);
        View btnApk = findView(R.id.btn_share_apk);
        btnApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApk();
            }
        });
        View btnImg = findView(R.id.btn_share_img);
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the content and shows the loading view before the capture starts. Both are
                // restored in shareImageUri or showContentOnError.
                contentView2.setVisibility(View.INVISIBLE);
                loadingView4.setVisibility(View.VISIBLE);
                shareScreenshot();
            }
        });
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        // Only update-check responses lead to the QR code; other responses are ignored here.
        if (response instanceof UpdateCheckResponse){
            UpdateCheckResponse response1 = (UpdateCheckResponse)response;
            loadQrCode(response1.getData());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2() {
        // The request body always carries the device's OAID hash. The license order id is added
        // only when the first value of the VIP check is true.
        HashMap<String, Object> map = new HashMap<>();
        map.put("oaidHash", OaidUtils.getOaidHash(AppUtils2.getContext()));
        boolean vip = (Boolean) LicenseChecker.checkVipStatus().first;
        if (vip){
            map.put("orderId", LicenseChecker.getLicense().getOrderId());
        }
        sendRequest(new VersionRequest(map), UpdateCheckResponse.class);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fragment_share;
    }
}
