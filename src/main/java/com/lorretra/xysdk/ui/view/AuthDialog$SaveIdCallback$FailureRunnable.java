package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.format.TipsHelper;

/**
 * Runs on the UI thread when the save-ID request could not be made.
 */
class AuthDialog$SaveIdCallback$FailureRunnable implements Runnable {
    final AuthDialog$SaveIdCallback callback;

    AuthDialog$SaveIdCallback$FailureRunnable(final AuthDialog$SaveIdCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        TipsHelper.showNetworkConnectError(this.callback.dialog.getContext());
    }
}
