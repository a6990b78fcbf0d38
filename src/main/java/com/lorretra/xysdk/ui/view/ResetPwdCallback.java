package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;

/**
 * Handles the reset-password result for a RetrievePasswordDialog, switching to the UI thread
 * through SdkConfig.currentActivity.
 */
class ResetPwdCallback extends ResultCallback<ApiResponse> {

    final RetrievePasswordDialog dialog;

    final String phone;

    final String password;

    ResetPwdCallback(RetrievePasswordDialog dialog, String phone, String password) {
        this.dialog = dialog;
        this.phone = phone;
        this.password = password;
    }

    /**
     * On success the tip is shown and the dialog closes.
     */
    @Override
    public void onSuccess(ApiResponse response) {
        SdkConfig.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipsHelper.showCenterTipsById(dialog.getContext(), "xy_tips_reset_password_success");
                dialog.dismiss();
            }
        });
    }

    /**
     * On failure the dialog stays open so the user can retry. Every status code shows the network
     * tip.
     */
    @Override
    public void onFailure(int statusCode, String errorMsg) {
        SdkConfig.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipsHelper.showNetworkConnectError(dialog.getContext());
            }
        });
    }
}
