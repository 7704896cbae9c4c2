package cn.tormedex.sdk;

/**
 * A book as the SDK hands it to the host app; getContent fills in the chapter it read.
 */
public class AkBookInfo {
    /**
     * Every field is null (bookType 0) until the SDK sets it; cContent stays null until
     * getContent.
     */
    public String bookId;
    public String bookName;
    public String author;
    public String bookCoverUrl;
    /** 1: a book of the store. */
    public int bookType;
    public String publish;
    /** The chapter: the reading position, or the one getContent read. */
    public String cId;
    public String cName;
    /** The chapter's text, set by getContent. */
    public String cContent;

}
