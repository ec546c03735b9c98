/*
 * Presents an app update prompt built from a SysVersion and drives one action button through a
 * small state machine kept in the button's tag. newInstance stores the version in a static field
 * that initData later reads, so every instance shows the version passed most recently. If a file
 * URL exists, the button starts in the download state; otherwise it starts in the open-link state.
 * Download first looks for a matching apk saved today and installs it; failing that, ApkDownloader
 * callbacks move the tag to pause, retry or install. A forced update makes the dialog
 * non-cancelable, starts that check at once and blocks the close button.
 */
package com.android.mxt.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.ActivityStack;
import app.util.ApkDownloader;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ScreenUtils;
import app.util.StorageHelper;
import app.util.ViewTextUtils;

import com.android.mxt.base.BaseDialogFragment;
import com.android.mxt.beans.SysVersion;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.DownloadProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VersionDialog extends BaseDialogFragment {
    public TextView titleView;
    public TextView remarkView;
    public TextView actionView;
    public DownloadProgress progressBar;

    /**
     * Static, so it is shared by every instance and is replaced on the next newInstance call.
     */
    public static SysVersion version;
    public File apkFile;
    /**
     * Tag values for actionView are -1 download, 0 pause, 1 retry, 2 install and 3 open link; the
     * click handler compares the tag against these to decide what to do.
     */
    public static int actionDownload = -1;
    public static int actionPause = 0;
    public static int actionRetry = 1;
    public static int actionInstall = 2;
    public static int actionOpenLink = 3;

    @Override
    public int getLayoutId() {
        return 2131427528;
    }

    public static VersionDialog newInstance(SysVersion version) {
        VersionDialog.version = version;
        return new VersionDialog();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        titleView = (TextView) findView(2131231879);
        remarkView = (TextView) findView(2131231878);
        // With no version, the title and remark views are looked up but nothing else is wired, so
        // the action and close buttons get no click handlers.
        if (version == null) {
            return;
        }
        titleView.setText(version.getVersionTitle());
        remarkView.setText(ViewTextUtils.toSpanned(version.getRemark()));
        progressBar = (DownloadProgress) findView(2131231365);
        progressBar.setMax(100);

        actionView = (TextView) findView(2131231170);
        // An empty file URL means there is nothing to download, so the button opens a web page
        // instead.
        if (TextUtils.isEmpty(version.getVerFileUrl())) {
            actionView.setText(AppUtils2.getString(2131689825));
            actionView.setTag(actionOpenLink);
        } else {
            actionView.setText(AppUtils2.getString(2131689824));
            actionView.setTag(actionDownload);
        }

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (version == null) {
                    return;
                }
                int action = (int) v.getTag();
                if (action == actionDownload) {
                    checkLocalApk();
                } else if (action == actionPause) {
                    ApkDownloader.getInstance().cancel();
                } else if (action == actionRetry) {
                    // The bar is reset first so that the retried download's progress starts from
                    // zero rather than from where the failed attempt stopped.
                    progressBar.setProgress(0);
                    ApkDownloader.getInstance().retryLater();
                } else if (action == actionInstall) {
                    ApkDownloader.getInstance().openFile(context, apkFile);
                } else if (action == actionOpenLink) {
                    // Prefers the version's share URL and falls back to the stored R_DESC_URL
                    // value, which defaults to an empty string when it is not set.
                    String link = version.getShareUrl();
                    String url = link;
                    if (TextUtils.isEmpty(url)) {
                        url = (String) StorageHelper.get("R_DESC_URL", "");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        findView(2131231151).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During a forced update the close button only shows a toast; otherwise it cancels
                // any running download before dismissing.
                if (version.getIfForceUpdate() == 1) {
                    ToastUtils.INSTANCE.show(AppUtils2.getString(2131689827));
                } else {
                    ApkDownloader.getInstance().cancel();
                    dismiss();
                }
            }
        });

        if (version.getIfForceUpdate() == 1) {
            setCancelable(false);
            checkLocalApk();
        }
    }

    /**
     * Keep-screen-on is added in onResume and cleared in onPause, so the display stays awake only
     * while the dialog is in the foreground, for example during a long download.
     */
    @Override
    public void onPause() {
        super.onPause();
        ScreenUtils.clearKeepScreenOn(ActivityStack.getActivity(context));
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.addKeepScreenOn(ActivityStack.getActivity(context));
    }

    // Looks for an already downloaded apk off the main thread, then installs it or starts the download
    public final void checkLocalApk() {
        // Any exception during the lookup is routed to downloadOrInstall(null), so a failed search
        // falls back to a fresh download.
        Observable.just(null).map(o -> findLocalApk(o)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> downloadOrInstall(file), throwable -> downloadOrInstall(null));
    }

    /**
     * Lists the apk files in the app's external "apk" directory and keeps those whose
     * last-modified date formats to today's date. It returns the first of these whose archive
     * version name equals verCodeName. A file downloaded yesterday is ignored even if its version
     * matches, and a file from today with another version is skipped; null means the apk must be
     * downloaded again.
     */
    private File findLocalApk(Object o) {
        List<File> fileList = FileUtils.listFilesWithSuffix(AppUtils2.getContext().getExternalFilesDir("apk").getAbsolutePath(), "apk");
        if (AppUtils2.isNotEmpty(fileList)) {
            List<File> todayFiles = new ArrayList<>();
            for (File file : fileList) {
                String formatDate = DateUtils.formatDate(file.lastModified());
                if (formatDate.equals(DateUtils.getCurrentDate())) {
                    todayFiles.add(file);
                }
            }
            if (AppUtils2.isNotEmpty(todayFiles)) {
                for (File file : todayFiles) {
                    String apkVersion = AppUtils.getArchiveVersion(context, file.getAbsolutePath());
                    if (version.getVerCodeName().equals(apkVersion)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null file, from either no match or an error, starts a download of verFileUrl; otherwise
     * the found apk is opened directly without using the network.
     */
    private void downloadOrInstall(File file) {
        if (file == null) {
            downloadApk(version.getVerFileUrl());
        } else {
            ApkDownloader.getInstance().openFile(context, file);
        }
    }

    public final void downloadApk(String url) {
        ApkDownloader.getInstance().download(url, new ApkDownloader.DownloadListener2() {
            @Override
            public void onStart() {
                actionView.setTag(actionPause);
                actionView.setText(AppUtils2.getString(2131689823));
            }

            @Override
            public void onSpeed(String speed) {

            }

            @Override
            public void onProgress(int progress) {
                progressBar.setProgress(progress);
            }

            // A path that is a regular file becomes apkFile, switches the button to install and
            // opens the file; any other path shows a failure toast. The dialog is dismissed in
            // both cases.
            @Override
            public void onSuccess(String path) {
                File file = new File(path);
                if (file.isFile()) {
                    apkFile = file;
                    actionView.setTag(actionInstall);
                    actionView.setText(AppUtils2.getString(2131689824));
                    ApkDownloader.getInstance().openFile(context, apkFile);
                } else {
                    ToastUtils.INSTANCE.show(AppUtils2.getString(2131689828));
                }
                dismiss();
            }

            // Both error and finish leave the button in the retry state.
            @Override
            public void onError(String error) {
                actionView.setTag(actionRetry);
                actionView.setText(AppUtils2.getString(2131689826));
            }

            @Override
            public void onFinish() {
                actionView.setTag(actionRetry);
                actionView.setText(AppUtils2.getString(2131689826));
            }
        });
    }
}
