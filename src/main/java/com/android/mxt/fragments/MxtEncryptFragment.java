/*
 * Collects images, videos and other files picked through the system chooser, then packs them with
 * a readme and a config file into a password-protected zip. initViews wires the views and either
 * restores the key in passwordEdit from StorageHelper or generates a new one. Picked paths flow
 * from onActivityResult through addPickedFile into one of two adapters, capped at maxImageCount
 * and maxFileCount. The encrypt button opens a bottom dialog whose text goes to startEncrypt,
 * which builds an MxtParams on an io thread and hands it to encryptFiles on the main thread.
 * encryptFiles zips everything with the key and, once zipped, saves or clears the stored Password
 * JSON according to passwordCheckBox, posts refresh events and finishes the host activity.
 */
package com.android.mxt.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import ui.dialog.AlertDialogBuilder;
import app.model.message.OttoEnumMessage;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CipherKeyProvider;
import app.util.FileUriUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.PinyinUtils;
import app.util.StorageHelper;
import app.util.ZipManager;
import com.google.gson.Gson;
import rx.Observable;
import rx.schedulers.Schedulers;

import com.android.mxt.App;
import com.android.mxt.adapter.MxtEncryptFilesAdapter;
import com.android.mxt.adapter.NewMxtImgVideoAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.MxtConfig;
import com.android.mxt.beans.MxtParams;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.Password;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RcvRecyclerView;
import com.android.mxt.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * MXT枚举加密文件方式[PAGE]
 */
public class MxtEncryptFragment extends TransitionFragment {

    /**
     * Filled in onCreate from the fragment arguments stored under ARG_PARAM1 and ARG_PARAM2.
     */
    public String mParam1;
    public String mParam2;
    /**
     * dialogPasswordEdit is assigned only when the bottom dialog builds its content, so it stays
     * null until showEncryptDialog has run.
     */
    public EditText passwordEdit, nameEdit, dialogPasswordEdit = null;
    public TextView passwordHint;
    /**
     * Holds the latest dialog so the button callbacks built inside it can dismiss it.
     */
    public BaseBottomDialog bottomDialog = null;

    /**
     * Its state is written to storage on every toggle, and onZipped reads it to decide whether the
     * used key is remembered.
     */
    public CheckBox passwordCheckBox;

    public NewMxtImgVideoAdapter imgVideoAdapter;
    public MxtEncryptFilesAdapter filesAdapter;

    /**
     * Checked before the file picker opens; if they are not held, the user is asked first.
     */
    public String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Upper bound for entries in imgVideoAdapter; addPickedFile refuses a tenth image or video
     * with a toast.
     */
    public int maxImageCount = 9;
    /**
     * Upper bound for entries in filesAdapter, enforced the same way for non-media files.
     */
    public int maxFileCount = 10;

    /**
     * Parameters go into the argument Bundle rather than fields so they survive fragment
     * recreation; onCreate reads them back.
     */
    public static MxtEncryptFragment newInstance(String param1, String param2) {
        MxtEncryptFragment fragment = new MxtEncryptFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(ToolsEnum.MXT_ENCRYPT.getDetail());

        passwordEdit = (EditText) findView(R.id.et_security_psw_main);
        passwordHint = (TextView) findView(R.id.tv_psw_hint_main);
        nameEdit = (EditText) findView(R.id.et_mxt_name);
        passwordCheckBox = ((CheckBox) findView(R.id.cbx_save_psw));
        // Registered before the setChecked call below, so restoring the saved state also writes
        // that same value back to storage.
        passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) { StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW_STATE.getDetail(), b); }});

        // Stored flag, false by default, that decides whether a remembered key is restored.
        boolean pswState = (boolean) StorageHelper.get(HawkEnum.ENCRYPT_MXT_PSW_STATE.getDetail(), false);

        passwordCheckBox.setChecked(pswState);

        if (pswState) {
            // JSON of the Password saved in onZipped, or an empty string when none was saved or
            // resetPassword cleared it; Gson turns an empty string into null, so the getter throws
            // and the catch falls back to a fresh key.
            String pswJson = (String) StorageHelper.get(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), "");
            try {
                Gson gson = new Gson();
                Password password = gson.fromJson(pswJson, Password.class);
                passwordEdit.setText(password.getPassword());
                passwordHint.setText(password.getName());
                // A restored key is labelled with its saved name in the theme colour, unlike the
                // plain red used for an unsaved generated key.
                passwordHint.setTextColor(context.getColor(R.color.theme_red));
                passwordCheckBox.setChecked(true);
            } catch (Exception e) { resetPassword(); }
        } else resetPassword();

        RcvRecyclerView imgRecyclerView = (RcvRecyclerView) findView(R.id.rcv_imgs_video);
        // Images and videos show in a three-column grid; the other files below use a vertical
        // list.
        imgRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        imgRecyclerView.setEmptyView(findView(R.id.ll_empty_img_video_mxt));
        imgVideoAdapter = new NewMxtImgVideoAdapter(); imgRecyclerView.setAdapter(imgVideoAdapter);

        RcvRecyclerView filesRecyclerView = (RcvRecyclerView) findView(R.id.rcv_other_files);
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        filesRecyclerView.setEmptyView(findView(R.id.ll_empty_add_files));
        filesAdapter = new MxtEncryptFilesAdapter(context); filesRecyclerView.setAdapter(filesAdapter);

        findView(R.id.ll_add_file_fragment_mxt).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // With permissions held the picker opens at once; otherwise an explanation dialog
                // appears whose negative button requests them and opens the picker only from the
                // granted callback.
                if (hasPermissions(permissions)) openFilePicker();
                else new AlertDialogBuilder(context).build().setTitle(AppUtils2.getString(R.string.request_permission_description)).setMessage(AppUtils2.getString(R.string.request_permission_description_3)).setNegativeButton(AppUtils2.getString(R.string.request_permission_description_2), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        requestPermissionsWithCallback(permissions, new PermissionListener() {
                            @Override public void onGranted(String[] array) { openFilePicker(); }
                        });
                    }
                }).setPositiveButton(AppUtils2.getString(R.string.cancel), null).show();
            }
        });

        // Replaces the current key with a newly generated one and forgets the remembered key.
        findView(R.id.bt_update_psw_main).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) { resetPassword(); }});
        findView(R.id.btn_start_encrypt_mxt).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) { showEncryptDialog(); }});
    }

    @Override
    public void initData2() {}

    @Override
    public int getLayoutId2() { return R.layout.fragment_mxt_encrypt; }

    @Override
    public <T extends BaseResponse> void onResponse(T response) {

    }

    /**
     * Open system file chooser for multiple file selection
     */
    public final void openFilePicker() {
        // GET_CONTENT with any MIME type and multiple selection allowed; results arrive in
        // onActivityResult under request code 1001, which must match the check there.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, 1001);
    }

    /**
     * Puts a new key from CipherKeyProvider in passwordEdit and unticks the box, which through its
     * listener also stores the false state, then clears the stored JSON, so a generated key is
     * kept only after a zip done with the box ticked.
     */
    public final void resetPassword() {
        showToast(AppUtils2.getString(R.string.refresh_security_password));
        passwordEdit.setText(CipherKeyProvider.getKey());
        passwordHint.setText(AppUtils2.getString(R.string.new_generated_password_is_unstorage));
        passwordHint.setTextColor(Color.RED);
        passwordCheckBox.setChecked(false);
        StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), "");
    }

    public final void showEncryptDialog() {
        // Total picked entries across both adapters.
        int paths = imgVideoAdapter.getItemCount() + filesAdapter.getItemCount();

        // Nothing picked and no name gives a toast and no dialog; a name alone is enough to go on.
        if (paths == 0 && TextUtils.isEmpty(nameEdit.getText().toString())) {
            showToast(AppUtils2.getString(R.string.main_has_no_file_add));
            return;
        }
        if (paths == 0) {
            String originalName = nameEdit.getText().toString();
            // Keeps at most the first six characters; Math.min stops substring from running past
            // short names, e.g. "abc" stays "abc" and "abcdefgh" becomes "abcdef".
            String originalNameTimeStamped = originalName.substring(0, Math.min(originalName.length(), 6));
            if (TextUtils.isEmpty(originalNameTimeStamped)) {
                nameEdit.setText(originalNameTimeStamped);
            }
        }
        (bottomDialog = new BaseBottomDialog(context) {
            @Override public int getLayoutId() { return R.layout.layout_mxt_encrypt_psw_dialog; }
            @Override public boolean isSoftInputAdjustEnabled() { return true; }
            @Override public boolean isCancelOnOutsideTouch() { return true; }

            @Override
            public void initContentView(View view) {
                dialogPasswordEdit = view.findViewById(R.id.et_bottom_mxt_encrypt);
                dialogPasswordEdit.requestFocus();
                dialogPasswordEdit.setHint(AppUtils2.getString(R.string.mxt_encrypt_bottom_hint));

                // Recounted when the content is built; with nothing picked the input is prefilled
                // with the first six characters of the name.
                int pathsLocal = imgVideoAdapter.getItemCount() + filesAdapter.getItemCount();

                if (pathsLocal == 0) {
                    String originalName = nameEdit.getText().toString();
                    String originalNameTimeStamped = originalName.substring(0, Math.min(originalName.length(), 6));
                    dialogPasswordEdit.setText(originalNameTimeStamped);
                }

                view.findViewById(R.id.btn_cancel_encrypt_mxt).setOnClickListener(new View.OnClickListener() {@Override public void onClick(View view) { bottomDialog.dismiss(); }});
                view.findViewById(R.id.btn_start_encrypt_mxt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The trimmed text is what startEncrypt receives; blank text only shows a
                        // toast and leaves the dialog open.
                        String password = dialogPasswordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(password)) {
                            MxtEncryptFragment.this.showToast(AppUtils2.getString(R.string.password_of_mxt));
                        } else {
                            // startEncrypt returns at once because its work is asynchronous, so
                            // the keyboard hides and the dialog closes before the zip starts.
                            startEncrypt(password);
                            AppUtils.hideKeyboard(dialogPasswordEdit);
                            bottomDialog.dismiss();
                        }
                    }
                });
            }
        }).show(); getLifecycle().addObserver(bottomDialog);
    }

    /**
     * Routes by extension: only the exact strings "mp4" and "jpg", compared case-sensitively with
     * equals, go to the media grid and every other path goes to the file list; a full list drops
     * the path and shows a toast naming the cap.
     */
    public final void addPickedFile(String path) {
        String type = FileUtils.getExtension(new File(path));
        if (type.equals("mp4") || type.equals("jpg")) {
            if (imgVideoAdapter.getItemCount() < maxImageCount) imgVideoAdapter.addPath(path);
            else showToast(String.format(AppUtils2.getContext().getResources().getString(R.string.mxt_image_video_bigger), maxImageCount + ""));
        } else {if (filesAdapter.getItemCount() < maxFileCount) filesAdapter.addFile(path);
            else showToast(String.format(AppUtils2.getContext().getResources().getString(R.string.mxt_files_bigger), maxFileCount + ""));
        }
    }

    /**
     * Zip order is the two files held by params first, then media paths, then other files; the zip
     * key comes from passwordEdit, not from the dialog text, which only became the name prefix in
     * buildParams.
     */
    public void encryptFiles(MxtParams params) {
        String password = passwordEdit.getText().toString().trim();
        List<String> filesPaths = imgVideoAdapter.getPaths();
        List<String> commonFiles = filesAdapter.getFiles();
        List<File> allFiles = new ArrayList<>();
        allFiles.add(params.getFile());
        allFiles.add(params.getMxt());

        if (filesPaths != null && filesPaths.size() > 0) for (int i = 0; i < filesPaths.size(); i++) {
            String path = filesPaths.get(i);
            allFiles.add(new File(path));
        }
        if (commonFiles != null && commonFiles.size() > 0) for (int i = 0; i < commonFiles.size(); i++) {
            String path = commonFiles.get(i);
            allFiles.add(new File(path));
        }
        String dirName = params.getDirName();
        // An empty dirName skips zipping and shows a toast instead.
        if (!TextUtils.isEmpty(dirName)) ZipManager.zipFilesWithPassword(AppUtils2.getContext(), allFiles, dirName, password, new ZipManager.ZipListener() {
            @Override
            public void onProgress(int percent) { setLoadingProgress(percent); }

            @Override
            public void onSuccess() { showToast(AppUtils2.getString(2131690774)); }

            @Override public void start() {
                showProgressWithMessage(AppUtils2.getString(R.string.main_zip_start));
                cancelLoading();
            }

            @Override public void complete() { hideLoading(); }
            @Override public void cancel() { showToast(AppUtils2.getString(R.string.main_zip_cancel)); }
            @Override public void error(String error) { showToast(error); }

            @Override
            public void onZipped(Mxt mxt) {
                // With the box ticked, builds a Password from the archive's name and key, with
                // pinyin, sort letter and initials for lookup, shows it, and stores its JSON for
                // initViews to restore next time; otherwise the stored JSON is cleared.
                if (passwordCheckBox.isChecked()) {
                    Password pwo = new Password();
                    String name = mxt.getName();
                    pwo.setName(name);
                    pwo.setPinyin(PinyinUtils.getPinyin(name));
                    pwo.setWord(PinyinUtils.getSortLetter(name));
                    pwo.setJianpin(PinyinUtils.getInitials(name));
                    pwo.setPassword(mxt.getPassword());
                    passwordEdit.setText(pwo.getPassword());
                    passwordHint.setText(pwo.getName());
                    passwordHint.setTextColor(context.getColor(R.color.theme_red));
                    StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), new Gson().toJson(pwo));
                } else StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), "");

                // Asks other screens listening on the event bus to refresh their archive and key
                // lists.
                App.getEventBus().post(new OttoEnumMessage(OttoEnum.UPDATE_MXT_FRAGMENT, ""));
                App.getEventBus().post(new OttoEnumMessage(OttoEnum.UPDATE_KEY_FRAGMENT, ""));

                // Finishing the host activity ends the flow, so any state update must happen
                // before this line.
                showToast(AppUtils2.getString(R.string.main_zip_success)); getHostActivity().finish();
            }
        }); else showToast(getString(R.string.main_mxt_filename_null));
    }

    /**
     * Runs on the io thread from startEncrypt and writes two files into the app's external doc
     * directory that are bundled into the zip.
     */
    private MxtParams buildParams(String param1) {
        String customName = nameEdit.getText().toString().trim();
        // A blank name falls back to the app name followed by three dots, which is written as the
        // readme text.
        if (TextUtils.isEmpty(customName)) customName = AppUtils2.getString(R.string.app_name) + "...";
        FileUtils.writeBytesToFile(AppUtils2.getContext(), "doc", customName, "readme.txt");
        File readmeFile = new File(AppUtils2.getContext().getExternalFilesDir("doc"), "readme.txt");
        // Makes sure the file exists even if the write produced nothing, so the zip list never
        // holds a missing file.
        if (!readmeFile.exists()) try {readmeFile.createNewFile();} catch (IOException e) {e.printStackTrace();}
        HashUtils.getInstance();
        // First three characters of a hash of the dialog text plus the current millisecond, so
        // repeating the same text still yields different names, e.g. "abc" gives "abc_mxt_" plus
        // three hash characters.
        String hash = HashUtils.hash(param1 + System.currentTimeMillis()).substring(0, 3);
        String password = passwordEdit.getText().toString().trim();
        String dirName = param1 + "_" + "mxt" + "_" + hash;
        // The config records the zip file name, the key and the app version as JSON.
        String mxtJson = new Gson().toJson(new MxtConfig(dirName + ".zip", password, AppUtils.getAppVersion()));
        FileUtils.writeBytesToFile(AppUtils2.getContext(), "doc", mxtJson, "config.txt");
        File configFile = new File(AppUtils2.getContext().getExternalFilesDir("doc"), "config.txt");
        if (!configFile.exists()) try {configFile.createNewFile();} catch (IOException e) {e.printStackTrace();}
        return new MxtParams(dirName, readmeFile, configFile);
    }

    /**
     * Wraps the text in an Observable, runs buildParams on the io scheduler and delivers the
     * result or any thrown exception on the main thread.
     */
    public final void startEncrypt(String param1) {
        Observable.just(param1)
                .map(this::buildParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onParamsReady, this::onBuildFailed);
    }

    private void onParamsReady(MxtParams mxtParams)  { encryptFiles(mxtParams); }
    /**
     * Uses the message when present, else the exception's string form, so a toast never shows an
     * empty message.
     */
    private void onBuildFailed(Throwable error) { showToast(error.getMessage() != null ? error.getMessage() : error.toString()); }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

   @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with request code 1001 and RESULT_OK are handled; multi-select
        // returns ClipData, a single pick returns only getData.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {

            ClipData clipData = data.getClipData();
            if (clipData != null)
                for (int index = 0; index < clipData.getItemCount(); index++) {
                    Uri uri = clipData.getItemAt(index).getUri();
                    String path = FileUriUtils.getFilePath(context, uri);
                    // Each URI that cannot be resolved to a path gives its own toast and is
                    // skipped while the rest are still added.
                    if (!TextUtils.isEmpty(path)) addPickedFile(path);
                    else showToast(AppUtils2.getString(R.string.cannot_convert_uri_to_path));
                }
            else {
                Uri uri = data.getData();
                String path = FileUriUtils.getFilePath(context, uri);
                if (!TextUtils.isEmpty(path)) addPickedFile(path);
                else showToast(AppUtils2.getString(R.string.cannot_convert_uri_to_path));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy so listeners can clear cached data while this fragment is
        // still attached.
        App.getEventBus().post(new OttoEnumMessage(OttoEnum.CLEAR_CACHE, ""));
        super.onDestroy();
    }

    @Override
    public void onPause() { super.onPause();
        // When the save flag is off, the stored key JSON is cleared on every pause; the catch also
        // covers a stored value that is not a Boolean and so fails the cast.
        try {
            boolean pswState = (boolean) StorageHelper.get(HawkEnum.ENCRYPT_MXT_PSW_STATE.getDetail(), false);
            if (pswState) {
                String pswJson = (String) StorageHelper.get(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), "");
                StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), pswJson);
            }
            else StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), "");
        } catch (Exception e) { e.printStackTrace(); }
    }
}
