/*
 * Shows the same network-error tip for every failure, using the context of the auth dialog reached
 * through its callback.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.format.TipsHelper;

/**
 * Runs on the UI thread when the save-ID request could not be made.
 */
class SaveIdFailureTask implements Runnable {
    final SaveIdCallback callback;

    SaveIdFailureTask(final SaveIdCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        TipsHelper.showNetworkConnectError(this.callback.dialog.getContext());
    }
}
