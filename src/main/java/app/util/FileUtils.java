/*
 * Static file helpers that cover several jobs. They read files and streams into bytes or text,
 * list and delete directory trees, and copy files. They write text or bytes into the app's
 * external files directories and map an extension to a normalized type name, an icon resource id
 * or a MIME type. They also build an Intent to open a file. Calls chain: readFileBytes →
 * readStreamBytes → readStream, clearFolder/deleteFile → recursive deleteFileOrFolder, and
 * createOpenFileIntent → getFileExtension → getNormalizedExtension plus getMimeType. Most failures
 * are caught, printed and turned into a null, false or -1 result.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.android.mxt.act.PdfActivity;
import com.android.mxt.act.TxtActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public final class FileUtils {

    public static byte[] readFileBytes(File file) {
        // Null, missing or non-regular input returns null without opening anything. A read failure
        // also yields null.
        if (file != null && file.exists() && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                return readStreamBytes(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Copies the whole stream into memory in 1 KB chunks until read returns -1.
     */
    public static ByteArrayOutputStream readStream(InputStream inStream) {
        if (inStream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, len);
            }
            return outStream;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The input stream is closed here on success and on failure, so callers must not read
            // from it afterwards.
            IoUtils.closeQuietly(inStream);
        }
    }


    public static byte[] readStreamBytes(InputStream inStream) {
        if (inStream == null) {
            return null;
        }
        ByteArrayOutputStream outStream = readStream(inStream);
        // A null here means readStream hit an IOException.
        return outStream == null ? null : outStream.toByteArray();
    }

    /**
     * 判断一个string 是否为Integer
     */
    public static boolean isInteger(String str) {
        try {
            // Integer.valueOf throws for null, empty, non-digit or out-of-range text, so
            // "2147483648" and "1.0" both give false.
            Integer.valueOf(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(int duration) {
        // The duration is in milliseconds. Zero, negative values and anything of a full day or
        // more print "00:00".
        if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
            // Example: 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds,
            // printed as "1:02:05". 65,000 ms prints "01:05".
            int totalSeconds = duration / 1000;

            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

            if (hours > 0) {
                // Hours are unpadded while minutes and seconds always take two digits.
                return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else {
                return formatter.format("%02d:%02d", minutes, seconds).toString();
            }
        } else {
            return "00:00";
        }
    }

    /**
     * '.'去掉 解析为int类型
     */
    public static int parseVersionCode(String str) {
        int result = -1;
        // Dots are dropped and the parts are concatenated, e.g. "1.2.10" → "1210" → 1210. Text
        // that is not a valid int after joining, such as "1.a" or "", yields -1.
        String[] split = str.split("\\.");
        String codeStr = "";
        for (String codeChar : split) {
            codeStr = codeStr + codeChar;
        }
        if (isInteger(codeStr)) {
            result = Integer.parseInt(codeStr);
        }
        return result;
    }



    /**
     * Uppercase hexadecimal digit characters indexed by nibble value 0–15.
     */
    public static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static void clearFolder(File path) {
        // For a directory, each child is deleted recursively but the directory itself is kept. A
        // plain file is deleted outright.
        if (path.isDirectory()) {
            File[] files = path.listFiles();

            for(int i = 0; i < files.length; ++i) {
                deleteFile(files[i]);
            }
        } else if (path.exists()) {
            path.delete();
        }

    }

    /**
     * Overwrites newFile if it exists. Any IOException, including a missing source, gives false.
     */
    public static boolean copyFile(File oldFile, File newFile) {
        try (InputStream fin = new FileInputStream(oldFile);
             OutputStream out = new FileOutputStream(newFile)) {
            byte[] buffer = new byte[2048];

            int len;
            while((len = fin.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean deleteFile(File f) {
        return deleteFileOrFolder(f);
    }

    /**
     * Returns false for null or missing input. A directory's children are deleted first because
     * File.delete only removes empty directories.
     */
    public static boolean deleteFileOrFolder(File file) {
        if (file != null && file.exists()) {
            try {
                if (file.isFile()) {
                    return file.delete();
                }

                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length != 0) {
                        for(int i = 0; i < files.length; ++i) {
                            // Failures deleting children are ignored. The returned value reflects
                            // only the final delete of this directory.
                            deleteFileOrFolder(files[i]);
                        }

                        return file.delete();
                    }

                    return file.delete();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Collects absolute paths of regular files at any depth and omits directories. Returns null
     * when the path is missing or cannot be listed. A subdirectory that cannot be listed
     * contributes nothing.
     */
    public static List<String> listFilePaths(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        } else {
            File[] files = f.listFiles();
            if (files == null) {
                return null;
            } else {
                List<String> filesMap = new ArrayList<>();

                for (File file : files) {
                    if (file.isFile()) {
                        filesMap.add(file.getAbsolutePath());
                    } else if (file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        List<String> nested = listFilePaths(absolutePath);
                        if (nested != null) {
                            filesMap.addAll(nested);
                        }
                    }
                }

                return filesMap;
            }
        }
    }

    /**
     * Same walk as listFilePaths, keeping only files whose name ends with suffix. The test is
     * case-sensitive, and an empty suffix keeps every file.
     */
    public static List<File> listFilesWithSuffix(String path, String suffix) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        } else {
            File[] files = f.listFiles();
            if (files == null) {
                return null;
            } else {
                List<File> filesMap = new ArrayList<>();

                for (File file : files) {
                    if (file.isFile() && file.getName().endsWith(suffix)) {
                        String absolutePath = file.getAbsolutePath();
                        filesMap.add(new File(absolutePath));
                    } else if (file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        List<File> nested = listFilesWithSuffix(absolutePath, suffix);
                        if (nested != null) {
                            filesMap.addAll(nested);
                        }
                    }
                }

                return filesMap;
            }
        }
    }

    public static File getExternalFile(Context context, String type, String file) {
        // The directory is the app-specific external files directory for type. The type null
        // selects its root.
        File parentFile = context.getExternalFilesDir(type);

        return new File(parentFile, file);
    }

    // 返回与文件类型对应的图标资源 id
    public static int getFileIconRes(File file) {
        // A missing file gets the same id as the fallback for unrecognised extensions.
        if (!file.exists()) {
            return 2131492990;
        } else {
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            // With no dot, lastIndexOf returns -1 and the whole name is taken as the extension,
            // e.g. "README" → "readme".
            String name = fileName.substring(index + 1, file.getName().length());

            String extName = name.toLowerCase();
            // Tests use contains rather than equality and run audio, then video, then image, then
            // the others, so the first match decides. For example "docx" lands in the doc branch
            // and "xlsx" in the xls branch.
            if (!extName.contains("m4a") && !extName.contains("mp3") && !extName.contains("mid") && !extName.contains("xmf") && !extName.contains("ogg") && !extName.contains("wav")) {
                if (!extName.contains("3gp") && !extName.contains("mp4")) {
                    if (!extName.contains("jpg") && !extName.contains("gif") && !extName.contains("png") && !extName.contains("jpeg") && !extName.contains("bmp")) {
                        if (extName.contains("apk")) {
                            return 2131492884;
                        } else if (extName.contains("ppt")) {
                            return 2131492995;
                        } else if (extName.contains("xls")) {
                            return 2131493043;
                        } else if (extName.contains("xlsx")) {
                            return 2131493043;
                        } else if (extName.contains("doc")) {
                            return 2131492922;
                        } else if (extName.contains("pdf")) {
                            return 2131492993;
                        } else if (extName.contains("chm")) {
                            return 2131492899;
                        } else if (extName.contains("txt")) {
                            return 2131493016;
                        } else if (extName.contains("zip")) {
                            return 2131493046;
                        } else if (extName.contains(".zip")) {
                            return 2131492990;
                        } else if (extName.contains("xml")) {
                            return 2131492990;
                        } else if (extName.contains("json")) {
                            return 2131492990;
                        } else {
                            return extName.contains("mxt") ? 2131492988 : 2131492990;
                        }
                    } else {
                        return 2131492946;
                    }
                } else {
                    return 2131492987;
                }
            } else {
                return 2131492986;
            }
        }
    }

    public static String getExtension(File file) {
        return getFileExtension(file);
    }

    public static String getFileExtension(File file) {
        // A missing file is reported as "txt".
        if (!file.exists()) {
            return "txt";
        } else {
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            String name = fileName.substring(index + 1, file.getName().length());

            String extName = name.toLowerCase();
            return getNormalizedExtension(extName);
        }
    }

    public static String getNormalizedExtension(String extName) {
        // Folds any extension into a small fixed set by substring tests. Audio becomes "mp3",
        // video "mp4" and images "jpg", e.g. "jpeg" → "jpg" and "docx" → "doc". Anything
        // unrecognised, including "", becomes "txt".
        if (!extName.contains("m4a") && !extName.contains("mp3") && !extName.contains("mid") && !extName.contains("xmf") && !extName.contains("ogg") && !extName.contains("wav")) {
            if (!extName.contains("3gp") && !extName.contains("mp4")) {
                if (!extName.contains("jpg") && !extName.contains("gif") && !extName.contains("png") && !extName.contains("jpeg") && !extName.contains("bmp")) {
                    if (extName.contains("apk")) {
                        return "apk";
                    } else if (extName.contains("ppt")) {
                        return "ppt";
                    } else if (extName.contains("xls")) {
                        return "xls";
                    } else if (extName.contains("xlsx")) {
                        return "xlsx";
                    } else if (extName.contains("doc")) {
                        return "doc";
                    } else if (extName.contains("pdf")) {
                        return "pdf";
                    } else if (extName.contains("chm")) {
                        return "chm";
                    } else if (extName.contains("txt")) {
                        return "txt";
                    } else if (extName.contains("zip")) {
                        return "zip";
                    } else if (extName.contains(".zip")) {
                        return ".zip".replace(".", "");
                    } else if (extName.contains("xml")) {
                        return "xml";
                    } else {
                        return extName.contains("json") ? "json" : "txt";
                    }
                } else {
                    return "jpg";
                }
            } else {
                return "mp4";
            }
        } else {
            return "mp3";
        }
    }

    /**
     * Decodes the file as UTF-8 and joins lines with their line breaks removed. On an error it
     * returns whatever was read before it, possibly "".
     */
    public static String readFileText(Context context, String path) {
        File file = new File(path);
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line;
            while((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            // inputStream is closed again in finally. That second close also covers the error
            // path, where these closes are skipped.
            bufferedReader.close();
            inputStream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return stringBuilder.toString();
    }

    /**
     * Returns null when MimeTypeMap does not know the extension. A dotless name is looked up by
     * its whole lowercased name.
     */
    public static String getMimeType(File file) {
        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        String filename = fileName.substring(index + 1, fileName.length());
        filename = filename.toLowerCase();
        String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);

        return extension;
    }

    /**
     * Returns null for a missing file. Because unknown extensions normalize to "txt", any
     * unrecognised file also opens through the TxtActivity branch.
     */
    public static Intent createOpenFileIntent(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        } else {
            String fileExtension = getFileExtension(file);
            Intent intent;
            if (fileExtension.equals("txt")) {
                Uri uri = Uri.parse("file://" + filePath);
                intent = new Intent(TxtActivity.class.getName());
                intent.setDataAndType(uri, "text/plain");
            } else if (fileExtension.equals("pdf")) {
                Uri uri = Uri.parse("file://" + filePath);
                intent = new Intent(PdfActivity.class.getName());
                intent.setDataAndType(uri, "application/pdf");
            } else {
                intent = new Intent("android.intent.action.VIEW");
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri uri = FileProvider.getUriForFile(AppUtils2.getContext(), AppUtils2.getContext().getPackageName() + ".provider", file);
                    intent.addFlags(1);
                    intent.setDataAndType(uri, getMimeType(file));
                } else {
                    intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
                }
                intent.addFlags(268435456);
            }
            return intent;
        }
    }

    /**
     * Unlike readFileText, this returns null on a missing file or a read error and logs the cause.
     * Line breaks are dropped from the result as well.
     */
    public static String readTextFileOrNull(Context context, String file) {
        StringBuilder sb = new StringBuilder();

        try (InputStream inputStream = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            Log.e("FileUtil", "文件不存在: " + file, e);
            return null;
        } catch (IOException e) {
            Log.e("FileUtil", "读取文件异常", e);
            return null;
        }

        return sb.toString();
    }

    public static File saveImageToCache(Context context, byte[] bytes) {
        File cacheDir = context.getExternalFilesDir("cache");
        // The name is the current time in milliseconds plus ".jpg". The bytes are written as
        // given, without checking their format. Any exception returns null.
        File file = new File(cacheDir, System.currentTimeMillis() + ".jpg");

        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            outputStream.write(bytes);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }

        return file;
    }

    public static boolean writeBytesToFile(Context context, String type, String content, String fileName) {
        File file = new File(context.getExternalFilesDir(type), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // String.getBytes() uses the platform default charset, unlike saveTextToFile, which
            // writes UTF-8. An existing file is overwritten.
            fos.write(content.getBytes());

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File saveTextToFile(Context context, String type, String centent, String fileName) {
        // Null or empty content or file name returns null without touching storage.
        if (!TextUtils.isEmpty(centent) && !TextUtils.isEmpty(fileName)) {
            File file = context.getExternalFilesDir(type);
            File insideFile = new File(file, fileName);

            // The append flag false truncates an existing file. An IOException returns null
            // instead of the file.
            try (FileOutputStream fos = new FileOutputStream(insideFile, false);
                 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, StandardCharsets.UTF_8))) {
                bw.write(centent);
                bw.flush();
            } catch (IOException e) {
                return null;
            }

            return insideFile;
        } else {
            return null;
        }
    }
}
