package com.dalreren.recharge.bean;

/** Why the recharge list is opened (its "action" extra holds the ordinal). */
public enum RechargeAction {
    /**
     * The extra stores the ordinal, so new constants go after this one and none is reordered.
     */
    RECHARGE
}
