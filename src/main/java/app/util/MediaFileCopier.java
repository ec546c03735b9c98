/*
 * Copies a local file into the shared media collections through MediaStore. It first inserts an
 * entry with name, MIME type and relative path, then streams the file's bytes into the uri the
 * resolver returns. Because the entry exists before any data is written, a failed copy leaves a
 * row behind, and the catch block deletes it.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaFileCopier {

    /**
     * Copies the file into the public gallery: videos under Movies/dirName, everything else under
     * Pictures/dirName. Returns false when the entry can't be made or the copy fails; a failed
     * entry is removed again.
     */
    public static boolean copyToMediaStore(Context context, File file, String dirName) {
        String name = file.getName();
        // The extension is the text after the last dot, lower-cased. A name without a dot passes
        // the whole name. An unknown extension gives a null MIME type, so the file goes under
        // Pictures.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        boolean video = mimeType != null && mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + File.separator + dirName);
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return false;
        }
        // Try-with-resources closes both streams before the catch block runs, so the output is
        // already closed when the entry is deleted.
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new java.io.IOException("no output stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return false;
        }
    }
}
