/*
 * Lists PDF files found under external storage. loadPdfs shows a loading indicator, runs a suffix
 * scan of the storage root on an IO thread, then hands the files to PdfConvertAdapter on the main
 * thread. initData runs the first scan, and clicks reported by the RecyclerView run it again.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.mxt.R;
import com.android.mxt.adapter.PdfConvertAdapter;
import com.android.mxt.base.TransitionFragment;
import app.util.FileUtils;
import com.android.mxt.views.RecyclerViewSupport;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PdfConvertFragment extends TransitionFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the latest scan result; each scan replaces its data instead of adding to it.
     */
    public PdfConvertAdapter pdfAdapter;

    public PdfConvertFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int type = getArguments().getInt(ARG_PARAM1);
            String str = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgmt_pdf_convert;
    }

    @Override
    public void initView() {
        RecyclerViewSupport rcv = findView(R.id.recyclerView);
        rcv.setLayoutManager(new LinearLayoutManager(context));
        rcv.setEmptyView(findView(R.id.empty_view));
        rcv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Clicks reported by RecyclerViewSupport rescan the whole storage root, not only the
        // clicked entry.
        rcv.setOnclickListener(new RecyclerViewSupport.OnViewClickListener() {
            @Override
            public void onClick(View view) {
                loadPdfs();
            }
        });
        pdfAdapter = new PdfConvertAdapter(context);
        pdfAdapter.setListener(new PdfConvertAdapter.Listener() {
        });
        rcv.setAdapter(pdfAdapter);
    }

    @Override
    public void initData() {
        // The first list comes from the same scan of external storage for ".pdf" files, off the
        // main thread.
        loadPdfs();
    }

    public final void loadPdfs() {
        // The loader shown here is dismissed in both the result and the error handler.
        showLoading();

        Observable.just((Object) null)
                .map(o -> {
                    List<File> files = null;
                    try {
                        // Lists files under the external storage root whose names end in ".pdf";
                        // any exception is printed and leaves files null.
                        files = FileUtils.listFilesWithSuffix(Environment.getExternalStorageDirectory().getPath(), ".pdf");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed scan therefore reaches the result handler as null, not the error
                    // handler.
                    return files;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    dismissLoading();
                    // Passed on unchanged, so the adapter may receive null after a failed scan.
                    pdfAdapter.setData(files);
                }, throwable -> {
                    // Only the loader is dismissed on error, and the adapter keeps its previous
                    // list.
                    dismissLoading();
                });
    }
}
