/*
 * Two notifications, onAuthSuccess and onChangeSuccess, each without arguments or result.
 */
package com.lorretra.xysdk.callback;

public interface AuthListener {
    void onAuthSuccess();
    void onChangeSuccess();
}
