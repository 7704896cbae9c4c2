package com.tormedex.bean;

/**
 * One row of the cloud shelf: a book the user has read, with the chapter text shown under it
 * (the last chapter read).
 */
public class CloudShelfReadingRecordBookInfoBean {

    public String bookId;
    public String bookName;
    public String author;
    /**
     * Filled from the answer's "coverUrl" field.
     */
    public String coverWap;
    public String chapterName;
}
