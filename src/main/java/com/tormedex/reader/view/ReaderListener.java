package com.tormedex.reader.view;

import android.content.Context;

import java.util.List;

/** The app's side of the reader: saves positions and notes, shows notes and picture tips, turns chapters. */
public interface ReaderListener {
    /** Saves where the reader stands; negative on failure. */
    int saveDocument(AkDocInfo info, boolean isAuto);

    /**
     * Keyed by the book id, while addNoteByPosition names the book by its file path.
     */
    void uploadAutoBookmark(Context context, String bookId);

    /** Saves the selection as a note: {noteId, start, end, text or null}, or null. */
    String[] addNoteByPosition(DocReader reader, String charsetName, String chapterName, String selectedText, String filePath,
                               long start, long end, int style, long docLength, int chapterIndex, String encoding,
                               AkReaderView view, List<ChapterInfo> chapterList);

    void viewNote(Context context);

    /**
     * The position and width are floats, the same type Android gives touch coordinates in.
     */
    void showPicTips(Context context, String picPath, float x, float y, float width);

    /** The reader came to the end (next true) or the start of its document. */
    void onDocumentEnd(boolean next);

    /** The document opened (ok) or could not be opened. */
    void onDocumentOpened(boolean ok);

    /** A tap in the middle of the page. */
    void onMenu();
}
