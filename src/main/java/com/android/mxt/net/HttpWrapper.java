/*
 * Builds the shared OkHttpClient on first use through double-checked locking and reuses it for
 * blocking file downloads. getInstance only gives access to the one instance method,
 * getInputStream, because the client accessor is static. The download writes the response body to
 * disk in chunks on whatever thread calls it.
 */
package com.android.mxt.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds the one OkHttp client of the app (NetUtil sends through it, NetControl cancels on it) and
 * downloads files with it.
 */
public final class HttpWrapper {

    /**
     * Both fields are volatile so that a thread passing the unlocked null check never sees a
     * reference to an object that is not fully built.
     */
    private static volatile HttpWrapper instance;

    private static volatile OkHttpClient okHttpClient;

    private HttpWrapper() {
    }

    public static HttpWrapper getInstance() {
        // The outer check skips the lock once the object exists. The inner check, made under the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (HttpWrapper.class) {
                if (instance == null) {
                    instance = new HttpWrapper();
                }
            }
        }
        return instance;
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (HttpWrapper.class) {
                if (okHttpClient == null) {
                    // A 15 s connect timeout and 30 s read and write timeouts apply to every call,
                    // including NetUtil's requests and the downloads here.
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Downloads url into dir/fileName on the calling thread and returns that file. A non-2xx
     * answer throws and leaves no file behind.
     */
    public File getInputStream(String url, String fileName, String dir) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // The try-with-resources closes the response on return and on every throw, which releases
        // the connection.
        try (Response response = getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            File dirFile = new File(dir);
            // exists() is tested first because mkdirs() returns false for a directory that is
            // already there.
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = new File(dirFile, fileName);
            // FileOutputStream truncates an existing file of the same name, so a repeated download
            // replaces it.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // read() returns -1 at end of stream and may fill less than the buffer, so only
                // len bytes are written each pass.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file;
        }
    }
}
