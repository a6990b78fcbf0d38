/*
 * Callback for when SDK initialisation finishes, reporting an int code and a message.
 */
package com.lorretra.xysdk;

public interface InitCallbackListener {
    void onSDKInitFinished(int code, String msg);
}
