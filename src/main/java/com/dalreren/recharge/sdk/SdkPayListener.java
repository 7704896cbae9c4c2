package com.dalreren.recharge.sdk;

import com.dalreren.recharge.netbean.PublicResBean;

/**
 * Hears a pay SDK: rechargeStatus as the order goes (1 ordering, 2 order failed, 3 paying, 4
 * notifying the server, 5 notified, 6 notify failed) and onResult with the outcome (the notify
 * answer, or an error bean).
 */
public interface SdkPayListener {

    void rechargeStatus(int status, PublicResBean bean);

    /**
     * errorType tells the outcome apart: 0 for the notify answer, any other value for an error
     * bean.
     */
    void onResult(PublicResBean result);
}
