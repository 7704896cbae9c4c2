package com.tormedex.reader.view;

/** Where a reader stands in a book: what the shelf saves and the page-change listener hears. */
public class AkDocInfo implements Cloneable {
    public String path;
    public String bookId;
    public String bookName;
    public String chapterId;
    public String chapterName;
    public long currentPos;
    public String pageText;
    public float percent;
    public boolean isStoreBook;

    public AkDocInfo(String path) {
        this.path = path;
    }

    @Override
    public AkDocInfo clone() throws CloneNotSupportedException {
        return (AkDocInfo) super.clone();
    }
}
