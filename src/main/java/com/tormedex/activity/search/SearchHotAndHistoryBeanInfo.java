package com.tormedex.activity.search;

import android.content.Context;

import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's hot words (with the edit box's hints) and the words searched before, newest
 * first. The history is kept in the preferences under "search_history" as a JSON array.
 */
public class SearchHotAndHistoryBeanInfo {

    /**
     * The whole history is stored as one JSON array string under this key, so a save overwrites
     * the previous one.
     */
    private static final String HISTORY_KEY = "search_history";

    public BookstoreSearchBeanInfo searchHotInfo = new BookstoreSearchBeanInfo();
    private final List<String> historyList = new ArrayList<String>();

    public void initHotHistory(Context context) {
        // Cleared first, so calling this twice does not append the saved words a second time.
        historyList.clear();
        try {
            // The "[]" default lets a first run parse to an empty list instead of failing.
            JSONArray saved = new JSONArray(PreferenceUtil.getInstance(context).getString(HISTORY_KEY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                historyList.add(saved.getString(i));
            }
        } catch (JSONException e) {
            // If the stored text does not parse, the whole history is dropped rather than a part
            // of it being kept.
            historyList.clear();
        }
    }

    public void saveSearchHistoryToShareFile(Context context) {
        // Writes the list in its current order, so the newest-first order survives a restart.
        // Changes are kept only when this is called.
        PreferenceUtil.getInstance(context).putString(HISTORY_KEY, new JSONArray(historyList).toString());
    }

    public BookstoreSearchBeanInfo getSearchHotInfo() {
        return searchHotInfo;
    }

    public boolean isExistData() {
        return searchHotInfo.isExistData();
    }

    public boolean isExistSearchEditKey() {
        return !searchHotInfo.editKeys.isEmpty();
    }

    public List<BookstoreSearchBeanInfo.BookstoreSearchKeyBean> getSearchEditKeys() {
        return searchHotInfo.editKeys;
    }

    public List<BookstoreSearchBeanInfo.BookstoreSearchKeyBean> getSearchHotKeys() {
        return searchHotInfo.hotKeys;
    }

    /** A word searched again moves to the front instead of standing twice. */
    public void addHistoryList(String keyword) {
        // Since every add removes an equal word first, a word never stands twice.
        historyList.remove(keyword);
        historyList.add(0, keyword);
    }

    public List<String> getHistoryList() {
        // Returns the list itself rather than a copy, so changes made through it reach what is
        // saved.
        return historyList;
    }

    public void clearHistoryList() {
        historyList.clear();
    }

    public boolean isExistHistoryList() {
        return !historyList.isEmpty();
    }
}
