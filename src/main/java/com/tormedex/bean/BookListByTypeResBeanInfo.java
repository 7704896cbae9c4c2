/*
 * Parses one page of a category's book list into the common header, the books of that page, and a
 * flag saying whether more pages exist. A missing "data" object gives no books and no further
 * pages, and the parse never throws for missing keys.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a category's books (107): "data": {"books": [{"bookId", "bookName", "author",
 * "coverWap", "introduction"}], "hasMore" (1: pages follow)}.
 */
public class BookListByTypeResBeanInfo {

    /**
     * A book of the category list.
     */
    public static class BookListByTypeResBean {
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
    }

    /**
     * The fields are public and mutable, so callers may read or replace them directly.
     */
    public PublicBean publicBean;
    public List<BookListByTypeResBean> books = new ArrayList<BookListByTypeResBean>();
    public boolean hasMore;

    public static BookListByTypeResBeanInfo parse(JSONObject answer) {
        BookListByTypeResBeanInfo info = new BookListByTypeResBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("books");
        // The loop stops at once when "books" is absent or not an array.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            BookListByTypeResBean book = new BookListByTypeResBean();
            // Each field is read with optString, so an absent one becomes an empty string.
            book.bookId = item.optString("bookId");
            book.bookName = item.optString("bookName");
            book.author = item.optString("author");
            book.coverWap = item.optString("coverWap");
            book.introduction = item.optString("introduction");
            info.books.add(book);
        }
        // Only the number 1 counts as more pages. For example, "hasMore": 0, a missing key or a
        // missing "data" object all give false, because optInt falls back to 0.
        info.hasMore = data != null && data.optInt("hasMore") == 1;
        return info;
    }
}
