package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;

/**
 * Handles the reset-password result for a RetrievePasswordDialog, switching to the UI thread
 * through SdkConfig.activity.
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
     * rc 0 shows the success tip and closes the dialog; rc -8 is a wrong SMS code; any other rc is an
     * unknown error.
     */
    @Override
    public void onSuccess(final ApiResponse response) {
        SdkConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (response.getRc()) {
                    case 0:
                        TipsHelper.showCenterTipsById(dialog.getContext(), "xy_tips_reset_password_success");
                        dialog.dismiss();
                        break;
                    case -8:
                        TipsHelper.showSmsError(dialog.getContext());
                        break;
                    default:
                        TipsHelper.showUnknownError(dialog.getContext());
                        break;
                }
            }
        });
    }

    /**
     * On failure the dialog stays open so the user can retry. Every status code shows the network
     * tip.
     */
    @Override
    public void onFailure(int statusCode, String errorMsg) {
        SdkConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipsHelper.showNetworkConnectError(dialog.getContext());
            }
        });
    }
}
