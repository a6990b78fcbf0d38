/*
 * A single callback with no arguments and no result, invoked through success.
 */
package com.lorretra.xysdk.tools;

public interface SuccessCallback {
    void success();
}
