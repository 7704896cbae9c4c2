/*
 * Holds one book of a block-style topic. The package-private parse fills it from one JSON item,
 * and the getters only read those fields back.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * A book of a topic that is a block of books (108 with "kind" "block").
 */
public class BookInfoBySpecialBlock {
    private String bookId;
    private String bookName;
    private String author;
    private String coverWap;
    private String introduction;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverWap() {
        return coverWap;
    }

    public String getIntroduction() {
        return introduction;
    }

    /**
     * Each field uses optString, so a missing key becomes an empty string, not null and not an
     * exception. Only classes in this package can call it.
     */
    static BookInfoBySpecialBlock parse(JSONObject item) {
        BookInfoBySpecialBlock book = new BookInfoBySpecialBlock();
        book.bookId = item.optString("bookId");
        book.bookName = item.optString("bookName");
        book.author = item.optString("author");
        book.coverWap = item.optString("coverWap");
        book.introduction = item.optString("introduction");
        return book;
    }
}
