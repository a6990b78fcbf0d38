package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;

class ResetPasswordCallback extends ResultCallback<ApiResponse>{

    final ForgetPasswordFragment fragment;
    final String phoneNumber;
    final String password;

    ResetPasswordCallback(ForgetPasswordFragment forgetpasswordfragment, String s, String s1)
    {
        super();
        fragment = forgetpasswordfragment;
        phoneNumber = s;
        password = s1;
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
