package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * The answer to an order: its number, plus what the way's SDK needs (read by the subclass's
 * parseData).
 */
public class OrderBase extends PublicResBean {

    public String orderNum;

    public OrderBase parseJSON(JSONObject json) {
        // parsePub never returns null. orderNum is "", not null, when missing.
        JSONObject data = parsePub(json);
        orderNum = data.optString("orderNum");
        // Runs after orderNum is set; the base class reads nothing more.
        parseData(data);
        return this;
    }

    protected void parseData(JSONObject data) {
    }
}
