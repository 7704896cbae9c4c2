/*
 * Parses one page of cloud-shelf reading records into book beans and a hasMore flag, plus the
 * status part. parseJSON fills this instance and returns it, so it can be chained after the
 * constructor. The list is created only when the answer has a data object, so getList gives null
 * for an answer without data and an empty list for data without records.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud shelf answer (213): one page of the user's reading records, newest first, and
 * hasMore = 1 while later pages follow.
 */
public class CloudShelfReadingRecordBean {

    public PublicBean publicBean;
    /**
     * Stays 0 when data is missing; optInt also gives 0 when the key is absent.
     */
    public Integer hasMore = 0;
    private List<CloudShelfReadingRecordBookInfoBean> list;

    public CloudShelfReadingRecordBean parseJSON(JSONObject answer) {
        publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        if (data != null) {
            hasMore = data.optInt("hasMore");
            // A new list on each call, so parsing again replaces the earlier records instead of
            // adding to them.
            list = new ArrayList<CloudShelfReadingRecordBookInfoBean>();
            JSONArray records = data.optJSONArray("list");
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject item = records.optJSONObject(i);
                CloudShelfReadingRecordBookInfoBean book = new CloudShelfReadingRecordBookInfoBean();
                book.bookId = item.optString("bookId");
                book.bookName = item.optString("bookName");
                book.author = item.optString("author");
                // The entry's coverUrl key is stored in the coverWap field.
                book.coverWap = item.optString("coverUrl");
                book.chapterName = item.optString("chapterName");
                list.add(book);
            }
        }
        return this;
    }

    public List<CloudShelfReadingRecordBookInfoBean> getList() {
        return list;
    }

    public void setList(List<CloudShelfReadingRecordBookInfoBean> list) {
        this.list = list;
    }
}
