package com.android.mxt.beans;

import java.io.File;

/**
 * What an encryption run packs besides the user's files: the folder name, the readme file and
 * the config file. All three are null when building them failed.
 */
public class MxtParams {
    private String dirName;
    private File file;
    private File mxt;

    public MxtParams(String dirName, File file, File mxt) {
        this.dirName = dirName;
        this.file = file;
        this.mxt = mxt;
    }

    public String getDirName() {
        return dirName;
    }

    public File getFile() {
        return file;
    }

    public File getMxt() {
        return mxt;
    }
}
