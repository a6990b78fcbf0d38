/*
 * Callback with one method, onExitAccount, for leaving the current account.
 */
package com.lorretra.xysdk.callback;

public interface AccountListener {
    void onExitAccount();
}
