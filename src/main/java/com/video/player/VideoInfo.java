package com.video.player;

/**
 * A video handed to the preview's save handler: where it plays from.
 */
public class VideoInfo {

    private final String path;

    public VideoInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
