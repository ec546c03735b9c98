/*
 * Shows one password-protected zip archive, unpacks it, and lets the user reshare, open or delete
 * it. The intent decides where the file comes from. ACTION_VIEW resolves the data URI, builds a
 * record from the file and asks for a password. An action equal to this class name carries a
 * stored record as JSON in OPEN_DATA and unzips with that record's saved password. Unpacked mp4
 * and jpg entries fill a three-column grid and all others fill a list, and picking any entry
 * repacks and shares it through decodeFile. An unpacked config.txt is imported on a background
 * thread when no row with its name and password exists, followed by an UPDATE_MXT_FRAGMENT bus
 * message.
 */
package com.android.mxt.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.message.OttoEnumMessage;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.DateUtils;
import app.util.FileSizeFormatter;
import app.util.FileUriUtils;
import app.util.FileUtils;
import app.util.ShareUtils;
import app.util.ZipManager;
import app.util.ActivityStack;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.adapter.DecodeMxtFilesAdapter;
import com.android.mxt.adapter.DecodeMxtImgVideoAdapter;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.beans.MxtConfig;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RcvRecyclerView;
import com.android.mxt.views.RecyclerViewSupport;
import com.google.android.material.appbar.AppBarLayout;

import database.DbManager;
import org.greenrobot.greendao.AbstractDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DecodeActivity extends TransitionActivity {
    private ImageView coverImage;
    private TextView nameText;
    private TextView sizeText;
    private TextView timeText;
    private View deleteButton;

    /**
     * The record on screen; it stays null until an intent is handled, which the button handlers
     * check. From ACTION_VIEW it is built from file metadata only, so it carries no stored
     * password and no database row.
     */
    private Mxt currentMxt;

    private EditText passwordInput = null;
    /**
     * Rebuilt for each zip that showFileInfo shows, and dismissed in onDestroy so its window does
     * not outlive the activity.
     */
    private BaseBottomDialog passwordDialog = null;

    private DecodeMxtImgVideoAdapter mediaAdapter;
    private DecodeMxtFilesAdapter filesAdapter;

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        // The title stays empty while the header is expanded; the offset listener below fills it
        // in once the header is collapsed.
        setRightText("").setBackVisibility(View.VISIBLE);

        coverImage = findViewById(R.id.iv_cover);
        nameText = findViewById(R.id.name_text);
        sizeText = findViewById(R.id.size_text);
        timeText = findViewById(R.id.time_text);
        deleteButton = findViewById(R.id.delete_button);

        AppBarLayout appBarLayout = findViewById(R.id.app);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset grows negative as the bar scrolls up, so the bar counts as collapsed
                // when the offset's magnitude reaches the total range. For example, offset -300
                // with range 300 shows the name, while -120 clears the title.
                if (Math.abs(i) == appBarLayout.getTotalScrollRange()) {
                    //折叠状态
                    if (currentMxt != null) {
                        setRightText(currentMxt.getName()).setBackVisibility(View.VISIBLE);
                    }
                } else {
                    //展开或中间状态
                    setRightText("").setBackVisibility(View.VISIBLE);
                }
            }
        });

        RcvRecyclerView flexboxLayout = (RcvRecyclerView) findViewById(R.id.flex_box_layout);
        flexboxLayout.setLayoutManager(new GridLayoutManager(DecodeActivity.this, 3));
        flexboxLayout.setEmptyView(findViewById(R.id.empty_layout));
        mediaAdapter = new DecodeMxtImgVideoAdapter(DecodeActivity.this);
        // Both adapters send a tapped entry to decodeFile, so an item from either list is repacked
        // and shared the same way.
        mediaAdapter.setListener(new DecodeMxtImgVideoAdapter.OnFileSelectedListener() {
            @Override
            public void onEntrySelected(String selectedEntry, File fileUri) {
                decodeFile(fileUri, selectedEntry);
            }
        });
        flexboxLayout.setAdapter(mediaAdapter);

        RecyclerViewSupport rcvRecyclerView = (RecyclerViewSupport)findViewById(R.id.readmes);
        rcvRecyclerView.setLayoutManager(new LinearLayoutManager(DecodeActivity.this, LinearLayoutManager.VERTICAL, false));
        rcvRecyclerView.setEmptyView(findViewById(R.id.empty_view));
        filesAdapter = new DecodeMxtFilesAdapter(DecodeActivity.this);
        filesAdapter.setCallback(new DecodeMxtFilesAdapter.FileSelectListener() {
            @Override
            public void onFileSelected(String selectedEntry, File fileUri) {
                decodeFile(fileUri, selectedEntry);
            }
        });
        rcvRecyclerView.setAdapter(filesAdapter);

        findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMxt == null) {
                    return;
                }
                // Hands the archive file itself, not an unpacked entry, to whatever app handles
                // it.
                Intent intent = FileUtils.createOpenFileIntent(currentMxt.getPath());
                startActivity(intent);
            }
        });

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMxt == null) {
                    return;
                }
                ShareUtils.shareFile(DecodeActivity.this, new File(currentMxt.getPath()));
            }
        });

        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            private Boolean deleteMxt(Object o) {
                // The file is removed first, and the database row only once that succeeds, so a
                // failed file delete keeps the row and its password.
                Boolean deleted = FileUtils.deleteFile(new File(currentMxt.getPath()));
                if (deleted) {
                    DbManager.getInstance().getDaoSession().getMxtDao().delete(currentMxt);
                }
                return deleted;
            }

            // Runs on the main thread. On success the event tells subscribers to reload before
            // this screen closes; on failure the screen stays open.
            private void onDeleted(Boolean result) {
                hideLoading2();
                if (result) {
                    showToast(getResources().getString(R.string.space_cleared));

                    App.getEventBus().post(new OttoEnumMessage(OttoEnum.UPDATE_MXT_FRAGMENT, ""));

                    finish();
                } else {
                    showToast(getResources().getString(R.string.failed_to_clear_space));
                }
            }

            private void onDeleteError(Throwable throwable) {
                hideLoading2();
                showToast(throwable.getMessage());
            }

            @Override
            public void onClick(View view) {
                if (currentMxt == null) {
                    return;
                }

                // The loading view opened here is closed by hideLoading2 in both the success
                // callback and the error callback.
                showLoading();
                // just(null) only starts the chain. The file and row deletion run on the io
                // scheduler, and the result comes back on the main thread, where views and toasts
                // are touched.
                Observable.just(null)
                        .map(o -> deleteMxt(o))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> onDeleted(result),
                                throwable -> onDeleteError(throwable));
            }
        });

        // Must come last: handleIntent writes to the text views, may hide the delete button and
        // may start an unzip that fills both adapters, all of which are assigned above.
        handleIntent();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    /**
     * Resolves the URI to a path and builds a fresh record from the file's size and modification
     * time. A name containing .zip anywhere, such as notes.zip.txt, gets a password dialog, and
     * any other existing file goes to an external viewer. A path that is not an existing regular
     * file only updates the labels.
     */
    private void showFileInfo(Uri uri) {
        String imgPath = FileUriUtils.getFilePath(this, uri);
        File file = new File(imgPath);

        currentMxt = new Mxt();
        currentMxt.setName(file.getName());
        currentMxt.setPath(file.getPath());
        currentMxt.setSize(file.length());
        currentMxt.setTime(file.lastModified());

        nameText.setText(currentMxt.getName());
        String sizeStr = FileSizeFormatter.formatSize(currentMxt.getSize());
        sizeText.setText(sizeStr);
        timeText.setText(DateUtils.formatDateTime(currentMxt.getTime()));

        if (file.exists() && file.isFile()) {
            if (file.getName().contains(".zip")) {
                // the file is a zip file
                passwordDialog = new BaseBottomDialog(DecodeActivity.this) {
                    @Override
                    public int getLayoutId() {
                        return R.layout.dialog_password_layout;
                    }

                    @Override
                    public boolean isCancelOnOutsideTouch() {
                        return true;
                    }

                    @Override
                    public boolean isSoftInputAdjustEnabled() {
                        return true;
                    }

                    @Override
                    public void initContentView(View view) {
                        passwordInput = view.findViewById(R.id.content_edit_text);

                        passwordInput.requestFocus();
                        passwordInput.setHint(AppUtils2.getString(R.string.request_password));
                        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                passwordDialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // get the input text
                                String text = passwordInput.getText().toString().trim();

                                // Blank or whitespace-only input keeps the dialog open and shows a
                                // prompt.
                                if (TextUtils.isEmpty(text)) {
                                    DecodeActivity.this.showToast(DecodeActivity.this.getResources().getString(R.string.request_password));
                                    return;
                                }

                                // getIntent returns the intent whose file is shown, since
                                // onNewIntent calls setIntent before showing a new file.
                                Intent intent = DecodeActivity.this.getIntent();
                                Uri uri = intent.getData();

                                // The typed text is passed as the second argument, which
                                // callDecodeUri hands on to ZipManager.unzip.
                                callDecodeUri(uri, text);

                                AppUtils.hideKeyboard(passwordInput);

                                passwordDialog.dismiss();
                            }
                        });
                    }
                };
                passwordDialog.show();
            } else {
                Intent intent = FileUtils.createOpenFileIntent(imgPath);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs on the io thread from importConfig, with the path of an unpacked config.txt that is
     * read as MxtConfig JSON. If a row with the same name and password already exists, the archive
     * counts as imported and false is returned. Otherwise the source archive is located again from
     * the current intent, copied into the app's external zip directory under the config name, and
     * recorded. The method returns true only once the row is inserted, and any exception goes to
     * importConfig's empty error handler.
     */
    private Boolean importMxt(String selectedEntry) {
        // check the db to find out whether the mxt is imported
        AbstractDao<Mxt, Long> abstractDao = DbManager.getInstance().getDaoSession().getMxtDao();
        String config = FileUtils.readFileText(AppUtils2.getContext(), selectedEntry);
        MxtConfig mxtConfig = new Gson().fromJson(config, MxtConfig.class);
        List<Mxt> data = abstractDao.queryBuilder()
                .where(MxtDao.Properties.Name.eq(mxtConfig.getName()),
                        MxtDao.Properties.Password.eq(mxtConfig.getPassword()))
                .list();
        if (data.size() == 0) {
            // not imported yet, import now

            Intent intent = getIntent();
            String action = intent.getAction();
            Uri uri = null;

            // The same two intent kinds as in handleIntent; for the internal kind the path comes
            // from the OPEN_DATA record, not from the data URI.
            if (Intent.ACTION_VIEW.equals(action)) {
                uri = intent.getData();
            } else if (DecodeActivity.class.getName().equals(action)) {
                String json = intent.getStringExtra("OPEN_DATA");
                Mxt mxt = new Gson().fromJson(json, Mxt.class);
                uri = Uri.fromFile(new File(mxt.getPath()));
            }

            String imgPath = FileUriUtils.getFilePath(DecodeActivity.this, uri);

            File file = new File(imgPath);
            if (file.exists()) {
                // copy file to local directory
                File zipDir = getExternalFilesDir("zip");
                File dest = new File(zipDir, mxtConfig.getName());
                // The name comes from inside the archive, so a name such as ../../x.zip that
                // resolves outside zipDir ends the import before any copy.
                if (!isInsideDir(zipDir, dest)) {
                    return false;
                }
                boolean result = FileUtils.copyFile(file, dest);
                if (result) {
                    // save to db
                    String fileName = dest.getName();
                    // The text after the last dot, lowercased: Secret.ZIP gives zip, and a name
                    // with no dot gives the whole name because lastIndexOf returns -1.
                    String type = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

                    Mxt mxt = new Mxt();
                    mxt.setName(dest.getName());
                    mxt.setPath(dest.getAbsolutePath());
                    mxt.setType(type.replace(".", ""));
                    mxt.setPassword(mxtConfig.getPassword());
                    mxt.setSize(dest.length());
                    // The time recorded is when the import ran, not the source file's modification
                    // time.
                    mxt.setTime(System.currentTimeMillis());
                    mxt.setDay(DateUtils.getCurrentDate());

                    DbManager.getInstance().getDaoSession().getMxtDao().insert(mxt);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve .. and symlinks. The trailing separator stops a
     * sibling that shares the prefix from passing: base /x/zip rejects /x/zip2/a but accepts
     * /x/zip/a. A null dir falls back to the canonical current working directory, and any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves importMxt off the main thread. A refresh event is posted only when a new row was
     * inserted, and errors are dropped.
     */
    private void importConfig(String path) {
        Observable.just(path)
                .map(s -> importMxt(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            if (result) {
                                App.getEventBus().post(new OttoEnumMessage(OttoEnum.UPDATE_MXT_FRAGMENT, ""));
                            }
                        },
                        throwable -> {
                        });
    }

    /**
     * Unzips a zip-named file, passing selectedEntry as the second argument to ZipManager.unzip,
     * with progress and results reported through the listener. Any other existing regular file is
     * opened externally, and a missing path does nothing.
     */
    private void callDecodeUri(Uri uri, String selectedEntry) {
        String path = FileUriUtils.getFilePath(DecodeActivity.this, uri);
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (file.getName().contains(".zip")) {
                ZipManager.unzip(DecodeActivity.this, file, selectedEntry, new ZipManager.UnzipListener() {
                    @Override
                    public void onProgress(int progress) {
                        setLoadingProgress(progress);
                    }

                    @Override
                    public void onSuccess() {
                        showToast(AppUtils2.getString(R.string.zip_file_successfully_extracted));
                    }

                    @Override
                    public void onUnzipped(List<String> filenames) {
                        // Entries are split by an exact comparison of their extension with mp4 or
                        // jpg. Those go to the grid, and every other entry, config.txt included,
                        // goes to the file list.
                        if (filenames != null && filenames.size() > 0) {
                            List<String> medias =  new ArrayList<>();
                            List<String> readmes =  new ArrayList<>();
                            for (int i = 0; i < filenames.size(); i++) {
                                String name = filenames.get(i);
                                String extension = FileUtils.getExtension(new File(name));
                                if (extension.equals("mp4") || extension.equals("jpg")) {
                                    medias.add(name);
                                } else {
                                    readmes.add(name);
                                }
                            }
                            mediaAdapter.setItems(medias);
                            filesAdapter.setPaths(readmes);
                            // Only the first entry whose file name is exactly config.txt is
                            // imported, and that import runs in the background after both lists
                            // are already filled.
                            for (int i = 0; i < filenames.size(); i ++) {
                                String name = filenames.get(i);
                                if (new File(name).getName().equals("config.txt")) {
                                    importConfig(name);
                                    break;
                                }
                            }
                        } else {
                            // A null or empty result clears only the file list; the grid keeps
                            // whatever it showed before.
                            filesAdapter.setPaths(null);
                        }
                    }

                    @Override
                    public void cancel() {
                        showToast(AppUtils2.getString(R.string.zip_file_unzip_canceled));
                    }

                    @Override
                    public void complete() {
                        hideLoading2();
                    }

                    @Override
                    public void error(String message) {
                        showToast(message);
                    }

                    @Override
                    public void start() {
                        showMessage(AppUtils2.getString(R.string.unzipping_zip_file));
                        cancelLoading();
                    }
                });
            } else {
                // the file is not a zip file
                // show it directly
                Intent intent = FileUtils.createOpenFileIntent(path);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decode);

        // Registered here and unregistered in onDestroy, so the UNLOCK_ACTIVITY subscriber is
        // active for the whole life of the activity.
        App.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        App.getEventBus().unregister(this);

        // Dismissing a dialog that is still open keeps it from leaking the destroyed activity's
        // window.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();



    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        String type = intent.getType();

        // Only a view intent that carries a MIME type replaces the shown file; other intents
        // reaching a running instance are ignored. setIntent comes first so that later getIntent
        // reads, such as the one in importMxt, see the new URI.
        if (Intent.ACTION_VIEW.equals(action) && type != null) {
            setIntent(intent);
            Uri uri = intent.getData();
            showFileInfo(uri);
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            // Delete is hidden for files opened from other apps, since the record built for them
            // was never inserted into the database.
            deleteButton.setVisibility(View.INVISIBLE);
            showFileInfo(intent.getData());
            ActivityStack.removeActivity(this);

            ActivityStack.exitApp();
            AppUtils2.logEvent("DecodeActivityIntent.ACTION_VIEW");
        } else if (DecodeActivity.class.getName().equals(action)) {
            // initiated from internal app itself,
            // the object is a Mxt mxt
            deleteButton.setVisibility(View.VISIBLE);

            String json = intent.getStringExtra("OPEN_DATA");
            // The record arrives as Gson JSON in OPEN_DATA, so its saved password is used below to
            // unzip without asking.
            currentMxt = new Gson().fromJson(json, Mxt.class);
            nameText.setText(currentMxt.getName());
            String sizeStr = FileSizeFormatter.formatSize(currentMxt.getSize());
            sizeText.setText(sizeStr);
            timeText.setText(DateUtils.formatDateTime(currentMxt.getTime()));

            callDecodeUri(Uri.fromFile(new File(currentMxt.getPath())), currentMxt.getPassword());
            AppUtils2.logEvent("DecodeActivityAPP_OPEN_ACTION");
        }
    }

    /**
     * Passes the chosen unpacked entry, the entry string and an empty third string to
     * ZipManager.encryptFileWithHashName. The resulting record's file is offered for sharing, and
     * its password is copied to the clipboard.
     */
    private void decodeFile(File fileUri, String selectedEntry) {
        ZipManager.encryptFileWithHashName(DecodeActivity.this,
                fileUri,
                selectedEntry,
                "",
                new ZipManager.ZipListener() {
                    @Override
                    public void onProgress(int progress) {
                        setLoadingProgress(progress);
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.file_successfully_encrypted));
                    }

                    @Override
                    public void onZipped(Mxt mxt) {
                        // open share dialog to share it
                        ShareUtils.shareFile(DecodeActivity.this, new File(mxt.getPath()));

                        ClipboardUtils.copyText(mxt.getPassword());
                        ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.password_copied_to_the_clipboard));
                    }

                    @Override
                    public void cancel() {
                        ToastUtils.INSTANCE.show(AppUtils2.getString(R.string.encrypt_file_canceled));
                    }

                    @Override
                    public void complete() {
                        hideLoading2();
                    }

                    @Override
                    public void error(String message) {
                        ToastUtils.INSTANCE.show(message);
                    }

                    @Override
                    public void start() {
                        showMessage(AppUtils2.getString(R.string.encrypting_file));
                        cancelLoading();
                    }
                });
    }

    /**
     * UNLOCK_ACTIVITY reruns handleIntent, so the current intent is processed again; for a view
     * intent that builds a new password dialog. Every other type is ignored.
     */
    @Subscribe
    public void showOttoBus(OttoEnumMessage message) {
        OttoEnum type = message.getType();
        if (type == null) {
            return;
        }

        switch (type) {
            case UNLOCK_ACTIVITY: {
                handleIntent();
                break;
            }
        }
    }
}
