/*
 * Reads the response's rc on the UI thread and drives the auth dialog held by the callback, using
 * the name and ID number that the callback captured when the request was made.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;

/**
 * Runs on the UI thread and maps rc: 0 locks the dialog with the saved data and tells the listener,
 * 3 is a name and ID mismatch, anything else an unknown error.
 */
class SaveIdResultTask implements Runnable {
    final SaveIdCallback callback;
    final ApiResponse response;

    SaveIdResultTask(final SaveIdCallback callback, final ApiResponse response) {
        super();
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        switch (this.response.getRc()) {
            case 0: {
                // Sets the 4 bit in SdkConfig.verifyFlags and leaves any other bits already set.
                SdkConfig.verifyFlags |= 4;
                this.callback.dialog.setSuccessStatus(this.callback.name, this.callback.idNumber);
                TipsHelper.showCenterTipsById(this.callback.dialog.getContext(), "xy_tips_id_save_success");
                // The listener is optional; without one, the dialog still updates and shows the
                // tip.
                if (this.callback.dialog.listener != null) {
                    this.callback.dialog.listener.onAuthSuccess();
                }
                break;
            }
            case 3: {
                // The dialog is left as it was, so the user can correct the name or ID and submit
                // again.
                TipsHelper.showCenterTipsById(this.callback.dialog.getContext(), "xy_tips_id_not_match");
                break;
            }
            default: {
                TipsHelper.showUnknownError(this.callback.dialog.getContext());
                break;
            }
        }
    }
}
