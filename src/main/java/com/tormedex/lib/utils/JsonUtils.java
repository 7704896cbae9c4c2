/*
 * Moves data between org.json values and plain HashMap and ArrayList structures. toJsonString
 * builds a JSONObject through mapToJsonObject and listToJsonArray, which call each other to
 * descend into nested maps and lists. parseMapList turns a JSON array of objects into a list of
 * string maps, and parseJsonObject reads a stream into a JSONObject. Failures are caught and give
 * an empty string, a partial or empty list, or null.
 */
package com.tormedex.lib.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String joinAsJsonArray(Object things) {
        String s = HtmlUtils.join(",", things);
        // Capacity is the joined length plus the two brackets; the elements are not quoted here.
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('[');
        sb.append(s);
        sb.append(']');
        return sb.toString();
    }

    public static String toJsonString(HashMap<String, ?> map) {
        String result = "";
        try {
            // Any Throwable from building the object leaves the result as "".
            result = mapToJsonObject(map).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<HashMap<String, String>> parseMapList(String result) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            JSONArray array = new JSONArray(result);
            if (array != null && array.length() > 0) {
                JSONObject obj;
                String key;
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    // A non-object element gives null here, so keys() throws and the catch returns
                    // only the maps built before it.
                    obj = array.optJSONObject(i);
                    Iterator<String> iterator = obj.keys();
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    while (iterator.hasNext()) {
                        key = iterator.next() + "";
                        // Every value is stored in string form: "[{\"a\":1}]" gives one map with
                        // "a" mapped to "1".
                        String value = obj.optString(key + "");
                        hashMap.put(key + "", value);
                    }
                    list.add(hashMap);
                }
            }
        } catch (Exception e) {
            alog.logException(e);
        }
        return list;
    }


    private static JSONArray listToJsonArray(ArrayList<Object> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            Object target = value;
            // Only HashMap and ArrayList elements are converted; every other value goes to put
            // unchanged.
            if (value instanceof HashMap) {
                target = mapToJsonObject((HashMap) value);
            } else if (value instanceof ArrayList) {
                target = listToJsonArray((ArrayList) value);
            }
            array.put(target);
        }
        return array;
    }


    public static JSONObject parseJsonObject(InputStream ins) {
        JSONObject jsonObject = null;
        try {
            String json = HtmlUtils.readString(ins);
            // Returns null when reading or parsing fails, so callers have to check for it.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject mapToJsonObject(HashMap<String, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            Object target = value;
            // Nested maps and lists become JSONObject and JSONArray values, to any depth.
            if (value instanceof HashMap) {
                target = mapToJsonObject((HashMap) value);
            } else if (value instanceof ArrayList) {
                target = listToJsonArray((ArrayList) value);
            }
            json.put(entry.getKey(), target);
        }
        return json;
    }
}
