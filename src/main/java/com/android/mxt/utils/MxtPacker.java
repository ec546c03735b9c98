package com.android.mxt.utils;

import android.content.Context;

import app.util.ZipManager;

import com.android.mxt.db.tables.Mxt;

import java.io.File;
import java.util.List;

/**
 * Packs files into a password-protected package. ZipManager zips them with AES into
 * "zip/<dirName>.zip" and stores the Password and Mxt rows; its messages are passed on to the
 * PackCallback.
 */
public class MxtPacker {

    public static void pack(Context context, List<File> files, String dirName, String psw, final PackCallback callback) {
        ZipManager.zipFilesWithPassword(context, files, dirName, psw, new ZipManager.ZipListener() {
            @Override
            public void start() {
                callback.start();
            }

            @Override
            public void onSuccess() {
                // The package is reported through onZipped, which carries the stored record.
            }

            @Override
            public void onZipped(Mxt file) {
                if (file != null) {
                    callback.onSuccess(file);
                } else {
                    callback.onFail();
                }
            }

            @Override
            public void complete() {
                callback.complete();
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void error(String error) {
                callback.error(error);
            }

            @Override
            public void cancel() {
                callback.cancel();
            }
        });
    }

    /**
     * start, the result (onSuccess, onFail, error or cancel) and complete arrive on the main
     * thread; onProgress comes from the thread that polls the zip job.
     */
    public interface PackCallback {
        void start();

        void onSuccess(Mxt mxt);

        void onFail();

        void error(String text);

        void cancel();

        void onProgress(int progress);

        void complete();
    }
}
