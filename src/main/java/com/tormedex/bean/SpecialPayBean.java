package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's books (108): "data": {"kind": "pay" (a pay topic) or "block" (a block of books),
 * "books": [{"bookId", "bookName", "author", "coverWap", "introduction"}]}. The books of a pay
 * topic are in books, those of a block in blockBooks.
 */
public class SpecialPayBean {

    /**
     * A book of a pay topic.
     */
    public static class SpecialBook {
        public String bookId;
        public String bookName;
        public String author;
        public String coverWap;
        public String introduction;
    }

    public PublicBean publicBean;
    public String kind;
    public List<SpecialBook> books = new ArrayList<SpecialBook>();
    public List<BookInfoBySpecialBlock> blockBooks = new ArrayList<BookInfoBySpecialBlock>();

    /**
     * Exact, case-sensitive match. A null kind gives false.
     */
    public boolean isPay() {
        return "pay".equals(kind);
    }

    public static SpecialPayBean parse(JSONObject answer) {
        SpecialPayBean bean = new SpecialPayBean();
        bean.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // kind is null without data, and isPay() is then false.
        bean.kind = data == null ? null : data.optString("kind");
        JSONArray list = data == null ? null : data.optJSONArray("books");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // kind is fixed for the whole answer, so every book lands in the same list. Any kind
            // other than "pay" counts as a block.
            if (bean.isPay()) {
                SpecialBook book = new SpecialBook();
                book.bookId = item.optString("bookId");
                book.bookName = item.optString("bookName");
                book.author = item.optString("author");
                book.coverWap = item.optString("coverWap");
                book.introduction = item.optString("introduction");
                bean.books.add(book);
            } else {
                bean.blockBooks.add(BookInfoBySpecialBlock.parse(item));
            }
        }
        return bean;
    }
}
