/*
 * Holds one entry of a local file listing: path, name, size and folder flag fixed at construction
 * from a File, plus state the import screen sets later, namely a shown entry count for folders,
 * whether the file was already imported, and whether its checkbox is shown and ticked. The fixed
 * values are read once, so later changes on disk do not reach an existing bean.
 */
package com.tormedex.bean;

import java.io.File;

/**
 * A folder or a text file of the local-file browser, one row of the import screen.
 */
public class FileInformationBean {

    private final String path;
    private final String fileName;
    private final long size;
    private final boolean dir;
    /** For a folder: the number of entries it shows, as the row shows it. */
    private String fileNums;
    /**
     * False until setHasBeenImported is called; this class never works it out from the file
     * itself.
     */
    private boolean hasBeenImported;
    private boolean blnIsCheckBoxShow;
    private boolean blnIsChecked;

    public FileInformationBean(File file) {
        this.path = file.getAbsolutePath();
        this.fileName = file.getName();
        this.dir = file.isDirectory();
        // A folder's size is always 0 here; a file's length is read once at construction.
        this.size = dir ? 0 : file.length();
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public boolean isDir() {
        return dir;
    }

    public String getFileNums() {
        return fileNums;
    }

    public void setFileNums(String fileNums) {
        this.fileNums = fileNums;
    }

    public boolean getHasBeenImported() {
        return hasBeenImported;
    }

    public void setHasBeenImported(boolean hasBeenImported) {
        this.hasBeenImported = hasBeenImported;
    }

    public boolean isBlnIsCheckBoxShow() {
        return blnIsCheckBoxShow;
    }

    public void setBlnIsCheckBoxShow(boolean blnIsCheckBoxShow) {
        this.blnIsCheckBoxShow = blnIsCheckBoxShow;
    }

    public boolean isBlnIsChecked() {
        return blnIsChecked;
    }

    public void setBlnIsChecked(boolean blnIsChecked) {
        this.blnIsChecked = blnIsChecked;
    }
}
