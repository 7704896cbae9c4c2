/*
 * Parses the search-suggestion answer into its common header and a list of suggested keys. A
 * missing "data" object or "keys" array gives an empty list. An element that is not an object, or
 * that lacks "key", throws JSONException, which abandons the whole parse.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The key prompts for a typed text (168 with mode "keys"): names and authors holding the text.
 */
public class AutoSearchLenovoBeanInfo {

    public PublicBean publicBean;
    public List<AutoSearchLenovoBean> keys = new ArrayList<AutoSearchLenovoBean>();

    public static AutoSearchLenovoBeanInfo parse(JSONObject answer) throws JSONException {
        AutoSearchLenovoBeanInfo info = new AutoSearchLenovoBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("keys");
        // The null check in the loop condition lets a missing array fall through with no rows
        // added.
        for (int i = 0; array != null && i < array.length(); i++) {
            AutoSearchLenovoBean key = new AutoSearchLenovoBean();
            // Uses getString rather than optString, so a key-less entry fails the parse instead of
            // adding an empty suggestion.
            key.lenovoKey = array.getJSONObject(i).getString("key");
            info.keys.add(key);
        }
        return info;
    }

    public boolean isSuccess() {
        // Success means the header is present and its status is the string "0".
        return publicBean != null && "0".equals(publicBean.getStatus());
    }

    public boolean isExistKeys() {
        return !keys.isEmpty();
    }

    public static class AutoSearchLenovoBean {
        public String lenovoKey;

        public String getLenovoKey() {
            return lenovoKey;
        }
    }
}
