/*
 * Builds a selectable, padded TextView inside a ScrollView in code, with no layout file. It reads
 * the file on an RxJava io thread and sets the text on the main thread. The path comes from the
 * intent's data uri, and the title is the file name.
 */
package com.android.mxt.act;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.mxt.R;
import com.android.mxt.utils.ToastUtils;
import com.android.txt.bean.TxtMsg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows a text file. Opened by FileUtils.createOpenFileIntent with this class's name as the action
 * and a file:// uri as data. A missing file reports FileNoExist, an unreadable one InitError, and
 * the screen closes.
 */
public class TxtActivity extends AppCompatActivity {
    public TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        textView = new TextView(this);
        // 16 dp converted to pixels: at density 2.0 this is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        scrollView.addView(textView);
        setContentView(scrollView);

        Uri uri = getIntent().getData();
        File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
        if (file == null || !file.isFile()) {
            onError(TxtMsg.FileNoExist);
            return;
        }
        setTitle(file.getName());
        // subscribeOn moves the file read in map to the io scheduler. observeOn brings setText and
        // the error handler back to the main thread, where views must be touched.
        Observable.just(file)
                .map(this::readText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textView::setText, error -> onError(TxtMsg.InitError));
    }

    private String readText(File file) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline, so the text always ends with one. readLine strips \r\n
                // endings, so they become \n.
                text.append(line).append('\n');
            }
        } catch (Exception e) {
            // Wrapping the checked exception lets the method run inside map. Rx then delivers it
            // to the error handler, which reports InitError.
            throw new RuntimeException(e);
        }
        return text.toString();
    }

    private void onError(TxtMsg msg) {
        ToastUtils.INSTANCE.show(getString(msg == TxtMsg.FileNoExist ? R.string.viewer_file_not_exist : R.string.viewer_init_error));
        finish();
    }
}
