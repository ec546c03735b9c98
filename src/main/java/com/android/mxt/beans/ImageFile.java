package com.android.mxt.beans;

/**
 * An image offered for a PDF, with its picked state.
 */
public class ImageFile {
    private String filePath;
    private boolean checked;

    public ImageFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
