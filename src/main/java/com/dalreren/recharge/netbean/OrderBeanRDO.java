package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/** A reading-base (RDO) order: the pay page to open and what the notify hands back. */
public class OrderBeanRDO extends OrderBase {

    public String payUrl;
    public String needChangeNet;
    public String resultInfo;

    @Override
    protected void parseData(JSONObject data) {
        // Each field is empty, not null, when the answer lacks it.
        payUrl = data.optString("payUrl");
        needChangeNet = data.optString("needChangeNet");
        resultInfo = data.optString("resultInfo");
    }
}
