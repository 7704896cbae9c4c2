/*
 * Fills the search page's hot words and edit-box hints from an answer, along with the common
 * header. Unlike the other parsers, it fills an existing instance and returns that same instance,
 * so it can be called on a new object in one expression. A key entry that is not an object or has
 * no "key" throws JSONException.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's answer (165): the hot words and the edit box's hints. Also parsed from the
 * answer kept in the HTTP cache under "165".
 */
public class BookstoreSearchBeanInfo {

    public PublicBean publicBean;
    public List<BookstoreSearchKeyBean> hotKeys = new ArrayList<BookstoreSearchKeyBean>();
    public List<BookstoreSearchKeyBean> editKeys = new ArrayList<BookstoreSearchKeyBean>();

    public BookstoreSearchBeanInfo parseJSON(JSONObject answer) throws JSONException {
        // Both lists are replaced, not added to, so parsing a second answer drops the earlier
        // keys.
        publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        hotKeys = keys(data == null ? null : data.optJSONArray("hotKeys"));
        editKeys = keys(data == null ? null : data.optJSONArray("editKeys"));
        return this;
    }

    /**
     * A null array gives an empty list, so hotKeys and editKeys are never null after a parse.
     */
    private static List<BookstoreSearchKeyBean> keys(JSONArray array) throws JSONException {
        List<BookstoreSearchKeyBean> keys = new ArrayList<BookstoreSearchKeyBean>();
        for (int i = 0; array != null && i < array.length(); i++) {
            BookstoreSearchKeyBean key = new BookstoreSearchKeyBean();
            key.key = array.getJSONObject(i).getString("key");
            keys.add(key);
        }
        return keys;
    }

    public boolean isSuccess() {
        return publicBean != null && "0".equals(publicBean.getStatus());
    }

    public boolean isExistData() {
        // Only hot words count here, so an answer that has hints but no hot words reports no data.
        return !hotKeys.isEmpty();
    }

    public static class BookstoreSearchKeyBean {
        public String key;

        public String getKey() {
            return key;
        }
    }
}
