package core;

/** A stretch of a document, as byte positions [start, end). */
public class TextRange {
    public long start;
    public long end;

    /**
     * end is exclusive, so start == end is an empty range.
     */
    public TextRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
