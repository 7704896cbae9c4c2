package paging;

import core.TextRange;

/** A marked stretch of text: the one being selected, or a saved note. */
public class Selection extends TextRange {
    /** 1 underline, 2 highlight. */
    public int style;
    public String text;
    /**
     * This stays -1 until the note is saved or loaded.
     */
    public int noteId = -1;
    public boolean showEndMark;

    public Selection(long start, long end, int style) {
        super(start, end);
        this.style = style;
    }
}
