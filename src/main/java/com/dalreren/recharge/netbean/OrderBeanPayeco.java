package com.dalreren.recharge.netbean;

/** An order of recharge type 6 and 7: its number only (no SDK of this type is in the app). */
public class OrderBeanPayeco extends OrderBase {
}
