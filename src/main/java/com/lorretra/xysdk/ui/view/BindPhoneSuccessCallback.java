/*
 * Holds a BindPhoneResultTask and, when the tip finishes, dismisses the dialog it reaches through
 * that task's callback field, looked up at that moment rather than at construction.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.callback.TipsCallback;

/**
 * Closes the bind dialog once the bind-success tip has finished.
 */
class BindPhoneSuccessCallback implements TipsCallback {
    final BindPhoneResultTask runnable;

    BindPhoneSuccessCallback(final BindPhoneResultTask runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    public void onTipsFinished() {
        this.runnable.callback.dialog.dismiss();
    }
}
