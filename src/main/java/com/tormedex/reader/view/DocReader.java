package com.tormedex.reader.view;

import java.io.IOException;
import java.util.List;

/** Reads a document's bytes at byte positions and knows its chapters. */
public interface DocReader {
    /**
     * A byte position, in the units of length() and the chapter lengths; the next read starts
     * here.
     */
    void seek(long pos);

    /** Fills buf from the position on and moves past what it read; -1 at the end. */
    int read(byte[] buf);

    /** The position's offset in its chapter. */
    long getChapterOffset();

    /** The chapter of the last read's start (true) or of the current position (false). */
    int getChapterIndex(boolean atReadStart);

    boolean hasNextChapter(int chapterIndex);

    long getPosition() throws IOException;

    /**
     * Can grow after reload(), so a value kept from before may fall short of the end.
     */
    long length();

    String getChapterName(int chapterIndex);

    List<ChapterInfo> getChapters();

    /** Reads the document's length again (it may have grown). */
    void reload();

    void close() throws IOException;

    String getEncoding();
}
