package cn.tormedex.sdk;

/**
 * A chapter of a book's chapter list, as the SDK hands it to the host app.
 */
public class AkChapterInfo {
    /**
     * A payStatus left unset is 0, and so reads as free.
     */
    public String chapterId;
    public String chapterName;
    /** 0 free, 1 bought, 2 to be paid for. */
    public int payStatus;
}
