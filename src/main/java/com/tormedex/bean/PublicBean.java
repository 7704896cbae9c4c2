package com.tormedex.bean;

import org.json.JSONObject;

/**
 * The status part of every server answer: "pub": {"status": "0" on success, "msg": text}.
 */
public class PublicBean {

    private String status;
    private String msg;

    /**
     * Never null. A null answer, or one without pub, gives a bean whose status and msg are null,
     * so a status check against "0" fails.
     */
    public static PublicBean parse(JSONObject answer) {
        PublicBean bean = new PublicBean();
        JSONObject pub = answer == null ? null : answer.optJSONObject("pub");
        if (pub != null) {
            bean.status = pub.optString("status");
            bean.msg = pub.optString("msg");
        }
        return bean;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
