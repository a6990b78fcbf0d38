package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.format.TipsHelper;

class ResetPasswordFailureTask implements Runnable {

    final ResetPasswordCallback callback;

    ResetPasswordFailureTask(ResetPasswordCallback resetpasswordcallback) {
        super();
        callback = resetpasswordcallback;
    }

    @Override
    public void run() {
        TipsHelper.showNetworkConnectError(callback.fragment.getContext());
    }
}
