/*
 * Reads a WiFi-key order's signed request fields from the answer's data, after OrderBase has taken
 * the order number.
 */
package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/** A WiFi-key order: the merchant's signed pay request. */
public class OrderBeanWIFIPay extends OrderBase {

    public String sign;
    public String appId;
    public String appName;
    public String merchantNo;
    public String merchantOrderNo;
    public String goodsName;
    public String orderAmount;
    public String notifyUrl;

    @Override
    protected void parseData(JSONObject data) {
        // optString gives "" for a missing key, so an absent field reads as empty text rather than
        // null.
        sign = data.optString("sign");
        appId = data.optString("appId");
        appName = data.optString("appName");
        merchantNo = data.optString("merchantNo");
        merchantOrderNo = data.optString("merchantOrderNo");
        goodsName = data.optString("goodsName");
        orderAmount = data.optString("orderAmount");
        notifyUrl = data.optString("notifyUrl");
    }
}
