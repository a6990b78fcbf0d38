/*
 * Runs the account cancellation screen. It shows the signed-in user name and collects a password
 * and an SMS code. The code button sends SMS type "6" to SdkConfig.phoneNumber and starts a
 * 60-second countdown on that button. The finish button checks the agreement box, the password and
 * the code in that order, then opens a confirmation dialog. Confirming calls
 * ApiClient.cancelAccount and maps the result code to a tip; on success the account is logged out
 * and the screen goes back. Each network callback posts its UI work through
 * SdkConfig.activity.runOnUiThread.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SmsCodeCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.format.TipsHelper;

/**
 * Account cancel
 */
public class AccountCancelFragment extends BaseFragment {
    /**
     * Created on the first successful requestAuth and reused by later requests.
     */
    private SmsCodeCountDownTimer authCountDownTimer;

    private TextView accountText;
    private EditText passwordInput;
    private EditText authCodeInput;
    private TextView authButton;
    private CheckBox agreeCheckBox;
    private TextView protocolText;
    private TextView finishButton;

    /**
     * Built once with its warning tips on the first confirmation and reused afterwards.
     */
    private CommonEnsureDialog ensureDialog;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_cancel_account");
    }

    @Override
    protected String logTag() {
        return AccountCancelFragment.class.getSimpleName();
    }

    @Override
    protected void getParameter(Bundle bundle) {
    }

    @Override
    protected void initView(View rootView) {
        accountText = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_account"));
        RelativeLayout passwordLayout = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        passwordInput = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        RelativeLayout authLayout = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authCodeInput = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        authButton = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        agreeCheckBox = rootView.findViewById(ResourceUtils.getIdByName(getContext(), "id", "chk_agree"));
        protocolText = rootView.findViewById(ResourceUtils.getIdByName(getContext(), "id", "tv_protocol"));
        finishButton = rootView.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected void initData() {
        // Shows the account label followed directly by SdkConfig.userName.
        accountText.setText(FormatUtils.getString(accountText.getContext(), "xy_account") + SdkConfig.userName);

        // Both inputs are emptied every time initData runs, so a re-shown screen starts with blank
        // fields.
        passwordInput.setText("");
        authCodeInput.setText("");

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuth();
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.openXYDisclaimerWeb(getContext(), "cancelaccount");
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first failing check shows its tip and stops. For example, with the box
                // checked and the password empty, only the password tip appears. The dialog opens
                // only when all three checks pass.
                if (!agreeCheckBox.isChecked()) {
                    // The prompt is built by appending the protocol link's current text to a fixed
                    // prefix.
                    TipsHelper.showCenterTips(getContext(), "请阅读并同意" + protocolText.getText().toString());
                    return;
                }

                if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_empty");
                    return;
                }

                if (TextUtils.isEmpty(authCodeInput.getText().toString())) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_phone_auth");
                    return;
                }

                onShowEnsureDialog();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void updateData() {

    }

    private void onShowEnsureDialog() {
        // The warning tips are set only when the dialog is created.
        if (ensureDialog == null) {
            ensureDialog = new CommonEnsureDialog(getContext());
            ensureDialog.setTips("账户信息将被清除且无法找回，请谨慎操作！");
        }

        // The guard keeps a second tap from re-showing an open dialog. Each new showing sets the
        // question text and attaches a fresh confirm listener that replaces the earlier one.
        if (!ensureDialog.isShowing()) {
            ensureDialog.show();
            ensureDialog.getContentView().setText("是否确认注销账号？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the request starts, so the result tips appear
                    // without it.
                    ensureDialog.dismiss();
                    requestEnsure();
                }
            });
        }
    }

    private void requestAuth() {
        // Without a bound phone the screen shows a tip, and no countdown or SMS request is
        // started.
        if (TextUtils.isEmpty(SdkConfig.phoneNumber)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_bing_phone_and_cancel_account");
            return;
        }

        // The button becomes unclickable before the countdown starts. The timer gets 60000 ms in
        // 1000 ms steps, so it ticks once per second for a minute.
        authButton.setClickable(false);
        if (authCountDownTimer == null)
            authCountDownTimer = new SmsCodeCountDownTimer(60000l, 1000l, authButton, getContext());
        authCountDownTimer.start();
        // The phone and SMS type are passed through unchanged to ApiClient.sendChangeSms.
        sendSmsRequest(SdkConfig.phoneNumber, "6");
    }

    private void requestEnsure() {
        // The click statistic is sent before the request, whatever its outcome.
        StatisticsReporter.clickStatistics(getContext(), "cancelaccount", "23", "");
        // The password and code are read from the inputs when the dialog is confirmed, not when
        // finish was tapped.
        ApiClient.cancelAccount(SdkConfig.userName, passwordInput.getText().toString(), authCodeInput.getText().toString(),
                new ResultCallback<ApiResponse>() {
                    @Override
                    public void onFailure(final int code, String message) {
                        // The result is posted to SdkConfig.activity's UI thread, so the tips work
                        // whichever thread the callback arrives on.
                        SdkConfig.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure code 1 shows the network error tip; every other failure
                                // code shows the bind error tip.
                                if (1 == code) {
                                    TipsHelper.showNetworkConnectError(getContext());
                                } else {
                                    TipsHelper.showBindError(getContext());
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final ApiResponse response) {
                        SdkConfig.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Result codes are mapped to tips: 0 is success, -4 is a wrong
                                // password, -8 is an SMS error, -19 shows the not-allowed tip, and
                                // any other code shows the unknown error tip.
                                switch (response.getRc()) {
                                    case 0:
                                        TipsHelper.showCenterTipsById(getContext(), "xy_tips_cancel_account_success", new TipsCallback() {
                                            @Override
                                            public void onTipsFinished() {
                                                // Logout and the back navigation wait until the
                                                // success tip has finished showing.
                                                XYSDK.logoutAccount(SdkConfig.activity, XYSDK.SDK_LOGOUT_ACCOUNT);
                                                getActivity().onBackPressed();
                                            }
                                        });
                                        break;
                                    case -4:
                                        TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_error");
                                        break;
                                    case -8:
                                        TipsHelper.showSmsError(getContext());
                                        break;
                                    case -19:
                                        TipsHelper.showCenterTipsById(getContext(), "xy_tips_xyb_exist_not_allow_cancel_account");
                                        break;
                                    default:
                                        TipsHelper.showUnknownError(getContext());
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    private void sendSmsRequest(String phone, String smsType) {
        ApiClient.sendChangeSms(phone, smsType, new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int code, String message) {
                // Any send failure shows the network error tip, whatever its code.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final SmsInfoBean response) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response's success flag decides whether the success tip or the error
                        // tip is shown.
                        TipsHelper.showSmsSuccessOrError(getContext(), response.getSuccess());
                    }
                });
            }
        });
    }
}
