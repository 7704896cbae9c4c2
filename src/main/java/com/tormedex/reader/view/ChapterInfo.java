package com.tormedex.reader.view;

/** A chapter of the open document: its id, name and length in bytes. */
public class ChapterInfo {
    public String id;
    public String name;
    /**
     * Bytes, the same unit as the byte positions DocReader seeks to and reads at.
     */
    public long length;

    public ChapterInfo(String id, String name, long length) {
        this.id = id;
        this.name = name;
        this.length = length;
    }
}
