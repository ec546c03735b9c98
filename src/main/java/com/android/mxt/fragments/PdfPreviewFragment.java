/*
 * Displays the PDF whose path arrives as the first argument and, on lazy load, opens a list dialog
 * to share the file, zip it with a password, or show its path and size. The zip route runs through
 * ZipFileDialog to unlockAndOpen, which hands the file and password to ZipManager. When the
 * archive is ready it is shared and its password is copied to the clipboard, while ZipManager's
 * callbacks drive the loading indicator and toasts.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.view.View;

import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;
import app.util.AppUtils2;
import app.util.ActivityStack;
import app.util.ClipboardUtils;
import app.util.FileSizeFormatter;
import app.util.ShareUtils;
import app.util.ZipManager;

import com.android.mxt.R;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.dialog.ZipFileDialog;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.utils.ToastUtils;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfPreviewFragment extends TransitionFragment {
    /**
     * Path from the "param1" argument. initData2 and showPdfOptions both build a File from it, so
     * it has to be set before either runs.
     */
    public String filePath;
    public String secondParam;

    public static PdfPreviewFragment newInstance(String param1, String param2) {
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.PDF_PREVIEW.getDetail());
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The options dialog opens as soon as the lazy load fires, on top of the viewer.
        showPdfOptions();
    }

    public final void showPdfOptions() {
        File file = new File(filePath);

        // The File travels as the dialog tag, and each item handler casts the tag back to File.
        new ListDialogBuilder(context)
                .build()
                .setTag(file)
                .setTitle(file.getName())
                .addItem(AppUtils2.getString(R.string.share_file), (position, tag) -> {
                    shareFile(position, tag);
                })
                .addItem(AppUtils2.getString(R.string.compress_file), new ListDialogBuilder.TextStyle("#ff0000"), (position, tag) -> {
                    compressFile(position, tag);
                })
                .addItem(AppUtils2.getString(R.string.view_info), (position, tag) -> {
                    showFileInfo(position, tag);
                })
                .show();
    }

    private void shareFile(int position, Object tag) {
        File file = (File) tag;

        // Sharing uses the TransitionActivity that ActivityStack resolves for this context.
        TransitionActivity activity = (TransitionActivity) ActivityStack.getActivity(context);
        ShareUtils.shareFile(activity, file);
    }

    private void compressFile(int position, Object tag) {
        File file = (File) tag;

        ZipFileDialog zipFileDialog = new ZipFileDialog(context);
        // The dialog returns the entered password together with the file, and both go to
        // unlockAndOpen.
        zipFileDialog.showInputDialog(file, new ZipFileDialog.InputCallback() {
            @Override
            public void onConfirm(String password, File file) {
                unlockAndOpen(file, password);
            }
        });
    }

    private void showFileInfo(int position, Object tag) {
        File file = (File) tag;
        String detail = AppUtils2.getContext().getResources().getString(R.string.title_file_info2);
        // The format string gets the absolute path and, on a new line, the size formatted by
        // FileSizeFormatter.
        String msg2 = String.format(detail, file.getAbsolutePath(), "\n" + FileSizeFormatter.formatSize(file.length()));
        // Back and outside touches cannot dismiss this dialog, so only the button closes it.
        new AlertDialogBuilder(context)
                .build()
                .setTitle(file.getName())
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage(msg2)
                .setNegativeButton(context.getResources().getString(R.string.i_konw), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    public final void unlockAndOpen(File file, String password) {
        // ZipManager reports through this listener: onProgress feeds the loading progress,
        // complete hides it, and cancel and error show toasts.
        ZipManager.encryptFileWithHashName(context, file, password, "", new ZipManager.ZipListener() {
            @Override
            public void start() {
                showLoading();
                cancelLoading();
            }

            @Override
            public void cancel() {
                ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.ex_file_cancel));
            }

            @Override
            public void onSuccess() {
                ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.ex_file_first_zip));
            }

            @Override
            public void onZipped(Mxt mxt) {
                // This context is cast directly to TransitionActivity, whereas shareFile looks the
                // activity up through ActivityStack.
                ShareUtils.shareFile((TransitionActivity) context, new File(mxt.getPath()));

                // The archive's password goes to the clipboard so the user can paste it after
                // sharing.
                ClipboardUtils.copyText(mxt.getPassword());
                ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.notice_file_zipped));
            }

            @Override
            public void error(String errMsg) {
                ToastUtils.INSTANCE.show(errMsg);
            }

            @Override
            public void onProgress(int progress) {
                setLoadingProgress(progress);
            }

            @Override
            public void complete() {
                hideLoading();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            filePath = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void initData2() {
        PDFView pdfView = findView(R.id.pdf_view);

        // The viewer loads the file at filePath with its default settings.
        pdfView.fromFile(new File(filePath)).load();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId2() {
        return R.layout.fr_pdf_viewer2;
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T result) {

    }
}
