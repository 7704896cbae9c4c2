package com.dalreren.recharge.bean;

import java.util.HashMap;

/**
 * A message from a pay SDK to the screen that runs it (Observer.update): what to do (what) and the
 * order's data (map, starting from the order's extra map).
 */
public class RechargeMsgResult {

    /** Key of the user id in the order's map and in the result map of com.tormedex.pay.Listener. */
    public static final String USER_ID = "user_id";
    /** Key of the phone number that pays by phone bill (RDO), in the order's map. */
    public static final String RECHARGE_SMS_PHONE_NUM = "recharge_sms_phone_num";

    public int what;
    public HashMap<String, String> map;

    public RechargeMsgResult(HashMap<String, String> extraMap) {
        // A copy: later changes to the order's extra map don't reach the message, nor the reverse.
        // A null map gives an empty one.
        map = extraMap == null ? new HashMap<String, String>() : new HashMap<String, String>(extraMap);
    }
}
