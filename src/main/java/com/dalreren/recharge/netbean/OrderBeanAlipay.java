package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/** An Alipay order: the order info that PayTask.pay takes. */
public class OrderBeanAlipay extends OrderBase {

    public String orderInfo;

    @Override
    protected void parseData(JSONObject data) {
        // Empty, not null, when the answer lacks orderInfo.
        orderInfo = data.optString("orderInfo");
    }
}
