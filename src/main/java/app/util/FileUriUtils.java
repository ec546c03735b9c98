/*
 * Resolves an Android Uri to a filesystem path string, returning null when it cannot. getFilePath
 * chooses a strategy by API level and Uri shape. Below KitKat it takes the path from the Uri or
 * from the provider's _data column. From KitKat up to but not including Q, document Uris from the
 * external-storage, downloads and media providers are mapped to a path or re-queried against a
 * public content Uri. From Q on, content is copied into the app's external cache and the copy's
 * path is returned.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUriUtils {

    /**
     * The query helpers request both columns through this array; only _data is read for the path,
     * while copyContentToCache looks up _display_name with its own full projection.
     */
    public static final String[] PROJECTION = new String[]{"_data", "_display_name"};


    /**
     * Copies in 4 KiB chunks until read returns 0 or -1, then flushes; neither stream is closed
     * here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024 * 4];

        int read;
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }

        output.flush();
    }

    /**
     * Queries the Uri itself with no selection, so it suits Uris that already name a single row.
     */
    public static String getDataPath(final Context context, final Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Returns the _data string of the first row, or null for a null Uri, a null cursor or an empty
     * result. A failure inside the row read closes the cursor, attaching any close failure as
     * suppressed, and rethrows; an IllegalArgumentException, such as getColumnIndexOrThrow reports
     * for a missing column, is then logged here and becomes null, while other exceptions reach the
     * caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }

        try {
            Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        final int column_index = cursor.getColumnIndexOrThrow("_data");
                        if (column_index != -1) {
                            String data = cursor.getString(column_index);
                            // Closed here because this return skips the close further down.
                            cursor.close();
                            return data;
                        }
                    }
                } catch (Throwable e) {
                    try {
                        cursor.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                    throw e;
                }
            }

            // Reached when the cursor had no rows; it is closed before falling through to null.
            if (cursor != null) {
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDownloadsPath(Context context, Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);

        Uri contentUri;
        try {
            contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
        return getDataPath(context, contentUri);
    }

    /**
     * Splits a document id of the form volume:relative path, e.g. "primary:DCIM/a.jpg" gives the
     * external storage directory plus "/DCIM/a.jpg". Only the primary volume is resolved; any
     * other volume gives null.
     */
    public static String getExternalStoragePath(Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        if ("primary".equalsIgnoreCase(split[0])) {
            return Environment.getExternalStorageDirectory() + "/" + split[1];
        }

        return null;
    }

    /**
     * A null context or Uri returns null before any API-level branching.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return getLegacyPath(context, uri);
        }

        // Between KitKat and Q only document Uris from the three known providers return here;
        // everything else falls through to the scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (DocumentsContract.isDocumentUri(context, uri)) {

                    if (isExternalStorageDocument(uri)) {
                        return getExternalStoragePath(uri);
                    }

                    if (isDownloadsDocument(uri)) {
                        return getDownloadsPath(context, uri);
                    }

                    if (isMediaDocument(uri)) {
                        return getMediaPath(context, uri);
                    }
                }
                }
        }

        // From Q on every Uri goes to the copy path, so the scheme checks below run only below Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return copyContentToCache(context, uri);
        }

        // A content Uri from the photos provider is answered with its last path segment instead of
        // a query; other content Uris are queried for _data.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }

            return getDataPath(context, uri);
        }

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * The media document id has the form type:row id, e.g. "image:17" queries the external images
     * table with _id 17. A type other than image, video or audio leaves contentUri null, which
     * getDataColumn turns into null.
     */
    public static String getMediaPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String[] idSplit = docId.split(":");
        String type = idSplit[0];

        Uri contentUri = null;
        if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        return getDataColumn(context, contentUri, "_id=?", new String[]{idSplit[1]});
    }

    /**
     * A Uri with no scheme or the file scheme is taken as a path as is; a content Uri is queried
     * for the first row's _data; any other scheme gives null.
     */
    public static String getLegacyPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || "file".equals(scheme)) {
            data = uri.getPath();
        } else if ("content".equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndexOrThrow("_data");
                        data = cursor.getString(index);
                    }
                } catch (Throwable e) {
                    try {
                        cursor.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }

                    throw e;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents"
                .equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents"
                .equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content"
                .equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents"
                .equals(uri.getAuthority());
    }

    /**
     * A file Uri is returned as its path without copying. A content Uri is copied into the
     * external cache directory under its display name, replacing an earlier copy of the same name.
     * An IOException, including a missing display name or a name that escapes the cache directory,
     * is logged and gives null; any other scheme also gives null.
     */
    public static String copyContentToCache(Context context, Uri uri) {
        File finaFile = null;
        if (!uri.getScheme().equals("file")) {
            if (uri.getScheme().equals("content")) {
                ContentResolver contentResolver = context.getContentResolver();

                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        int index = cursor.getColumnIndex("_display_name");
                        String name = null;
                        if (index >= 0) {
                            name = cursor.getString(index);
                        }
                        if (name == null) {
                            throw new IOException("No display name");
                        }

                        // With no dot, lastIndexOf gives -1 and extension becomes the whole name,
                        // so the name is used unchanged in that case. E.g. "clip.mp4" gives
                        // extension "mp4" and fileName "clip.mp4".
                        String extension = name.substring(name.lastIndexOf(".") + 1);
                        String fileName = name.lastIndexOf(".") < 0 ? name : name.replace("." + extension, "") + "." + extension;
                        File cacheDir = context.getExternalCacheDir();
                        File file = new File(cacheDir.getAbsolutePath(), fileName);
                        // Rejects names whose canonical path leaves the cache directory, such as
                        // one containing "../". The appended separator keeps a sibling directory
                        // whose name merely starts with the cache directory's name from passing.
                        if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        // Both streams are closed by try-with-resources even if the copy fails;
                        // finaFile is set only after the copy completes.
                        try (InputStream inputStream = contentResolver.openInputStream(uri);
                             FileOutputStream fos = new FileOutputStream(file)) {
                            copyStream(inputStream, fos);
                        }
                        finaFile = file;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            finaFile = new File(uri.getPath());
        }
        return finaFile != null ? finaFile.getAbsolutePath() : null;
    }
}
