/*
 * Handles the server reply to a third-party login for one account type. Both outcomes hop to the
 * activity's UI thread before touching SdkConfig, AccountManager or XYSDK state.
 */
package com.lorretra.xysdk;

import android.app.Activity;
import android.text.TextUtils;

import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the silent QQ / WeChat login of XYSDK.checkLoginToken: like the account branch there, a user with a
 * bound phone is logged in and reported with 200; one without a phone goes to the phone binding ("login").
 */
public class ThirdPartyLoginCallback extends ResultCallback<String> {

    private final Activity activity;
    private final String accountType;

    public ThirdPartyLoginCallback(Activity activity, String accountType) {
        this.activity = activity;
        this.accountType = accountType;
    }

    /**
     * Steps run in order: refresh SdkConfig from the reply, then record the account type and its
     * token and openId as the current third-party login, then branch on the phone number that the
     * refresh may have set.
     */
    @Override
    public void onSuccess(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkConfig.syncBaseInfo(new JSONObject(data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AccountManager.setThirdPartyLoginType(accountType);
                AccountManager.setThirdPartyLoginTokenAndOpenId(AccountManager.getThirdPartyToken(accountType),
                        AccountManager.getThirdPartyOpenId(accountType));
                if (TextUtils.isEmpty(SdkConfig.phoneNumber)) {
                    IntentFactory.showBindPhoneDialog(activity, "login", "login", accountType, false);
                    XYSDK.setLoginInvalid();
                } else {
                    XYSDK.setLoginValid();
                    SdkConfig.onLoginCallback(200);
                }
            }
        });
    }

    /**
     * Only marks the login invalid; code and msg are not used here.
     */
    @Override
    public void onFailure(int code, String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XYSDK.setLoginInvalid();
            }
        });
    }
}
