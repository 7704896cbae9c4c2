package app.reader;

/** A position as chapter id and offset in that chapter. */
class ChapterPosition {
    String chapterId;
    /**
     * Counted from the chapter's start, not the whole document; 0 is its beginning.
     */
    long offset;
}
