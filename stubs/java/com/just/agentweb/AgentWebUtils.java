package com.just.agentweb;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in of AgentWeb's AgentWebUtils (com.just.agentweb, not served): the one helper the app
 * calls.
 */
public class AgentWebUtils {

    /**
     * File paths of the given uris: file uris give their path, content uris are copied to the
     * app's cache. Null when one of them cannot be read.
     */
    public static String[] uriToPath(Context context, Uri[] uris) {
        if (context == null || uris == null || uris.length == 0) {
            return null;
        }
        String[] paths = new String[uris.length];
        for (int i = 0; i < uris.length; i++) {
            Uri uri = uris[i];
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                paths[i] = uri.getPath();
                continue;
            }
            try {
                paths[i] = copyToCache(context, uri);
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
        return paths;
    }

    private static String copyToCache(Context context, Uri uri) throws IOException {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(context.getCacheDir(), "agentweb");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
        return out.getAbsolutePath();
    }
}
