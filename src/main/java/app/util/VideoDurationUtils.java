package app.util;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;

public class VideoDurationUtils {

    public static String TAG = "VideoUtils";

    /**
     * Returns null if the file is missing or has no duration metadata. Otherwise returns the duration in milliseconds, parsed
     * from the retriever's text metadata.
     */
    public static Long getVideoDuration(File file) {
        if (!file.exists()) {
            Log.e(TAG, "视频文件不存在");
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? null : Long.valueOf(duration);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "release failed", e);
            }
        }
    }

}
