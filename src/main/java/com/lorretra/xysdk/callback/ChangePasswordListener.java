/*
 * Two no-argument callbacks, onCancelAccount and onRetrievePassword, that return nothing.
 */
package com.lorretra.xysdk.callback;

public interface ChangePasswordListener {
    void onCancelAccount();
    void onRetrievePassword();
}
