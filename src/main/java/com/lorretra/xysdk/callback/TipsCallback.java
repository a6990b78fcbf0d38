/*
 * A single no-argument callback, onTipsFinished, signalling that the tips are done.
 */
package com.lorretra.xysdk.callback;

public interface TipsCallback {
    void onTipsFinished();
}
