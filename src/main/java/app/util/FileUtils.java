package app.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Locale;

public final class FileUtils {

    /**
     * Returns null for a null, missing or non-regular file and on read errors.
     */
    public static byte[] readFileBytes(File file) {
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
     * Reads to the end in 1024-byte chunks. The stream is always closed, even on error, and an
     * IOException gives null.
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
            IoUtils.closeQuietly(inStream);
        }
    }


    public static byte[] readStreamBytes(InputStream inStream) {
        if (inStream == null) {
            return null;
        }
        ByteArrayOutputStream outStream = readStream(inStream);
        // readStream has already closed inStream, so callers must not reuse it.
        return outStream == null ? null : outStream.toByteArray();
    }

    /**
     * 判断一个string 是否为Integer
     */
    public static boolean isInteger(String str) {
        try {
            // Integer.valueOf accepts a sign. Null, empty text and values outside int range give
            // false.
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
        // Input is in milliseconds; zero, negative values or a full day or more give "00:00". For
        // example, 3725000 gives "1:02:05" and 65000 gives "01:05".
        if (duration > 0 && duration < 24 * 60 * 60 * 1000) {
            int totalSeconds = duration / 1000;

            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;

            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

            if (hours > 0) {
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
        // Joins the dot-separated parts, e.g. "1.2.10" becomes 1210; gives -1 when the joined text
        // is not an int.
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



    public static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

}
