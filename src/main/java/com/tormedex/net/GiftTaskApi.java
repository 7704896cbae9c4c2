package com.tormedex.net;

import android.content.Context;

import com.tormedex.utils.SignUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.network.HttpClient;

/**
 * The app's server calls, one blocking method each. Every call posts its operation code and the
 * common fields plus its own as JSON through HttpClient.postJson, and parses the JSON answer.
 */
public class GiftTaskApi {

    private static GiftTaskApi instance;

    private final Context context;

    private GiftTaskApi(Context context) {
        this.context = context;
    }

    public static synchronized GiftTaskApi getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GiftTaskApi(app);
        }
        return instance;
    }

    private JSONObject post(String call, Map<String, Object> fields) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>(CommonParams.getCommonParams(context, true));
        params.put("sign", SignUtils.generateSign((String) params.get("sign")));
        params.putAll(fields);
        return new JSONObject(HttpClient.getInstance().postJson(TaskUrls.getApiUrl(), call, params, false, call));
    }

    /**
     * 101: registers this device and returns its account (userId, presentScore).
     */
    public JSONObject registerAccount() throws Exception {
        return post("101", new HashMap<String, Object>());
    }
}
