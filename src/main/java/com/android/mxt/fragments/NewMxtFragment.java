/*
 * Builds a new package from typed text, a password and files picked on the device. initView fills
 * the password from storage or a generated key and wires file picking. Picked paths are sorted
 * into an image/video grid or a file list, each with its own limit. The toolbar action opens a
 * bottom dialog for a name. createMxt then writes a readme and a JSON config into the app's
 * external "doc" directory on an IO thread. packAndEncrypt then hands those two files plus every
 * picked file to MxtPacker on the main thread, and the hosting activity finishes when packing
 * succeeds.
 */
package com.android.mxt.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.device.OaidUtils;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CipherKeyProvider;
import app.util.FileUriUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.StorageHelper;
import ui.dialog.AlertDialogBuilder;

import com.android.mxt.R;
import com.android.mxt.adapter.NewMxtFilesAdapter;
import com.android.mxt.adapter.NewMxtImgVideoAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.MxtConfig;
import com.android.mxt.beans.MxtParams;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.utils.MxtPacker;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RcvRecyclerView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewMxtFragment extends TransitionFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public EditText pswEdit;

    public EditText contentEdit;

    public NewMxtImgVideoAdapter imgVideoAdapter;
    public NewMxtFilesAdapter filesAdapter;

    public CheckBox pwdCheck;

    /**
     * Storage read and write permissions that must be granted before the picker opens.
     */
    public String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Capacity of each adapter; addFile refuses a path once the matching adapter holds this many
     * items.
     */
    public int maxImgVideo = 9;
    public int maxFiles = 10;

    /**
     * Set when the dialog content is built, then read by the create button to get the package
     * name.
     */
    public EditText dirNameEdit = null;

    public BaseBottomDialog bottomDialog = null;

    public NewMxtFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewMxtFragment.
     */
    public static NewMxtFragment newInstance(String param1, String param2) {
        NewMxtFragment fragment = new NewMxtFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgmt_new_mxt;
    }

    @Override
    public void initView() {
        pswEdit = findView(R.id.password);
        contentEdit = findView(R.id.content);
        pwdCheck = findView(R.id.pwd_save);

        // A non-empty saved password means the user kept it last time, so it is restored with the
        // box checked; otherwise a fresh CipherKeyProvider key is shown and the box is left
        // unchecked.
        String psw = (String) StorageHelper.get("R_PWD", "");
        if (!TextUtils.isEmpty(psw)) {
            pswEdit.setText(psw);
            pwdCheck.setChecked(true);
        } else {
            pswEdit.setText(CipherKeyProvider.getKey());
            pwdCheck.setChecked(false);
        }

        RcvRecyclerView imgVideoRcv = findView(R.id.img_video_rcv);
        imgVideoRcv.setLayoutManager(new GridLayoutManager(context, 3));
        imgVideoRcv.setEmptyView(findView(R.id.img_video_rcv_empty));
        imgVideoAdapter = new NewMxtImgVideoAdapter();
        imgVideoRcv.setAdapter(imgVideoAdapter);

        RcvRecyclerView filesRcv = findView(R.id.files_rcv);
        filesRcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        filesRcv.setEmptyView(findView(R.id.files_rcv_empty));
        filesAdapter = new NewMxtFilesAdapter(context);
        filesRcv.setAdapter(filesAdapter);

        findView(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With permissions granted the picker opens directly; otherwise a dialog explains
                // the request first, and the picker opens only from the onGranted callback.
                if (hasPermissions(permissions)) {

                    openFilePicker();
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.build();
                    builder.setTitle(AppUtils2.getString(R.string.java_020007));
                    builder.setMessage(AppUtils2.getString(R.string.java_020006));
                    builder.setNegativeButton(AppUtils2.getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissionsWithCallback(permissions, new PermissionListener() {
                                @Override
                                public void onGranted(String[] permissions) {
                                    openFilePicker();
                                }
                            });
                        }
                    });
                    builder.setPositiveButton(AppUtils2.getString(R.string.cancel), null);
                    builder.show();
                }
            }
        });

        findView(R.id.reset_psw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is typed with a new generated key without touching the saved
                // value; storage changes only in packAndEncrypt.
                pswEdit.setText(CipherKeyProvider.getKey());
            }
        });
    }

    @Override
    public void initData() {

    }

    public final void openFilePicker() {
        // Any MIME type with multiple selection allowed; request code 1001 must match the check in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1001);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A multi-select result arrives as ClipData, while a single pick arrives only as
            // getData, so both forms are handled.
            ClipData clipdata = data.getClipData();
            if (clipdata != null) {
                for (int i = 0; i < clipdata.getItemCount(); i++) {
                    ClipData.Item item = clipdata.getItemAt(i);
                    Uri uri = item.getUri();
                    String filePath = FileUriUtils.getFilePath(context, uri);
                    // A Uri that FileUriUtils cannot resolve to a path is reported and skipped,
                    // and the remaining items are still added.
                    if (!TextUtils.isEmpty(filePath)) {
                        addFile(filePath);
                    } else {
                        showToast(AppUtils2.getString(R.string.java_020013));
                    }
                }
            } else {
                Uri uri = data.getData();
                String filePath = FileUriUtils.getFilePath(context, uri);
                if (!TextUtils.isEmpty(filePath)) {
                    addFile(filePath);
                } else {
                    showToast(AppUtils2.getString(R.string.java_020013));
                }
            }
        }
    }

    public final void addFile(String filePath) {
        File file = new File(filePath);
        String extension = FileUtils.getExtension(file);
        // The extension is compared exactly, so only "mp4" and "jpg" go to the grid; for example
        // "photo.JPG" or "a.png" lands in the file list.
        if (extension.equals("mp4") || extension.equals("jpg")) {
            // With 9 items already in the grid the 10th is refused, and the toast string is
            // formatted with "9".
            if (imgVideoAdapter.getItemCount() < maxImgVideo) {
                imgVideoAdapter.addPath(filePath);
            } else {
                String resStr = AppUtils2.getContext().getResources().getString(R.string.java_020010);
                showToast(String.format(resStr, "" + maxImgVideo));
            }
        } else {
            if (filesAdapter.getItemCount() < maxFiles) {
                filesAdapter.addPath(filePath);
            } else {
                String resStr = AppUtils2.getContext().getResources().getString(R.string.java_020009);
                showToast(String.format(resStr, "" + maxFiles));
            }
        }
    }

    @Override
    public void onActionClick() {
        super.onActionClick();

        showCreateDialog();
    }

    public final void showCreateDialog() {
        int imgVideoCount = imgVideoAdapter.getItemCount();
        int filesCount = filesAdapter.getItemCount();
        // Nothing can be created from no attachments and empty text.
        if ((imgVideoCount + filesCount) == 0) {
            String content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                showToast(AppUtils2.getString(R.string.java_210008));
                return;
            }
        }
        if ((imgVideoCount + filesCount) == 0) {
            String content = contentEdit.getText().toString();
            String text = content.substring(0, Math.min(content.length(), 6));
            if (TextUtils.isEmpty(text)) {
                contentEdit.setText(text);
            }
        }
        // Built anew on each action click and assigned to bottomDialog before show, since the
        // button handlers dismiss it through that field.
        bottomDialog = new BaseBottomDialog(context) {
            @Override
            public int getLayoutId() {
                return R.layout.dialog_create_mxt;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }

            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }

            @Override
            public void initContentView(View v) {
                dirNameEdit = v.findViewById(R.id.dir_name_edit);
                dirNameEdit.requestFocus();
                dirNameEdit.setHint(AppUtils2.getString(R.string.java_210005));

                int imgVideoCount = imgVideoAdapter.getItemCount();
                int filesCount = filesAdapter.getItemCount();
                // Without attachments the name is prefilled from at most 6 leading characters of
                // the text: "Hello world" gives "Hello ", which the create button trims to
                // "Hello".
                if ((imgVideoCount + filesCount) == 0) {
                    String content = contentEdit.getText().toString();
                    String text = content.substring(0, Math.min(content.length(), 6));
                    dirNameEdit.setText(text);
                }

                v.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });

                v.findViewById(R.id.dialog_create).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is trimmed, so a name of only spaces is rejected like an empty
                        // one.
                        String dirName = dirNameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(dirName)) {
                            showToast(AppUtils2.getString(R.string.java_020008));
                            return;
                        }
                        // createMxt only schedules background work, so the dialog closes before
                        // the files are written.
                        createMxt(dirName);
                        AppUtils.hideKeyboard(dirNameEdit);
                        bottomDialog.dismiss();
                    }
                });
            }
        };

        bottomDialog.show();
        // Registers the dialog as a lifecycle observer of this fragment.
        getLifecycle().addObserver(bottomDialog);
    }

    public final void createMxt(String dirName) {
        Observable.just(dirName)
                .map(s -> {
                    String docStr = contentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(docStr)) {
                        // Empty text is replaced by two resource strings joined by a comma, so the
                        // readme is never empty.
                        docStr = AppUtils2.getString(R.string.java_210006) + "," + AppUtils2.getString(R.string.java_210004);
                    }
                    String dirName1 = "doc";
                    String docFileName = "readme.txt";
                    FileUtils.writeBytesToFile(AppUtils2.getContext(), dirName1, docStr, docFileName);
                    File docFile = new File(AppUtils2.getContext().getExternalFilesDir(dirName1), docFileName);
                    // Creates an empty file only when writeBytesToFile left none behind, so the
                    // File handed on has an entry on disk.
                    if (!docFile.exists()) {
                        try {
                            docFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    String configFileName = "mxt.txt";
                    // The package name adds the first 3 characters of the hash of the typed name:
                    // "trip" becomes "trip_" plus three digest characters.
                    String configMxtName = HashUtils.getInstance().digest(s).substring(0, 3);
                    String psw = pswEdit.getText().toString().trim();
                    String configDirName = s + "_" + configMxtName;
                    Gson gson = new Gson();
                    // Serializes the package file name ending in ".mxt", the trimmed password and
                    // the device OAID as the config JSON.
                    String configStr = gson.toJson(new MxtConfig(configDirName + ".mxt", psw, OaidUtils.getOaid(AppUtils2.getContext())));
                    FileUtils.writeBytesToFile(AppUtils2.getContext(), dirName1, configStr, configFileName);
                    File configFile = new File(AppUtils2.getContext().getExternalFilesDir(dirName1), configFileName);
                    if (!configFile.exists()) {
                        try {
                            configFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Carries the suffixed name and both generated files to packAndEncrypt, which
                    // runs on the main thread.
                    return new MxtParams(configDirName, docFile, configFile);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::packAndEncrypt,
                        throwable -> {
                            // The toast falls back to a generic resource string when the exception
                            // has no message.
                            throwable.printStackTrace();
                            String msg = throwable.getMessage();
                            showToast(TextUtils.isEmpty(msg) ? AppUtils2.getString(R.string.java_210023) : msg);
                        }
                );
    }

    public void packAndEncrypt(MxtParams mxtParams) {
        // Writing an empty string when the box is unchecked makes the next initView show a
        // generated key instead of this password.
        boolean isPwdSave = pwdCheck.isChecked();
        String psw = pswEdit.getText().toString().trim();
        if (isPwdSave) {
            StorageHelper.put("R_PWD", psw);
        } else {
            StorageHelper.put("R_PWD", "");
        }
        List<String> iAdapterData = imgVideoAdapter.getPaths();
        List<String> fileAdapterData = filesAdapter.getPaths();

        List<File> files = new ArrayList<>();

        // The two generated files go first, ahead of the attachments. Packing is skipped when no
        // package name is given.
        files.add(mxtParams.getFile());
        files.add(mxtParams.getMxt());

        // Images and videos follow in grid order, then other files in list order.
        if (iAdapterData != null && iAdapterData.size() > 0) {
            for (int i = 0; i < iAdapterData.size(); i++) {
                String path = iAdapterData.get(i);
                File file = new File(path);
                files.add(file);
            }
        }

        if (fileAdapterData != null && fileAdapterData.size() > 0) {
            for (int i = 0; i < fileAdapterData.size(); i++) {
                String path = fileAdapterData.get(i);
                File file = new File(path);
                files.add(file);
            }
        }

        String dirName = mxtParams.getDirName();
        if (!TextUtils.isEmpty(dirName)) {
            // The same trimmed password stored above is used by MxtPacker; the callbacks below
            // drive the progress display.
            MxtPacker.pack(AppUtils2.getContext(), files, dirName, psw, new MxtPacker.PackCallback() {
                @Override
                public void start() {
                    showProgressWithMessage(AppUtils2.getString(R.string.java_210026));
                    cancelLoading();
                }

                @Override
                public void onSuccess(Mxt jmb) {
                    showToast(AppUtils2.getString(R.string.java_210025));
                    // Success ends the hosting activity.
                    getActivity().finish();
                }

                @Override
                public void onFail() {
                    showToast(AppUtils2.getString(R.string.java_210023));
                }

                @Override
                public void error(String text) {
                    showToast(text);
                }

                @Override
                public void cancel() {
                    showToast(AppUtils2.getString(R.string.java_210022));
                }

                @Override
                public void onProgress(int progress) {
                    // Progress values go straight to the loading view, and complete dismisses it.
                    setLoadingProgress(progress);
                }

                @Override
                public void complete() {
                    dismissLoading();
                }
            });
        } else {
            showToast(getString(R.string.choose_net_mxt_tips));
        }
    }
}
