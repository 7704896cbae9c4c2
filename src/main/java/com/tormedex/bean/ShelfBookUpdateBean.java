/*
 * Parses the data object of the shelf update answer into per-book status entries and five string
 * settings sent alongside them. parse takes the data object itself, not the whole answer, so
 * callers unwrap data first, as MakeUp231BeanInfo does. Book entries keep the server's order; the
 * settings are plain strings, empty when their key is absent.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of the shelf update answer (231): each book's state and the addresses to keep.
 */
public class ShelfBookUpdateBean {

    public List<ShelfBookStatus> shelfBookStatus = new ArrayList<ShelfBookStatus>();
    public String classifyUrl;
    public String featuredUrl;
    public String max_num;
    public String baseUrl;
    public String baseUrlLimit;

    public static ShelfBookUpdateBean parse(JSONObject data) {
        ShelfBookUpdateBean bean = new ShelfBookUpdateBean();
        JSONArray list = data.optJSONArray("shelfBookStatus");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            ShelfBookStatus status = new ShelfBookStatus();
            status.bookid = item.optString("bookid");
            // An absent newChapter defaults to 1, not 0, so a book without the key does not count
            // as having new chapters. Example: {"bookid":"7"} gives newChapter 1 and marketStatus
            // 0.
            status.newChapter = item.optInt("newChapter", 1);
            // optInt with no default gives 0 for an absent key.
            status.marketStatus = item.optInt("marketStatus");
            status.marketId = item.optString("marketId");
            status.turn = item.optString("turn");
            bean.shelfBookStatus.add(status);
        }
        bean.classifyUrl = data.optString("classifyUrl");
        bean.featuredUrl = data.optString("featuredUrl");
        bean.max_num = data.optString("max_num");
        bean.baseUrl = data.optString("baseUrl");
        bean.baseUrlLimit = data.optString("baseUrlLimit");
        return bean;
    }

    public static class ShelfBookStatus {
        public String bookid;
        /** 0 when the book has chapters after the last one the app holds. */
        public int newChapter;
        public int marketStatus;
        public String marketId;
        public String turn;
    }
}
