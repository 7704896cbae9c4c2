package com.dalreren.recharge.netbean;

/** An order of recharge type 1: its number only (no SDK of this type is in the app). */
public class OrderBeanSMS extends OrderBase {
}
