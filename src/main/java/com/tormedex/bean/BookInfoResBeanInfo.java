/*
 * Parses the server's book answers into nested beans. ChapterInfoResBeanInfo holds a chapter-list
 * answer. The outer class holds a book page answer, and its BookInfoBean collects the details, the
 * first chapters with the total count, and the comments. ChapterInfo.parse is shared by both
 * answers, so one chapter is read the same way in each. Chapter and comment lists can also hold
 * synthetic "look more" rows made by loadMoreRow, which carry no data.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Book answers of the server.
 */
public class BookInfoResBeanInfo {

    /**
     * A chapter of a book's chapter list.
     */
    public static class ChapterInfo {
        private String chapterId;
        private String chapterName;
        private String isCharge;

        public String getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public String getIsCharge() {
            return isCharge;
        }

        private boolean loadMore;

        /**
         * A "look more" row of a short chapter list, not a chapter.
         */
        public static ChapterInfo loadMoreRow() {
            // A "look more" row has null id, name and charge fields, so callers should check
            // isLoadMore before reading them.
            ChapterInfo row = new ChapterInfo();
            row.loadMore = true;
            return row;
        }

        public boolean isLoadMore() {
            return loadMore;
        }

        /**
         * Missing keys become empty strings through optString.
         */
        static ChapterInfo parse(JSONObject item) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.chapterId = item.optString("chapterId");
            chapter.chapterName = item.optString("chapterName");
            chapter.isCharge = item.optString("isCharge");
            return chapter;
        }
    }

    /**
     * A book's chapter list (110).
     */
    public static class ChapterInfoResBeanInfo {
        private PublicBean publicBean;
        private final List<ChapterInfo> chapterInfoList = new ArrayList<ChapterInfo>();

        /**
         * Never throws: a missing "data" object or "chapters" array leaves the chapter list empty,
         * and only the header is filled.
         */
        public static ChapterInfoResBeanInfo parse(JSONObject answer) {
            ChapterInfoResBeanInfo info = new ChapterInfoResBeanInfo();
            info.publicBean = PublicBean.parse(answer);
            JSONObject data = answer.optJSONObject("data");
            JSONArray chapters = data == null ? null : data.optJSONArray("chapters");
            // Elements are read with optJSONObject, so each one is expected to be a JSON object.
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                info.chapterInfoList.add(ChapterInfo.parse(chapters.optJSONObject(i)));
            }
            return info;
        }

        public PublicBean getPublicBean() {
            return publicBean;
        }

        public List<ChapterInfo> getChapterInfoList() {
            return chapterInfoList;
        }
    }

    /**
     * A comment on a book, or the "look more" row of a comment list.
     */
    public static class CommentInfoBean {
        private String person;
        private String bookComment;
        private boolean loadMore;

        public static CommentInfoBean loadMoreRow() {
            // Like the chapter version, this row leaves person and comment null and is marked only
            // by loadMore.
            CommentInfoBean row = new CommentInfoBean();
            row.loadMore = true;
            return row;
        }

        public String getPerson() {
            return person;
        }

        public String getBookComment() {
            return bookComment;
        }

        public boolean isLoadMore() {
            return loadMore;
        }
    }

    /**
     * A book's own details.
     */
    public static class BookDetailInfoResBean {
        private String bookId;
        private String bookName;
        private String author;
        private String coverUrl;
        private String status;
        private String introduction;
        /**
         * Set with optInt, so a missing or non-numeric market status reads as 0.
         */
        private int marketStatus;
        private String marketId;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        /** Serial state, e.g. "连载" or "完本". */
        public String getStatus() {
            return status;
        }

        public String getIntroduction() {
            return introduction;
        }

        public int getMarketStatus() {
            return marketStatus;
        }

        public String getMarketId() {
            return marketId;
        }

        /**
         * These fields are read from the book's "payWay" and "payTips" keys alongside the other
         * details.
         */
        private String payWay;
        private String payTips;

        public String getRealPayWay() {
            return payWay;
        }

        public String getPayTips() {
            return payTips;
        }
    }

    /**
     * The data of a book's page: its details (null when the server has none), its first chapters
     * with the count of all, and its comments.
     */
    public static class BookInfoBean {
        private BookDetailInfoResBean bookDetailInfoResBean;
        private final List<ChapterInfo> chapterInfoList = new ArrayList<ChapterInfo>();
        /**
         * This is the server's total, which can be larger than chapterInfoList, since the list
         * holds only the first chapters; it is 0 when absent.
         */
        private int chapterCount;
        private final List<CommentInfoBean> commentList = new ArrayList<CommentInfoBean>();

        public BookDetailInfoResBean getBookDetailInfoResBean() {
            return bookDetailInfoResBean;
        }

        public List<ChapterInfo> getChapterInfoList() {
            return chapterInfoList;
        }

        public int getChapterCount() {
            return chapterCount;
        }

        public List<CommentInfoBean> getCommentList() {
            return commentList;
        }
    }

    private PublicBean publicBean;
    /**
     * Created up front, so getBookInfoBean never returns null, even when there is no book in the
     * answer.
     */
    private final BookInfoBean bookInfoBean = new BookInfoBean();

    /**
     * A book's page (157).
     */
    public static BookInfoResBeanInfo parse(JSONObject answer) {
        BookInfoResBeanInfo info = new BookInfoResBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        JSONObject book = data == null ? null : data.optJSONObject("book");
        // Without a "book" object the parse returns early. The details stay null, both lists stay
        // empty and the chapter count stays 0, even if chapters or comments were sent.
        if (book == null) {
            return info;
        }
        BookDetailInfoResBean detail = new BookDetailInfoResBean();
        detail.bookId = book.optString("bookId");
        detail.bookName = book.optString("bookName");
        detail.author = book.optString("author");
        detail.coverUrl = book.optString("coverUrl");
        detail.status = book.optString("status");
        // The JSON key is "intro", but it is stored as introduction.
        detail.introduction = book.optString("intro");
        detail.marketStatus = book.optInt("marketStatus");
        detail.marketId = book.optString("marketId");
        detail.payWay = book.optString("payWay");
        detail.payTips = book.optString("payTips");
        info.bookInfoBean.bookDetailInfoResBean = detail;
        // Chapters, count and comments are read from "data", not from the "book" object.
        JSONArray chapters = data.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            info.bookInfoBean.chapterInfoList.add(ChapterInfo.parse(chapters.optJSONObject(i)));
        }
        info.bookInfoBean.chapterCount = data.optInt("chapterCount");
        JSONArray comments = data.optJSONArray("comments");
        for (int i = 0; comments != null && i < comments.length(); i++) {
            CommentInfoBean comment = new CommentInfoBean();
            comment.person = comments.optJSONObject(i).optString("person");
            // The text comes from the "comment" key.
            comment.bookComment = comments.optJSONObject(i).optString("comment");
            info.bookInfoBean.commentList.add(comment);
        }
        return info;
    }

    public PublicBean getPublicBean() {
        return publicBean;
    }

    public BookInfoBean getBookInfoBean() {
        return bookInfoBean;
    }
}
