/*
 * Parses the search answer into its common header, a type flag and the list of books. Each book
 * becomes an immutable SearchBookBean built through its constructor. The same bean is also built
 * outside this class for shelf books that match typed text, with their own status values. "bookId"
 * is required for every book, and its absence throws JSONException; every other field is optional.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search answer (168): the books found, or recommended books (type "1") when none matched.
 */
public class BookstoreSearchResultBeanInfo {

    public PublicBean publicBean;
    public String type;
    public List<SearchBookBean> books = new ArrayList<SearchBookBean>();

    public static BookstoreSearchResultBeanInfo parse(JSONObject answer) throws JSONException {
        BookstoreSearchResultBeanInfo info = new BookstoreSearchResultBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // Without a "data" object the type becomes an empty string, so isRecommend reads false.
        info.type = data == null ? "" : data.optString("type");
        JSONArray array = data == null ? null : data.optJSONArray("books");
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, which ends the whole parse.
            JSONObject book = array.getJSONObject(i);
            // The book id uses getString and must be present. The other fields fall back to empty
            // strings.
            info.books.add(new SearchBookBean(book.getString("bookId"), book.optString("bookName"),
                    book.optString("author"), book.optString("coverWap"), book.optString("introduction"),
                    book.optString("status")));
        }
        return info;
    }

    public boolean isSuccess() {
        return publicBean != null && "0".equals(publicBean.getStatus());
    }

    /** Whether the books are recommendations because nothing matched the words. */
    public boolean isRecommend() {
        // Comparing against the literal keeps this false for a null or empty type.
        return "1".equals(type);
    }

    /**
     * A book of the results, or a shelf book matching the typed text. Status "1" finished, "2"
     * ongoing, "4" free for a limited time.
     */
    public static class SearchBookBean {
        /**
         * Not set by parse or the constructor; it stays 0 until a caller assigns it.
         */
        public int index;
        private final String bookId;
        private final String bookName;
        private final String author;
        private final String coverWap;
        private final String introduction;
        private final String status;

        /**
         * Every argument is stored as given. Shelf rows, for example, pass an empty introduction
         * and either "4" or an empty status.
         */
        public SearchBookBean(String bookId, String bookName, String author, String coverWap,
                              String introduction, String status) {
            this.bookId = bookId;
            this.bookName = bookName;
            this.author = author;
            this.coverWap = coverWap;
            this.introduction = introduction;
            this.status = status;
        }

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

        public String getStatus() {
            return status;
        }
    }
}
