package com.tormedex.reader.view;

import java.util.List;

/** The open document's chapters, in stream order. */
public class ChapterList {
    private final List<ChapterInfo> chapters;

    public ChapterList(List<ChapterInfo> chapters) {
        this.chapters = chapters;
    }

    /**
     * Returns the list handed to the constructor itself, so any change to it shows here.
     */
    public List<ChapterInfo> getChapterList() {
        return chapters;
    }
}
