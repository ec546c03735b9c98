package app.video;

/**
 * Clicks reported by MxtVideoPlayer.
 */
public interface OnMxtClickListener {

    /**
     * The save button was pressed; path is the JPEG the current frame was written to.
     */
    void onSaveImage(String path);

    void onClick(String path, ClickAction action);
}
