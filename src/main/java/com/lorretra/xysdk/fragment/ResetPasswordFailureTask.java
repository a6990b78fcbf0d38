/*
 * Runnable that shows the network-connection error tip, using the context of the fragment held by
 * the given ResetPasswordCallback.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.format.TipsHelper;

class ResetPasswordFailureTask implements Runnable {

    final ResetPasswordCallback callback;

    ResetPasswordFailureTask(ResetPasswordCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        TipsHelper.showNetworkConnectError(callback.fragment.getContext());
    }
}
