package com.tormedex.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A chapter of a book, one row of the chapters table. Fields left null are not written by
 * updateCatelog.
 */
public class CatelogInfo implements Serializable {

    public String bookid;
    public String catelogid;
    public String catelogname;
    /** The chapter's text file once downloaded. */
    public String path;
    public String ispay;
    public String isalreadypay;
    /** "0" downloaded, "1" to download, "-1" downloading. */
    public String isdownload;
    public String isread;
    public long currentPos;

    public CatelogInfo(String bookid, String catelogid) {
        this.bookid = bookid;
        this.catelogid = catelogid;
    }

    /**
     * The chapter's text is on disk.
     */
    public boolean isAvailable() {
        // All three must hold. A file removed after download makes the chapter unavailable
        // although its flag still says "0". The existence check reads the disk.
        return "0".equals(isdownload) && !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
