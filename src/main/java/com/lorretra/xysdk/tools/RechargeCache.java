/*
 * Holds the payment in progress as static fields shared across the whole process, read and written
 * without locking; each field starts at the value set here.
 */
package com.lorretra.xysdk.tools;

/** State of the payment in progress, cleared by XYSDK.showPayView before each payment. */
public class RechargeCache {
    public static String status = "0";
    public static String tradeNo = "";
    public static int channelType = -1;
    public static int retryCount = -1;
    public static int lastError = -1;
    public static String productTag = "";
    public static boolean verified;
    public static boolean pending;
    /** The chosen coupon's id, "0" for none. */
    public static String couponId = "0";
    public static boolean discountEnabled;
    /** Discount in percent of the price; 0 means a fixed discountAmount (fen). */
    public static int discountRate;
    public static int discountAmount;
    public static String otherSumText = "";
    public static String rechargeAmountText = "0";
    public static boolean prerogativeFlag;
    public static boolean monthRechargeFlag;
}
