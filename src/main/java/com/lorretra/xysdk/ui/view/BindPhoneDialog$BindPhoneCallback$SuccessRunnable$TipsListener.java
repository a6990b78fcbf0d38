package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.callback.TipsCallback;

/**
 * Closes the bind dialog once the bind-success tip has finished.
 */
class BindPhoneDialog$BindPhoneCallback$SuccessRunnable$TipsListener implements TipsCallback {
    final BindPhoneDialog$BindPhoneCallback$SuccessRunnable runnable;

    BindPhoneDialog$BindPhoneCallback$SuccessRunnable$TipsListener(final BindPhoneDialog$BindPhoneCallback$SuccessRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    public void onTipsFinished() {
        this.runnable.callback.dialog.dismiss();
    }
}
