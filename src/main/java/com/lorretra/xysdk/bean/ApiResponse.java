/*
 * Minimal read-only response carrying only the rc result code.
 */
package com.lorretra.xysdk.bean;

public class ApiResponse {
    private int rc;

    public int getRc() {
        return rc;
    }
}
