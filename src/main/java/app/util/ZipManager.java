/*
 * Runs zip4j compression and extraction on zip4j's own thread and waits for each on an RxJava io
 * thread by polling its ProgressMonitor. It reports start, result and completion through a static
 * Handler to the most recently supplied ZipListener or UnzipListener. Each public method stores
 * its listener in a static field, posts START and starts the zip4j work. A map step then blocks
 * until the monitor reads READY and posts SUCCESS, ERROR or CANCEL, after which the subscriber
 * posts COMPLETE. The two methods that take a caller's password also record the new archive as Mxt
 * and Password rows.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import database.DbManager;

import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.Password;
import com.android.mxt.so.SystemNative;

import java.io.File;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.greenrobot.greendao.AbstractDao;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZipManager {
    //Handler消息类型
    private static final int ZIP_START = 1000;
    /**
     * Message codes for the single handler below; zip and unzip codes share one switch, so every
     * value has to stay distinct.
     */
    private static final int ZIP_PROGRESS = 1001;
    private static final int ZIP_SUCCESS = 1002;
    private static final int ZIP_FILE_COMPLETION = 1003;
    private static final int ZIP_ERROR = 1004;
    private static final int ZIP_CANCEL = 1005;
    private static final int ZIP_COMPLETE = 1006;
    private static final int UNZIP_START = 2000;
    private static final int UNZIP_SUCCESS = 2002;
    private static final int UNZIP_FILE_COMPLETION = 2003;
    private static final int UNZIP_ERROR = 2004;
    private static final int UNZIP_CANCEL = 2005;
    private static final int UNZIP_COMPLETE = 2006;
    private static final int UNZIP_PROGRESS = 3001;

    /**
     * Receives the zip messages; each zip method overwrites it, so messages still queued from an
     * earlier run go to the latest caller.
     */
    private static ZipListener zipListener;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that first
     * initializes ZipManager. That thread must have one, normally the main thread, where every
     * listener callback except onProgress then runs.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Listeners are read when a message is handled, not when it was sent; a null listener
            // turns the message into a no-op.
            switch (msg.what) {
                case UNZIP_START:
                    if (getUnzipListener() != null) {
                        getUnzipListener().start();
                    }
                    break;
                case UNZIP_PROGRESS:
                    if (getUnzipListener() != null) {
                        getUnzipListener().onProgress(msg.arg1);
                    }
                    break;
                case UNZIP_SUCCESS:
                    if (getUnzipListener() != null) {
                        // The object is the path list built in monitorProgress.
                        List<String> entries = (List<String>) msg.obj;
                        getUnzipListener().onUnzipped(entries);
                    }
                    break;
                case UNZIP_COMPLETE:
                    if (getUnzipListener() != null) {
                        getUnzipListener().complete();
                    }
                    break;
                case UNZIP_ERROR:
                    if (getUnzipListener() != null) {
                        String msg1 = (String) msg.obj;
                        getUnzipListener().error(msg1);
                    }
                    break;
                case UNZIP_FILE_COMPLETION:
                    if (getUnzipListener() != null) {
                        getUnzipListener().onSuccess();
                    }
                    break;
                case UNZIP_CANCEL:
                    if (getUnzipListener() != null) {
                        getUnzipListener().cancel();
                    }
                    break;
                case ZIP_START:
                    if (getZipListener() != null) {
                        getZipListener().start();
                    }
                    break;
                case ZIP_PROGRESS:
                    if (getZipListener() != null) {
                        getZipListener().onProgress(msg.arg1);
                    }
                    break;
                case ZIP_SUCCESS:
                    if (getZipListener() != null) {
                        // Null after zipFiles and encryptMxtFile; the inserted record after the
                        // two password methods.
                        Mxt mxt = (Mxt) msg.obj;
                        getZipListener().onZipped(mxt);
                    }
                    break;
                case ZIP_COMPLETE:
                    if (getZipListener() != null) {
                        getZipListener().complete();
                    }
                    break;
                case ZIP_ERROR:
                    if (getZipListener() != null) {
                        String msg1 = (String) msg.obj;
                        getZipListener().error(msg1);
                    }
                    break;
                case ZIP_FILE_COMPLETION:
                    if (getZipListener() != null) {
                        getZipListener().onSuccess();
                    }
                    break;
                case ZIP_CANCEL:
                    if (getZipListener() != null) {
                        getZipListener().cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the unzip messages; unzip overwrites it on each call.
     */
    private static UnzipListener unzipListener;

    /**
     * Extracts file into the app's external "unzip" directory after clearOutputDir has run on it,
     * and reports through listener. A null password for an encrypted archive throws inside the
     * subscriber and is reported as complete() followed by error().
     */
    public static void unzip(android.content.Context context, File file, String password, UnzipListener listener) {
        unzipListener = listener;
        // Posted before any work is queued, so start() comes before the other callbacks of this
        // run.
        handler.sendEmptyMessage(UNZIP_START);

        File outputPath = context.getExternalFilesDir("unzip");
        // clearOutputDir runs on an io thread; because of observeOn, the subscriber below runs on
        // the main thread, so opening and checking the archive happen there.
        Observable.just(new UnzipTask(context, file, password, listener, outputPath))
                .map(ZipManager::clearOutputDir)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                            try {
                                File zipFile = t.getZipFile();
                                File outputPath2 = t.getOutputDir();
                                ZipFile zip = new ZipFile(zipFile);
                                //检查压缩文件状态
                                if (!zip.isValidZipFile()) {
                                    // On this failure path COMPLETE is posted before ERROR, so the
                                    // listener sees complete() and then error().
                                    handler.sendEmptyMessage(UNZIP_COMPLETE);
                                    handler.obtainMessage(UNZIP_ERROR, "Invalid zip file: " + zipFile.getName()).sendToTarget();
                                    return;
                                }
                                // The first ZipFile only inspects the archive. An encrypted one is
                                // reopened with the password, since zip4j takes the password at
                                // construction.
                                if (zip.isEncrypted()) {
                                    zip = new ZipFile(zipFile, t.getPassword().toCharArray());
                                } else {
                                    zip = new ZipFile(zipFile);
                                }
                                ProgressMonitor monitor = zip.getProgressMonitor();
                                // With run-in-thread set, extractAll returns at once and zip4j
                                // extracts on its own thread, reporting through monitor.
                                zip.setRunInThread(true);
                                zip.extractAll(outputPath2.getAbsolutePath());
                                // Moves the wait off the main thread: MonitorCallback polls the
                                // monitor on an io thread and posts the result.
                                Observable.just(new Pair<>(monitor, t.getListener()))
                                        .map(MonitorCallback.INSTANCE)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(result -> {
                                                    // Posted after MonitorCallback has posted its
                                                    // result, so complete() follows onUnzipped, error()
                                                    // or cancel().
                                                    handler.sendEmptyMessage(UNZIP_COMPLETE);
                                                },
                                                error -> {
                                                    handler.sendEmptyMessage(UNZIP_COMPLETE);
                                                    handler.obtainMessage(UNZIP_ERROR, error.getMessage()).sendToTarget();
                                                });
                            } catch (Exception e) {
                                // Catches failures thrown while opening the archive or starting
                                // extraction, such as the NullPointerException from a null
                                // password on an encrypted archive.
                                handler.sendEmptyMessage(UNZIP_COMPLETE);
                                handler.obtainMessage(UNZIP_ERROR, e.getMessage()).sendToTarget();
                            }
                        },
                        error -> {
                            // Reached when an earlier step of the chain fails, such as
                            // clearOutputDir throwing on the io thread.
                            handler.sendEmptyMessage(UNZIP_COMPLETE);
                            handler.obtainMessage(UNZIP_ERROR, error.getMessage()).sendToTarget();
                        });
    }

    /**
     * 解压任务
     */
    static class UnzipTask {
        /**
         * Carries one extraction's inputs from unzip into the Rx steps, so the lambdas read them
         * from the task rather than from the caller's locals.
         */
        private Context context;
        private File zipFile;
        private String password;
        private UnzipListener listener;
        private File outputDir;

        public UnzipTask() {
        }

        public UnzipTask(Context context, File zipFile, String password, UnzipListener listener, File outputDir) {
            this.context = context;
            this.zipFile = zipFile;
            this.password = password;
            this.listener = listener;
            this.outputDir = outputDir;
        }

        public File getZipFile() {
            return zipFile;
        }

        public UnzipListener getListener() {
            return listener;
        }

        public String getPassword() {
            return password;
        }

        public File getOutputDir() {
            return outputDir;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Carries a compression run's monitor, output file, password and listener into the polling
     * step of each zip method.
     */
    static class ZipTask {
        private Context context;
        private ProgressMonitor monitor;
        private File file;
        private ZipListener listener;
        private String password;
        private String name;
        private List<File> files;

        public ZipTask() {
        }

        /**
         * Leaves files null; used by every zip method except zipFilesWithPassword.
         */
        public ZipTask(Context context, ProgressMonitor monitor, File file, String name, String password, ZipListener listener) {
            this.context = context;
            this.monitor = monitor;
            this.file = file;
            this.name = name;
            this.password = password;
            this.listener = listener;
        }

        public ZipTask(Context context, ProgressMonitor monitor, List<File> files, File file, String name, String password, ZipListener listener) {
            this.context = context;
            this.monitor = monitor;
            this.files = files;
            this.file = file;
            this.name = name;
            this.password = password;
            this.listener = listener;
        }

        public ProgressMonitor getMonitor() {
            return monitor;
        }

        public File getFile() {
            return file;
        }

        public ZipListener getListener() {
            return listener;
        }

        public String getPassword() {
            return password;
        }

        public Context getContext() {
            return context;
        }
    }

    private static ZipListener getZipListener() {
        return zipListener;
    }

    private static UnzipListener getUnzipListener() {
        return unzipListener;
    }

    /**
     * 获取不带扩展名的文件名
     */
    private static String getFileNameWithoutExtension(File file) {
        String fileName = file.getName();
        // Drops the last dot and what follows it. "a.tar.gz" gives "a.tar" and "notes" stays
        // "notes". "file." is unchanged because at least one non-dot character must follow the
        // dot, and ".profile" becomes empty.
        String ret = fileName.replaceFirst("[.][^.]+$", "");
        return ret;
    }

    /**
     * Runs FileUtils.clearFolder on the output directory and returns the same task, so it fits a
     * map step before extraction starts.
     */
    static UnzipTask clearOutputDir(UnzipTask t) {
        FileUtils.clearFolder(t.getOutputDir());
        return t;
    }


    /**
     * Blocks the calling thread until the zip4j task reports READY, polling with a short pause
     * between reads.
     */
    public static Object monitorProgress(Pair<ProgressMonitor, UnzipListener> t) {
        while (true) {
            if (t.first.getState().equals(ProgressMonitor.State.READY))
                break;
            // Each pass calls the listener's onProgress directly on the thread running this
            // method, which is the io thread in unzip's chain, not through the handler.
            t.second.onProgress(t.first.getPercentDone());
            pause();

        }
        // Once READY, posts SUCCESS, ERROR or CANCEL according to the monitor's result; the
        // COMPLETE that follows comes from unzip's subscriber.
        if (t.first.getResult().equals(ProgressMonitor.Result.SUCCESS)) {
            // Rebuilds the path from the application context rather than from the task, so it must
            // name the same "unzip" directory that unzip extracts into; every file path found
            // there is sent.
            List<String> entries = FileUtils.listFilePaths(AppUtils2.getContext().getExternalFilesDir("unzip").getAbsolutePath());
            handler.obtainMessage(UNZIP_SUCCESS, entries).sendToTarget();
        } else if (t.first.getResult().equals(ProgressMonitor.Result.ERROR)) {
            handler.obtainMessage(UNZIP_ERROR, t.first.getException().getMessage()).sendToTarget();
        } else if (t.first.getResult().equals(ProgressMonitor.Result.CANCELLED)) {
            handler.sendEmptyMessage(UNZIP_CANCEL);
        }
        return null;
    }

    /**
     * Waits a little between two reads of a zip4j ProgressMonitor. Its state field is not
     * volatile, so a loop that does nothing but re-read it may never see it change.
     */
    private static void pause() {
        try {
            // At 10 ms a pause, a run lasting two seconds is polled about 200 times, with an
            // onProgress call each time.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The polling loops don't check it, and each later sleep
            // then throws at once, so polling continues without waiting.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 压缩文件(多个文件)
     *
     * @param context      上下文
     * @param dstfileList  待压缩文件列表
     * @param zipListener2 结果监听
     */
    public static void zipFiles(Context context, List<File> dstfileList, ZipListener zipListener2) {
        // Writes all files into a new "apks/apks.zip" with DEFLATE at normal level and no
        // encryption. On success, onZipped receives null.
        zipListener = zipListener2;
        // Anything thrown before the Rx chain starts, for instance by addFiles, is reported as
        // complete() followed by error(), with no result message.
        try {
            handler.sendEmptyMessage(ZIP_START);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(CompressionMethod.DEFLATE);
            parameters.setCompressionLevel(CompressionLevel.NORMAL);
            String outputFileName = "apks.zip";
            File outputDir = context.getExternalFilesDir("apks");
            File outputFile = new File(outputDir, outputFileName);
            // Deleting first makes zip4j write a fresh archive; on an existing file, addFiles
            // would add entries to it.
            outputFile.delete();
            ZipFile zipFile = new ZipFile(outputFile);
            ProgressMonitor monitor = zipFile.getProgressMonitor();
            zipFile.setRunInThread(true);
            // Returns once the background task has started; the files are written on zip4j's
            // thread while monitor tracks the work.
            zipFile.addFiles(dstfileList, parameters);
            // Name and password are empty because this archive is neither encrypted nor recorded.
            Observable.just(new ZipTask(context, monitor, outputFile, "", "", zipListener2))
                    .map(t -> {
                        ProgressMonitor monitor1 = t.getMonitor();
                        while (true) {
                            if (monitor1.getState().equals(ProgressMonitor.State.READY))
                                break;
                            // onProgress runs on the io thread here, not through the handler, so a
                            // listener that updates views from it has to switch threads itself.
                            t.getListener().onProgress(monitor1.getPercentDone());
                            pause();
                        }
                        if (monitor1.getResult().equals(ProgressMonitor.Result.SUCCESS)) {
                            handler.obtainMessage(ZIP_SUCCESS, null).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.ERROR)) {
                            handler.obtainMessage(ZIP_ERROR, monitor1.getException().getMessage()).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.CANCELLED)) {
                            handler.sendEmptyMessage(ZIP_CANCEL);
                        }
                        // The subscriber ignores the returned listener and only posts COMPLETE, so
                        // SUCCESS, ERROR or CANCEL reaches the handler before COMPLETE.
                        return t.getListener();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                        },
                        error -> {
                            // Reached when the polling step itself throws; COMPLETE is then posted
                            // before ERROR.
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                            handler.obtainMessage(ZIP_ERROR, error.getMessage()).sendToTarget();
                        });
        } catch (Exception e) {
            handler.sendEmptyMessage(ZIP_COMPLETE);
            handler.obtainMessage(ZIP_ERROR, e.getMessage()).sendToTarget();
        }
    }

    /**
     * zip文件
     *
     * @param context      上下文
     * @param dstfileList  待压缩文件列表
     * @param name         文件名称
     * @param password     压缩文件加密密码
     * @param zipListener2 压缩完成监听
     */
    public static void zipFilesWithPassword(Context context, List<File> dstfileList, String name, String password, ZipListener zipListener2) {
        // Writes AES-encrypted entries to the "zip" directory as name plus ".zip" and, on success,
        // stores the archive and its password in the database.
        zipListener = zipListener2;
        try {
            handler.sendEmptyMessage(ZIP_START);
            ZipParameters parameters = new ZipParameters();
            // Encryption is AES with 256-bit keys; compression settings are left at the
            // ZipParameters defaults.
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            File outputDir = context.getExternalFilesDir("zip");
            // The file is not deleted first, so an archive already named this way gets the new
            // entries added to it.
            File outputFile2 = new File(outputDir, name + ".zip");
            // zip4j takes the password at construction; a null password throws here and lands in
            // the catch below.
            ZipFile zipFile = new ZipFile(outputFile2, password.toCharArray());
            ProgressMonitor monitor = zipFile.getProgressMonitor();
            zipFile.setRunInThread(true);
            zipFile.addFiles(dstfileList, parameters);
            Observable.just(new ZipTask(context, monitor, dstfileList, outputFile2, name, password, zipListener2))
                    .map(t -> {
                        ProgressMonitor monitor1 = t.getMonitor();
                        while (true) {
                            if (monitor1.getState().equals(ProgressMonitor.State.READY))
                                break;
                            t.getListener().onProgress(monitor1.getPercentDone());
                            pause();
                        }
                        // Builds the record from the finished archive, so the size is the archive
                        // file's length and the name includes ".zip".
                        if (monitor1.getResult().equals(ProgressMonitor.Result.SUCCESS)) {
                            File file1 = t.getFile();
                            Mxt mxt = new Mxt();
                            mxt.setName(file1.getName());
                            mxt.setPath(file1.getAbsolutePath());
                            mxt.setType(FileUtils.getFileExtension(file1));
                            mxt.setPassword(t.getPassword());
                            mxt.setSize(file1.length());
                            mxt.setTime(System.currentTimeMillis());
                            mxt.setDay(DateUtils.getCurrentDate());
                            //add password
                            AbstractDao passwordDao = DbManager.getInstance().getDaoSession().getPasswordDao();
                            Password password1 = new Password();
                            password1.setName(mxt.getName());
                            password1.setPinyin(PinyinUtils.getPinyin(mxt.getName()));
                            password1.setWord(PinyinUtils.getSortLetter(mxt.getName()));
                            password1.setJianpin(PinyinUtils.getInitials(mxt.getName()));
                            password1.setPassword(mxt.getPassword());
                            password1.setTime(System.currentTimeMillis());
                            passwordDao.insert(password1);
                            //add mxt
                            DbManager.getInstance().getDaoSession().getMxtDao().insert(mxt);
                            // SUCCESS carries the inserted record to onZipped.
                            handler.obtainMessage(ZIP_SUCCESS, mxt).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.ERROR)) {
                            handler.obtainMessage(ZIP_ERROR, monitor1.getException().getMessage()).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.CANCELLED)) {
                            handler.sendEmptyMessage(ZIP_CANCEL);
                        }
                        return t.getListener();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                        },
                        error -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                            handler.obtainMessage(ZIP_ERROR, error.getMessage()).sendToTarget();
                        });
        } catch (Exception e) {
            handler.sendEmptyMessage(ZIP_COMPLETE);
            handler.obtainMessage(ZIP_ERROR, e.getMessage()).sendToTarget();
        }
    }

    public static void encryptMxtFile(Context context, File inputFile, ZipListener zipListener2) {
        zipListener = zipListener2;
        try {
            // The password is fetched before START is posted, so if this call throws, the listener
            // gets complete() and error() without start().
            String password = SystemNative.getMxt(AppUtils2.getContext());
            handler.sendEmptyMessage(ZIP_START);
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            String name = getFileNameWithoutExtension(inputFile);
            File outputDir = context.getExternalFilesDir("mxt");
            // The output is the input's base name plus ".zip" in the "mxt" directory, so
            // "data.txt" becomes "data.zip"; any old file there is deleted first, so the archive
            // holds only this input.
            File outputFile = new File(outputDir, name + ".zip");
            outputFile.delete();
            ZipFile zipFile = new ZipFile(outputFile, password.toCharArray());
            ProgressMonitor monitor = zipFile.getProgressMonitor();
            zipFile.setRunInThread(true);
            // addFile takes a single file, which is encrypted with the password given to ZipFile
            // and the AES settings above.
            zipFile.addFile(inputFile, parameters);
            Observable.just(new ZipTask(context, monitor, outputFile, name, password, zipListener2))
                    .map(t -> {
                        ProgressMonitor monitor1 = t.getMonitor();
                        while (true) {
                            if (monitor1.getState().equals(ProgressMonitor.State.READY))
                                break;
                            t.getListener().onProgress(monitor1.getPercentDone());
                            pause();
                        }
                        if (monitor1.getResult().equals(ProgressMonitor.Result.SUCCESS)) {
                            // On success, the file named "mxt.txt" in the "mxt" directory is
                            // deleted whatever inputFile was; nothing is written to the database
                            // and onZipped receives null.
                            FileUtils.deleteFile(new File(AppUtils2.getContext().getExternalFilesDir("mxt"), "mxt.txt"));
                            handler.obtainMessage(ZIP_SUCCESS, null).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.ERROR)) {
                            handler.obtainMessage(ZIP_ERROR, monitor1.getException().getMessage()).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.CANCELLED)) {
                            handler.sendEmptyMessage(ZIP_CANCEL);
                        }
                        return t.getListener();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                        },
                        error -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                            handler.obtainMessage(ZIP_ERROR, error.getMessage()).sendToTarget();
                        });
        } catch (Exception e) {
            handler.sendEmptyMessage(ZIP_COMPLETE);
            handler.obtainMessage(ZIP_ERROR, e.getMessage()).sendToTarget();
        }
    }

    /**
     * 把文件放入加密的zip压缩包内，压缩包名为原文件名加哈希值的前三位
     *
     * @param inputFile    输入文件
     */
    public static void encryptFileWithHashName(Context context, File inputFile, String password, String name, ZipListener zipListener2) {
        zipListener = zipListener2;
        try {
            handler.sendEmptyMessage(ZIP_START);
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            String fileNameWithoutExtension = getFileNameWithoutExtension(inputFile);
            HashUtils.getInstance();
            // Appends an underscore and the first three characters of the base name's hash, so
            // "report.pdf" yields an archive named "report_" plus three hash characters and
            // ".zip".
            String fileNameWithoutExtension2 = fileNameWithoutExtension + "_" + HashUtils.hash(fileNameWithoutExtension).substring(0, 3);
            File outputDir = context.getExternalFilesDir("zip");
            File outputFile = new File(outputDir, fileNameWithoutExtension2 + ".zip");
            // As in zipFilesWithPassword, an existing archive with this name is not removed first.
            ZipFile zipFile = new ZipFile(outputFile, password.toCharArray());
            ProgressMonitor monitor = zipFile.getProgressMonitor();
            zipFile.setRunInThread(true);
            zipFile.addFile(inputFile, parameters);
            Observable.just(new ZipTask(context, monitor, outputFile, fileNameWithoutExtension2, password, zipListener2))
                    .map(t -> {
                        ProgressMonitor monitor1 = t.getMonitor();
                        while (true) {
                            if (monitor1.getState().equals(ProgressMonitor.State.READY))
                                break;
                            t.getListener().onProgress(monitor1.getPercentDone());
                            pause();
                        }
                        // Records the archive exactly as zipFilesWithPassword does: a Password
                        // row, then an Mxt row, then SUCCESS carrying the record.
                        if (monitor1.getResult().equals(ProgressMonitor.Result.SUCCESS)) {
                            File file1 = t.getFile();
                            Mxt mxt = new Mxt();
                            mxt.setName(file1.getName());
                            mxt.setPath(file1.getAbsolutePath());
                            mxt.setType(FileUtils.getFileExtension(file1));
                            mxt.setPassword(t.getPassword());
                            mxt.setSize(file1.length());
                            mxt.setTime(System.currentTimeMillis());
                            mxt.setDay(DateUtils.getCurrentDate());
                            //add password
                            AbstractDao passwordDao = DbManager.getInstance().getDaoSession().getPasswordDao();
                            Password password1 = new Password();
                            password1.setName(mxt.getName());
                            password1.setPinyin(PinyinUtils.getPinyin(mxt.getName()));
                            password1.setWord(PinyinUtils.getSortLetter(mxt.getName()));
                            password1.setJianpin(PinyinUtils.getInitials(mxt.getName()));
                            password1.setPassword(mxt.getPassword());
                            password1.setTime(System.currentTimeMillis());
                            passwordDao.insert(password1);
                            //add mxt
                            DbManager.getInstance().getDaoSession().getMxtDao().insert(mxt);
                            handler.obtainMessage(ZIP_SUCCESS, mxt).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.ERROR)) {
                            handler.obtainMessage(ZIP_ERROR, monitor1.getException().getMessage()).sendToTarget();
                        } else if (monitor1.getResult().equals(ProgressMonitor.Result.CANCELLED)) {
                            handler.sendEmptyMessage(ZIP_CANCEL);
                        }
                        return t.getListener();
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                        },
                        error -> {
                            handler.sendEmptyMessage(ZIP_COMPLETE);
                            handler.obtainMessage(ZIP_ERROR, error.getMessage()).sendToTarget();
                        });
        } catch (Exception e) {
            handler.sendEmptyMessage(ZIP_COMPLETE);
            handler.obtainMessage(ZIP_ERROR, e.getMessage()).sendToTarget();
        }
    }

    /**
     * Callbacks for unzip; every method except onProgress runs on the handler's thread, and
     * onUnzipped receives the paths listed in the "unzip" directory.
     */
    public interface UnzipListener {
        void start();

        void onSuccess();

        void complete();

        /**
         * Called from the polling thread with zip4j's percent done.
         */
        void onProgress(int progress);

        void onUnzipped(List<String> entries);

        void error(String error);

        void cancel();
    }

    /**
     * Callbacks for the zip methods; onProgress runs on the polling io thread and the rest on the
     * handler's thread.
     */
    public interface ZipListener {
        void start();

        void onSuccess();

        void onZipped(Mxt file);

        void complete();

        void onProgress(int progress);

        void error(String error);

        void cancel();
    }
}
