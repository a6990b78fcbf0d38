/*
 * Receives the reset-password reply from ApiClient and moves its handling onto
 * SdkConfig.activity's UI thread. A failure posts ResetPasswordFailureTask and a reply posts
 * ResetPasswordResultTask. Both tasks are given this callback, so they can read the fragment,
 * phone number and password kept here.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;

class ResetPasswordCallback extends ResultCallback<ApiResponse>{

    final ForgetPasswordFragment fragment;
    final String phoneNumber;
    final String password;

    ResetPasswordCallback(ForgetPasswordFragment fragment, String phoneNumber, String password)
    {
        super();
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }

    @Override
    public void onFailure(int errorCode, String message)
    {
        SdkConfig.activity.runOnUiThread(new ResetPasswordFailureTask(this));
    }

    @Override
    public void onSuccess(ApiResponse response)
    {
        SdkConfig.activity.runOnUiThread(new ResetPasswordResultTask(this, response));
    }
}
