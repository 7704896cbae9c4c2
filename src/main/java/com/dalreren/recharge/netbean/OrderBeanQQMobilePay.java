package com.dalreren.recharge.netbean;

/** An order of recharge type 17: its number only (no SDK of this type is in the app). */
public class OrderBeanQQMobilePay extends OrderBase {
}
