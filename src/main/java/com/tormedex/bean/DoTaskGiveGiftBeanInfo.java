package com.tormedex.bean;

import org.json.JSONObject;

/**
 * Answer of call 221, a task's award: the amount given, the user's new balance (remainSum, in
 * priceUnit) and the server's tips; an answer without data (a task already done today) keeps
 * only its status and message as the tips.
 */
public class DoTaskGiveGiftBeanInfo {

    public PublicBean publicBean;
    public String amount;
    public String remainSum;
    public String priceUnit;
    public String tips;

    public static DoTaskGiveGiftBeanInfo parse(JSONObject answer) {
        DoTaskGiveGiftBeanInfo info = new DoTaskGiveGiftBeanInfo();
        info.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // Without data the pub message becomes the tips, and amount, remainSum and priceUnit stay
        // null, which marks this case.
        if (data == null) {
            info.tips = info.publicBean.getMsg();
            return info;
        }
        info.amount = data.optString("amount");
        info.remainSum = data.optString("remainSum");
        info.priceUnit = data.optString("priceUnit");
        info.tips = data.optString("tips");
        return info;
    }
}
