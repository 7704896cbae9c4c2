/*
 * Replaces the WeChat-pay plugin's payment result (billing SDK, not served): resultFlag 1 once
 * the result is final; resultState 1 paid, 0 not paid (failed or cancelled), 2 not known;
 * respCode and values are what the plugin server answered.
 */
package com.ipaynow.wechatpay.plugin.core.task.model;

import java.util.HashMap;

public class PayResult {

    public int resultFlag;
    public int resultState;
    public String respCode;
    public HashMap values = new HashMap();

    @Override
    public String toString() {
        return "PayResult{resultFlag=" + resultFlag + ", resultState=" + resultState + ", respCode=" + respCode
                + ", values=" + values + "}";
    }
}
