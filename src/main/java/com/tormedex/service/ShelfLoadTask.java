package com.tormedex.service;

import com.tormedex.bean.BookInfo;

/**
 * What a chapter load is for: the book, where the chapter lies ("1" next, "2" previous, "3"
 * current) and which screen asked.
 */
public class ShelfLoadTask {

    /**
     * Book and location are fixed when the task is built. The fields naming the asking screen are
     * set afterwards and may stay null.
     */
    public final String location;
    public final BookInfo book;
    public String activityName;
    public String loadPosition;
    public String pageName;
    public String sourceType;

    public ShelfLoadTask(String location, BookInfo book) {
        this.location = location;
        this.book = book;
    }
}
