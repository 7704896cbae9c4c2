package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * A recharge server answer, or the error that stood in for one. errorType 0 means the answer was
 * read; any other value is an error code, with errorDesc for the log and tips for the user.
 * pubStatus is the server's own status ("0" = done).
 */
public class PublicResBean {

    /**
     * 0 by default, so a fresh bean reads as a read answer until error() is called.
     */
    public int errorType;
    public String errorDesc;
    public String tips;
    public String pubStatus;

    public PublicResBean error(int code, String msg) {
        // The same text serves as errorDesc and tips.
        return error(code, msg, msg);
    }

    public PublicResBean error(int code, String msg, String tips) {
        errorType = code;
        errorDesc = msg;
        this.tips = tips;
        return this;
    }

    public PublicResBean error(int code, Exception e) {
        // The log gets the exception's class and message; the user gets a fixed network-error
        // text.
        return error(code, String.valueOf(e), "网络连接出错，请重试");
    }

    /**
     * Reads the answer's "pub" part ({"status", "msg"}); the answer's "data" is returned.
     */
    protected JSONObject parsePub(JSONObject json) {
        JSONObject pub = json.optJSONObject("pub");
        // status is null without pub or its status. tips is null without pub, and "" when pub has
        // no msg.
        pubStatus = pub == null ? null : pub.optString("status", null);
        tips = pub == null ? null : pub.optString("msg");
        JSONObject data = json.optJSONObject("data");
        // Never null, so subclasses read from it without checks.
        return data == null ? new JSONObject() : data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorType=" + errorType + ", errorDesc=" + errorDesc + ", tips=" + tips
                + ", pubStatus=" + pubStatus + "}";
    }
}
