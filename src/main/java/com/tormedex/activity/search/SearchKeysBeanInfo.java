package com.tormedex.activity.search;

import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The prompts for a typed text: the shelf's books that match it and the server's key words.
 */
public class SearchKeysBeanInfo {

    public AutoSearchLenovoBeanInfo mSearchKeys;
    private final List<BookstoreSearchResultBeanInfo.SearchBookBean> books =
            new ArrayList<BookstoreSearchResultBeanInfo.SearchBookBean>();

    /** Shelf books become search rows; a free book shows the "4" (限免) badge. */
    public void addLocalBooks(List<BookInfo> localBooks) {
        // Rows accumulate. Nothing in this class clears them, so a second call appends to the
        // first.
        for (BookInfo book : localBooks) {
            // Shelf books carry no introduction, hence the empty one.
            books.add(new BookstoreSearchResultBeanInfo.SearchBookBean(book.bookid, book.bookname, book.author,
                    book.coverurl, "", book.isShowFreeStatus(book.marketStatus) ? "4" : ""));
        }
    }

    public List<BookstoreSearchResultBeanInfo.SearchBookBean> getBooks() {
        return books;
    }

    public List<AutoSearchLenovoBeanInfo.AutoSearchLenovoBean> getKeys() {
        // When there is no server answer yet, this returns a fresh empty list, so callers can
        // iterate. Items added to that list are lost.
        return mSearchKeys == null ? new ArrayList<AutoSearchLenovoBeanInfo.AutoSearchLenovoBean>() : mSearchKeys.keys;
    }

    public boolean isExistBooks() {
        return !books.isEmpty();
    }

    public boolean isExistKeys() {
        return mSearchKeys != null && mSearchKeys.isExistKeys();
    }
}
