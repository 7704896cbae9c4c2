package com.dalreren.recharge.netbean;

import org.json.JSONObject;

/**
 * The answer to a pay result notify: result "1" once the server counts the order paid, the
 * user's balance (remainSum, in priceUnit), the server's tips and, when the recharge gave one,
 * the red packet (a JSON text as RechargeGiveRedEnvelopes.show reads it).
 */
public class OrderNotifyBeanInfo extends PublicResBean {

    public String result;
    public String priceUnit;
    public String remainSum;
    public String redPacketInfo;

    public OrderNotifyBeanInfo parseJSON(JSONObject json) {
        JSONObject data = parsePub(json);
        // "" when missing, so such an answer never reads as "1".
        result = data.optString("result");
        priceUnit = data.optString("priceUnit");
        remainSum = data.optString("remainSum");
        // Only a tips field in data replaces the pub message that parsePub set as tips, so this
        // must run after parsePub.
        if (data.has("tips")) {
            tips = data.optString("tips");
        }
        // "" rather than null when the recharge gave no red packet.
        redPacketInfo = data.optString("redPacket");
        return this;
    }

    @Override
    public String toString() {
        return "OrderNotifyBeanInfo{pubStatus=" + pubStatus + ", result=" + result + ", priceUnit=" + priceUnit
                + ", remainSum=" + remainSum + ", tips=" + tips + ", redPacket=" + redPacketInfo + "}";
    }
}
