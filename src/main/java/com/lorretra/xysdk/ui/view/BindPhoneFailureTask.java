/*
 * Shows a failure tip in the bind dialog's context, choosing between the network tip and the
 * bind-error tip by the failure code.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.format.TipsHelper;

/**
 * Runs on the UI thread: code 1 is a network error, any other code a bind error.
 */
class BindPhoneFailureTask implements Runnable {
    final BindPhoneCallback callback;
    final int code;

    BindPhoneFailureTask(final BindPhoneCallback callback, final int code) {
        super();
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        // Only code 1 is treated as a network failure; all others, including 0, show the bind
        // error.
        if (1 == this.code) {
            TipsHelper.showNetworkConnectError(this.callback.dialog.getContext());
        } else {
            TipsHelper.showBindError(this.callback.dialog.getContext());
        }
    }
}
