package com.tormedex.activity.discover;

import com.tormedex.bean.CenterBean;
import com.tormedex.bean.PublicBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover answer (232): "data": {"entries": [activity-centre entries]}.
 */
public class DiscoverInfo {

    public PublicBean publicBean;
    /**
     * Starts empty and parseJSON appends to it, so parsing twice into one object repeats the
     * entries.
     */
    public List<CenterBean.CenterInfo> entries = new ArrayList<CenterBean.CenterInfo>();

    /**
     * Entries are added as they are read, so a failure part way keeps the ones before it.
     */
    public DiscoverInfo parseJSON(JSONObject answer) throws JSONException {
        publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // A missing "data" or "entries" leaves entries empty without throwing. A non-object
        // element makes getJSONObject throw.
        JSONArray list = data == null ? null : data.optJSONArray("entries");
        for (int i = 0; list != null && i < list.length(); i++) {
            entries.add(CenterBean.CenterInfo.parse(list.getJSONObject(i)));
        }
        return this;
    }

    public boolean isSuccess() {
        // Success needs status "0"; a null publicBean counts as failure.
        return publicBean != null && "0".equals(publicBean.getStatus());
    }

    public boolean isExistData() {
        return !entries.isEmpty();
    }
}
