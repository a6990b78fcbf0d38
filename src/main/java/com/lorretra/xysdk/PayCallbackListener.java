/*
 * Callback the game implements to learn a payment's outcome as an int code.
 */
package com.lorretra.xysdk;

public interface PayCallbackListener {
    void onPayFinished(int code);
}
