/*
 * Filled from the getgift reply, which arrives for any rc, so check rc first.
 */
package com.lorretra.xysdk.bean;

/**
 * A claimed gift's code (GiftDetailDialog).
 */
public class GiftCodeBean {
    private int rc;
    private String code;

    public int getRc() {
        return rc;
    }
    public String getCode() {
        return code;
    }
}
