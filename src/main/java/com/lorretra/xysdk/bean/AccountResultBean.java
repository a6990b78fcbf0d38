/*
 * Read-only holder of result code rc and maxconvertpoints; there are no setters.
 */
package com.lorretra.xysdk.bean;

public class AccountResultBean {
    private int rc;
    private int maxconvertpoints;

    public int getRc() {
        return rc;
    }
    public int getMaxconvertpoints() {
        return maxconvertpoints;
    }
}
