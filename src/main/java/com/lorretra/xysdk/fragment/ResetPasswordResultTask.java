/*
 * Runs on the UI thread with the server's reset-password reply and chooses the outcome from its
 * result code.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.SdkToolUtils;

class ResetPasswordResultTask implements Runnable
{

    final ResetPasswordCallback callback;
    final ApiResponse response;

    ResetPasswordResultTask(ResetPasswordCallback callback, ApiResponse response)
    {
        super();
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run()
    {
        // Code 0 is success: the stored account entry for the phone number gets get32MD5Str of the
        // new password, then the success tip is shown with a ResetPasswordSuccessCallback given
        // this task. Code -8 shows the SMS error tip, -3 shows the register-error tip, and any
        // other code shows the unknown-error tip. The return statements and the final break end
        // the method in the same way.
        switch(response.getRc()) {
            case 0:
                AccountManager.setAccountOrder(callback.phoneNumber, SdkToolUtils.get32MD5Str(callback.password));
                TipsHelper.showCenterTipsById(callback.fragment.getContext(), "xy_tips_change_password_success", new ResetPasswordSuccessCallback(this));
                return;

            case -8:
                TipsHelper.showSmsError(callback.fragment.getContext());
                return;

            case -3:
                TipsHelper.showCenterTipsById(callback.fragment.getContext(), "xy_tips_register_error");
                return;

            default:
                TipsHelper.showUnknownError(callback.fragment.getContext());
                break;
        }
    }
}
