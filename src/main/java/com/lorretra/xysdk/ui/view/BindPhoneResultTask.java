/*
 * Turns the server's reply to a bind request into a tip on the UI thread. On success it also
 * updates the saved phone, resets the dialog and tells its listener. It reaches the dialog and the
 * phone through the BindPhoneCallback that created it.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;

/**
 * Runs on the UI thread and maps rc: -8 to an SMS error, -2 to phone already bound, 0 to success,
 * and anything else to an unknown-error tip.
 */
class BindPhoneResultTask implements Runnable {
    final BindPhoneCallback callback;
    final ApiResponse response;

    BindPhoneResultTask(final BindPhoneCallback callback, final ApiResponse response) {
        super();
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Error codes only show a tip, and the dialog keeps the values already entered.
        switch(this.response.getRc()) {
            case -8: {
                TipsHelper.showSmsError(this.callback.dialog.getContext());
                break;
            }
            case -2: {
                TipsHelper.showPhoneHasBeenBind(this.callback.dialog.getContext());
                break;
            }
            case 0: {
                // The success tip is shown first and given this task through
                // BindPhoneSuccessCallback; the updates below run at once, without waiting for the
                // tip.
                TipsHelper.showCenterTipsById(this.callback.dialog.getContext(), "xy_tips_bind_success", new BindPhoneSuccessCallback(this));
                // Only rc 0 stores the new phone globally and clears the inputs.
                SdkConfig.phoneNumber = this.callback.phone;
                this.callback.dialog.initData();
                // The listener is optional; without one, success is only shown as a tip.
                if(this.callback.dialog.listener != null) {
                    this.callback.dialog.listener.onChangeSuccess();
                }
                break;
            }
            default: {
                TipsHelper.showUnknownError(this.callback.dialog.getContext());
                break;
            }
        }
    }
}
