/*
 * Byte-level media helpers: reading a whole file into memory, compressing an image with Luban
 * through a temporary cache directory, JPEG-encoding a Bitmap, and extracting a video's first
 * frame along with its formatted duration. compressFile builds on readFileBytes, and
 * extractVideoFrame builds on compressBitmap. Failures are caught and returned as null.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import top.zibin.luban.Luban;

public class MediaUtils {

    /**
     * Reads the whole file into memory in 1 KB chunks; any failure returns null after both streams
     * are closed.
     */
    public static byte[] readFileBytes(String filename) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(filename));
            int len = 0;
            byte buffer[] = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                bos.close();
            } catch (IOException e) {
                //Ignore
            }
        }
        return null;
    }

    /**
     * 返回压缩后的文件内容
     *
     * @param filename
     * @return
     */
    public static byte[] compressFile(String filename) {
        // Luban writes to the external "cache" files directory, with 1024 passed as its ignoreBy
        // threshold; only the first output file is read.
        byte[] resBuffer = null;

        File tmpFile = null;
        Context context = AppUtils2.getContext();
        File tmpDir = context.getExternalFilesDir("cache");
        try {
            List<File> fileList = Luban.with(context)
                    .load(filename)
                    .setTargetDir(tmpDir.getAbsolutePath())
                    .ignoreBy(1024)
                    .get();
            if (AppUtils2.isNotEmpty(fileList)) {
                tmpFile = fileList.get(0);
                resBuffer = readFileBytes(tmpFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block deletes the first output file and then the whole cache directory,
            // including anything else stored there.
            if (tmpFile != null && tmpFile.exists()) tmpFile.delete();
            FileUtils.deleteFileOrFolder(tmpDir);
        }

        return resBuffer;
    }

    /**
     * Returns null for a null or recycled bitmap; quality is the JPEG quality passed to compress.
     */
    public static byte[] compressBitmap(Bitmap bmp, int quality) {
        if (bmp == null || bmp.isRecycled()) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byte[] byteArray = stream.toByteArray();

            return byteArray;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the JPEG bytes (quality 80) of the sync frame nearest time 0, together with the
     * formatted duration, or null when no frame is available or the metadata cannot be parsed.
     */
    public static Pair<byte[], String> extractVideoFrame(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap videoThumbnail = null;

        try {
            retriever.setDataSource(videoPath);
            // 获取视频的第一帧作为缩略图
            videoThumbnail = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            if (videoThumbnail == null) {
                return null;
            }

            byte[] bytes = compressBitmap(videoThumbnail, 80);
            // The duration is in milliseconds; null metadata or a value above Integer.MAX_VALUE
            // throws NumberFormatException, an IllegalArgumentException, which is caught so the
            // method returns null.
            String mDuration = FileUtils.formatDuration(Integer.parseInt("" + Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));

            return new Pair<>(bytes, mDuration);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // The bitmap can be recycled here because its bytes are already copied; the retriever
            // is released on every path.
            if (videoThumbnail != null && !videoThumbnail.isRecycled()) {
                videoThumbnail.recycle();
            }
            retriever.release();
        }
        return null;
    }


}
