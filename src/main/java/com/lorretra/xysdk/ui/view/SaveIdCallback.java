/*
 * Receives the save-ID result on whatever thread delivers it and passes it, together with itself,
 * to a runnable, so the dialog, name and ID number travel along to the UI thread.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;

/**
 * Handles the save-ID result. Both outcomes are posted to the UI thread of SdkConfig.activity.
 */
class SaveIdCallback extends ResultCallback<ApiResponse> {
    final AuthDialog dialog;
    final String name;
    final String idNumber;

    SaveIdCallback(final AuthDialog dialog, final String name, final String idNumber) {
        super();
        this.dialog = dialog;
        this.name = name;
        this.idNumber = idNumber;
    }

    @Override
    public void onFailure(final int code, final String message) {
        // code and message are not passed on to the failure runnable.
        SdkConfig.activity.runOnUiThread(new SaveIdFailureTask(this));
    }

    @Override
    public void onSuccess(final ApiResponse response) {
        // Needs SdkConfig.activity to be non-null when the reply arrives.
        SdkConfig.activity.runOnUiThread(new SaveIdResultTask(this, response));
    }
}
