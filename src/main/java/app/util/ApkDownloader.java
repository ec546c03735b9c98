/*
 * Downloads an APK over HTTP on an RxJava IO thread into the app's external "apk" files directory
 * and reports start, progress, speed, success, error and finish to one listener. startDownload
 * builds a (url, destination) pair, and downloadFile streams the body to disk while posting
 * progress and error messages to the Handler. notifyResult and notifyError then receive the
 * outcome on the main thread. The listener, url and subscription are shared instance state on a
 * lazily created singleton: download() sets the listener and url before starting, and downloadFile
 * polls the subscription after each chunk so that cancel and retryLater can stop it. openFile
 * hands a finished file to the system as a view intent so it can be installed.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;

/**
 * APK 下载器（RxJava版）
 */
public class ApkDownloader {
    /**
     * Double-checked lazy singleton; volatile makes sure other threads see a fully constructed
     * instance once the reference is non-null.
     */
    public static volatile ApkDownloader sInstance;
    public Context context;
    public DownloadListener2 listener;
    /**
     * Last URL given to download(), which retryDownload replays; while it is still empty, a retry
     * does nothing.
     */
    public String url = "";
    /**
     * Subscription of the most recent download; downloadFile reads it from the IO thread to notice
     * cancellation.
     */
    public Subscription subscription;

    /**
     * onProgress, onSpeed and onError arrive through the Handler, and onSuccess, onFinish and Rx
     * errors arrive through observeOn(mainThread).
     */
    public interface DownloadListener2 {
        void onStart();

        void onProgress(int progress);

        void onSpeed(String speed);

        void onSuccess(String saveFilePath);

        void onFinish();

        void onError(String error);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both creating one.
     */
    public static ApkDownloader getInstance() {
        //开启同步加锁
        if (sInstance == null) {
            synchronized (ApkDownloader.class) {
                if (sInstance == null) {
                    sInstance = new ApkDownloader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 下载文件
     *
     * @param sDownloadSpec 存储下载文件需要的基本参数
     * @return 返回下载文件后的存储路径
     */
    private String downloadFile(Pair<String, String> sDownloadSpec) {
        // A new client with 120 s timeouts is built for each call; the method returns the saved
        // path, or null on an HTTP failure, cancellation or exception.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder()
                .url(sDownloadSpec.first)
                .tag(sDownloadSpec.first)
                .get();
        try {
            byte[] buf = new byte[4096];
            long current = 0;
            int length;
            long startTime = System.currentTimeMillis();

            try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status is reported as error text such as "HTTP 404", and the null
                // return then makes notifyResult call onFinish as well.
                handler.obtainMessage(1002, "HTTP " + response.code()).sendToTarget();
                return null;
            }
            ResponseBody body = response.body();

            // contentLength is -1 when the server sends no length, and in that case progress stays
            // at 0 below.
            long fileSize = body.contentLength();
            File saveFile = new File(sDownloadSpec.second);
            try (InputStream is = body.byteStream();
                 FileOutputStream fos = new FileOutputStream(saveFile)) {
            while ((length = is.read(buf)) != -1) {
                fos.write(buf, 0, length);
                current += length;
                // 计算下载本次下载数据所花时间
                long currTime = System.currentTimeMillis();
                long diffTime = currTime - startTime;
                // The long multiplication avoids int overflow; for example, 2,500,000 of
                // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                int progress = fileSize > 0 ? (int) (current * 100 / fileSize) : 0;
                // Average speed since the start in KB/s: bytes per millisecond times 1000, divided
                // by 1024; for example, 512,000 bytes after 2,000 ms gives 250.0KB/s.
                float rxSpeed = ((float) current / (float) diffTime * 1000 / 1024);
                String speedStr = rxSpeed + "KB/s";

                // One progress message is posted per chunk read, and each chunk holds up to 4096
                // bytes.
                handler.obtainMessage(1001, new ProgressInfo(progress, speedStr)).sendToTarget();

                // Cancellation is checked only after a chunk has been written, so cancel() takes
                // effect at the next read.
                if (subscription.isUnsubscribed()) {
                    return null;
                }
            }
            fos.flush();
            return sDownloadSpec.second;
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Caught exceptions are posted as onError, and the method still returns null, so the
            // listener also gets onFinish through notifyResult.
            handler.obtainMessage(1002, e.getMessage()).sendToTarget();
        }
        return null;
    }

    /**
     * A Handler with no arguments binds to the Looper of the thread that creates this instance;
     * what 1001 carries is a ProgressInfo and what 1002 carries is an error String.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: {
                    ProgressInfo obj = (ProgressInfo) msg.obj;
                    if (listener != null) {
                        int progress = obj.getProgress();
                        String message = obj.getMessage();
                        listener.onProgress(progress);
                        listener.onSpeed(message);
                    }
                    break;
                }
                case 1002: {
                    if (listener != null) {
                        String obj = (String) msg.obj;
                        listener.onError(obj);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Inner class that carries one progress message's percentage and formatted speed from the IO
     * thread to the Handler.
     */
    public class ProgressInfo {
        public int progress;
        public String message;

        public ProgressInfo(int progress, String message) {
            this.progress = progress;
            this.message = message;
        }

        public int getProgress() {
            return progress;
        }

        public String getMessage() {
            return message;
        }
    }


    /**
     * A non-null path leads to onSuccess only, and a null result (failure or cancellation) leads
     * to onFinish only.
     */
    private void notifyResult(String result) {
        if (result != null && listener != null) {
            listener.onSuccess(result);
        } else {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Receives only errors that escape the Rx chain, since downloadFile catches its own
     * exceptions.
     */
    private void notifyError(Throwable error) {
        if (listener != null) {
            listener.onError(error.getMessage());
        }
    }

    private void retryDownload() {
        if (!TextUtils.isEmpty(url)) {
            startDownload(url);
        }
    }

    /**
     * onFinish is reported at once, without waiting for the IO thread to reach its next
     * cancellation check.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Each call writes to a new file, mxt_<current millis>.apk, and overwrites the subscription
     * field, so cancel affects only the most recent download.
     */
    public final void startDownload(String url) {
        if (listener != null) {
            listener.onStart();
        }
        String dir = AppUtils2.getContext().getExternalFilesDir("apk").getPath() + File.separator;
        String dst = dir + "mxt_" + System.currentTimeMillis() + ".apk";
        // map runs downloadFile on the IO scheduler, and the resulting path or null is delivered
        // on the main thread.
        subscription = Observable.just(new Pair<>(url, dst))
                .map(sDownloadSpec -> downloadFile(sDownloadSpec))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::notifyResult, this::notifyError);
    }

    /**
     * The listener and url are stored before startDownload so that the first onStart reaches this
     * listener and retries can reuse the URL.
     */
    public ApkDownloader download(String durl, DownloadListener2 lsr) {
        this.listener = lsr;
        this.url = durl;
        startDownload(durl);
        return this;
    }

    /**
     * Takes the text after the last dot, lower-cased; for example, "App.APK" gives "apk". A name
     * with no dot gives lastIndexOf -1, so the whole name is looked up.
     */
    public String getMimeType(File file) {
        String fName = file.getName();
        int dot = fName.lastIndexOf(".");
        //获取后缀名
        String end = fName.substring(dot + 1, fName.length()).toLowerCase();
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

    /*
     *通过反射的方式获取当前应用的context
     */
    public final Context fetchContext() {
        // Returns a cached context if one is set; otherwise it reflectively asks ActivityThread
        // for the current Application without storing it, and returns null if reflection fails.
        if (context != null) {
            return context;
        }
        try {
            final Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            final Method method = activityThreadClass.getMethod("currentActivityThread");
            final Object o = method.invoke(activityThreadClass);
            final Method method2 = o.getClass().getMethod("getApplication");
            return (Context) method2.invoke(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Caches the first context that fetchContext resolves, so the reflection runs only until it
     * succeeds.
     */
    public Context getContext() {
        if (context == null) {
            context = fetchContext();
        }
        return context;
    }


    //跳转到安装界面
    public void openFile(Context context, File file) {
        // Does nothing when the context or file is null, or when the file does not exist.
        if (context != null && file != null && file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            if (Build.VERSION.SDK_INT >= 24) {
                String packageName = context.getPackageName();
                Uri uri = FileProvider.getUriForFile(context, packageName + ".provider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, getMimeType(file));
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
            }
            // NEW_TASK is needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A missing handler activity throws ActivityNotFoundException, a RuntimeException,
                // which is caught here.
                context.startActivity(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the current download and replays the stored URL 1200 ms later on the Handler's thread;
     * the replay calls onStart again.
     */
    public void retryLater() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        handler.postDelayed(() -> retryDownload(), 1200);
    }

}
