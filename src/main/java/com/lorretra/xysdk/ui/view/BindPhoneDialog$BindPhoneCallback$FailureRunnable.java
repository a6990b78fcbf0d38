package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.format.TipsHelper;

/**
 * Runs on the UI thread: code 1 is a network error, any other code a bind error.
 */
class BindPhoneDialog$BindPhoneCallback$FailureRunnable implements Runnable {
    final BindPhoneDialog$BindPhoneCallback callback;
    final int code;

    BindPhoneDialog$BindPhoneCallback$FailureRunnable(final BindPhoneDialog$BindPhoneCallback callback, final int code) {
        super();
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        if (1 == this.code) {
            TipsHelper.showNetworkConnectError(this.callback.dialog.getContext());
        } else {
            TipsHelper.showBindError(this.callback.dialog.getContext());
        }
    }
}
