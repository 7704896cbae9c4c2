package com.tormedex.reader.view;

/** A reading position in the open document; type 102 is the state saved on close, 100 a snapshot. */
public class ReadProgress implements Cloneable {
    public String path;
    public String bookId;
    public int chapterIndex;
    public String chapterName;
    public String pageText;
    public long time;
    public long position;
    public long length;
    public int type;
    public long chapterOffset;
    public String chapterId;

    /**
     * The position, length, type and chapter id and offset stay zero or null until set.
     */
    public ReadProgress(String path, int chapterIndex, String chapterName, String pageText, long time) {
        this.path = path;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.pageText = pageText;
        this.time = time;
    }

    /**
     * Shallow copy: primitive fields are copied and the String fields share their references.
     */
    public ReadProgress copy() throws CloneNotSupportedException {
        return (ReadProgress) super.clone();
    }
}
