/*
 * sendsms reply for any rc: test getSuccess first, then read the errorcode text.
 */
package com.lorretra.xysdk.bean;

public class SmsInfoBean {
    private boolean success;
    private String errorcode;

    public boolean getSuccess() {
        return success;
    }
    public String getErrorcode() {
        return errorcode;
    }
}
