/*
 * Receives the bind-phone result, possibly off the UI thread, and forwards it to
 * BindPhoneFailureTask or BindPhoneResultTask on the UI thread of SdkConfig.activity; those tasks
 * read the dialog and phone kept here.
 */
package com.lorretra.xysdk.ui.view;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;

/**
 * Carries the dialog and the submitted phone to the UI-thread runnables.
 */
class BindPhoneCallback extends ResultCallback<ApiResponse> {
    final BindPhoneDialog dialog;
    final String phone;

    BindPhoneCallback(final BindPhoneDialog dialog, final String phone) {
        super();
        this.dialog = dialog;
        this.phone = phone;
    }

    @Override
    public void onFailure(final int code, final String message) {
        // Only code is passed to the failure runnable; message is dropped.
        SdkConfig.activity.runOnUiThread(new BindPhoneFailureTask(this, code));
    }

    @Override
    public void onSuccess(final ApiResponse response) {
        // SdkConfig.activity must be set when the result arrives, since both paths post through
        // it.
        SdkConfig.activity.runOnUiThread(new BindPhoneResultTask(this, response));
    }
}
