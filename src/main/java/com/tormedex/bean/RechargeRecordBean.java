/*
 * Parses the recharge records answer into a list of record beans in the server's order, with the
 * status part. Each entry of data.records becomes one RechargeRecordBeanInfo holding six strings
 * read with optString. A missing data object or records array leaves records empty. The record
 * fields are package-private and set only by parse, so outside the package they are read-only
 * through the getters.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Answer of call 194: the user's recharge records, newest first. */
public class RechargeRecordBean {

    public PublicBean publicBean;
    /**
     * Starts empty and is only appended to, so it is never null.
     */
    public List<RechargeRecordBeanInfo> records = new ArrayList<RechargeRecordBeanInfo>();

    public static RechargeRecordBean parse(JSONObject answer) {
        RechargeRecordBean bean = new RechargeRecordBean();
        bean.publicBean = PublicBean.parse(answer);
        JSONObject data = answer.optJSONObject("data");
        // Null when data is absent, which the loop condition turns into zero passes.
        JSONArray list = data == null ? null : data.optJSONArray("records");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject r = list.optJSONObject(i);
            RechargeRecordBeanInfo info = new RechargeRecordBeanInfo();
            // optString gives an empty string for an absent key, so each getter returns a non-null
            // value after parse.
            info.rechargeDes = r.optString("rechargeDes");
            info.rechargeTime = r.optString("rechargeTime");
            info.rechargeAcount = r.optString("rechargeAcount");
            info.amount = r.optString("amount");
            info.endTime = r.optString("endTime");
            info.status = r.optString("status");
            bean.records.add(info);
        }
        return bean;
    }

    /** One record; status "0" is an expired one (its endTime passed). */
    public static class RechargeRecordBeanInfo {
        String rechargeDes;
        String rechargeTime;
        String rechargeAcount;
        String amount;
        String endTime;
        String status;

        public String getRechargeDes() {
            return rechargeDes;
        }

        public String getRechargeTime() {
            return rechargeTime;
        }

        public String getRechargeAcount() {
            return rechargeAcount;
        }

        public String getAmount() {
            return amount;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStatus() {
            return status;
        }
    }
}
