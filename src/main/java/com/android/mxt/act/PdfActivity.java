package com.android.mxt.act;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.fragments.PdfPreviewFragment;
import com.android.mxt.utils.ToastUtils;

import java.io.File;

/**
 * Shows a PDF in PdfPreviewFragment, as ToolsActivity does for PDF_PREVIEW; the options button
 * opens its share / zip menu. Opened by FileUtils.createOpenFileIntent with this class's name as
 * the action and a file:// uri as data.
 */
public class PdfActivity extends TransitionActivity {
    public PdfPreviewFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tools);
    }

    @Override
    public void initData() {
        Uri uri = getIntent().getData();
        File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
        if (file == null || !file.isFile()) {
            ToastUtils.INSTANCE.show(getString(R.string.viewer_file_not_exist));
            finish();
            return;
        }
        replaceFragment(R.id.fl_fragment_container, fragment = PdfPreviewFragment.newInstance(file.getAbsolutePath(), ""));
        View optionsView = findViewById(R.id.iv_options);
        optionsView.setVisibility(View.VISIBLE);
        optionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showPdfOptions();
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }
}
