package com.dalreren.recharge.logic;

import com.dalreren.recharge.bean.RechargeMsgResult;

/** The screen that runs a pay SDK: the SDK asks it for a step (RechargeMsgResult.what). */
public interface Observer {

    /**
     * result.map is the message's own copy of the order's map.
     */
    void update(RechargeMsgResult result);
}
