/*
 * Resets the password of the account bound to SdkConfig.phoneNumber, using an SMS code. initData
 * shows the masked number and wires the buttons. The code button checks the stored number, starts
 * a countdown on itself and calls sendSmsRequest. The finish button runs requestData, which checks
 * the code and the new password, then hands the server reply to ResetPasswordCallback. That
 * callback moves the work to the UI thread, where ResetPasswordResultTask reads the result code.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.SmsCodeCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends BaseFragment {

    private TextView phoneNumberText;
    private EditText authInput;
    private EditText passwordInput;
    private TextView sendSmsButton;
    private TextView finishButton;
    /**
     * The timer is built on the first code request and reused afterwards, so every later tap
     * restarts the same timer.
     */
    private SmsCodeCountDownTimer smsCountDownTimer;
    private RelativeLayout authContainer;
    private RelativeLayout passwordContainer;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_forget_password");
    }

    @Override
    protected void initView(View view) {
        phoneNumberText = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));
        authContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        passwordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        sendSmsButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        finishButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected void initData() {
        // With a number set, the line shows the prefix followed by the masked number from
        // FormatUtils; with no number, it shows the prefix alone.
        String bindPhone = FormatUtils.getString(getContext(), "xy_prefix_bind_phone");
        String phoneNumber = SdkConfig.phoneNumber;
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = FormatUtils.getMaskPhoneNumber(phoneNumber);
            phoneNumberText.setText(bindPhone + phoneNumber);
        } else {
            phoneNumberText.setText(bindPhone);
        }
        // The inputs are cleared each time initData runs, so a code or password typed earlier is
        // not shown again.
        authInput.setText("");
        passwordInput.setText("");
        authInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on an input is mirrored as the hovered state of its container.
                authContainer.setHovered(hasFocus);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from SdkConfig, not from an input on this page, so the user
                // cannot choose where the code is sent. An invalid stored number only produces a
                // format tip.
                String phoneNumber = SdkConfig.phoneNumber;
                if (!SdkToolUtils.isPhoneNumber(phoneNumber)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                } else {
                    // The button is disabled and the timer started before the request goes out, so
                    // a second tap cannot send another SMS. The timer counts 60000 ms in 1000 ms
                    // steps and is handed the button; this file never makes the button clickable
                    // again.
                    sendSmsButton.setClickable(false);
                    if (smsCountDownTimer == null) {
                        smsCountDownTimer = new SmsCodeCountDownTimer(60000L, 1000L, sendSmsButton, getContext());
                    }
                    smsCountDownTimer.start();
                    sendSmsRequest(phoneNumber);
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    /**
     * Checks run in order, with a tip on the first failure: an empty SMS code, then no stored
     * phone number, then the password format. There is no confirm field, so the password is typed
     * only once.
     */
    private void requestData() {
        String auth = authInput.getText().toString();
        if (TextUtils.isEmpty(auth)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_phone_auth");
            return;
        }
        String phoneNumber = SdkConfig.phoneNumber;
        if (TextUtils.isEmpty(phoneNumber)) {
            TipsHelper.showPhoneNotExist(getContext());
            return;
        }
        String pwd = passwordInput.getText().toString();
        // This uses the same rule as the change-password page: 6 to 18 letters, digits,
        // underscore, slash or dot. So "new_pw.77" passes and "short" fails.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
        Matcher matcher = pattern.matcher(pwd);
        if (!matcher.matches()) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }
        StatisticsReporter.clickStatistics(getContext(), "forgetpassword", "20", "");
        // The phone number and password are captured now and kept in the callback, so the result
        // task stores exactly the values that were sent.
        ApiClient.resetPwd(pwd, phoneNumber, auth, new ResetPasswordCallback(this, phoneNumber, pwd));
    }

    private void sendSmsRequest(String phoneNumber) {
        ApiClient.sendSms(phoneNumber, "2", new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int errorCode, String message) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final SmsInfoBean model) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (model.getSuccess()) {
                            TipsHelper.showCenterTipsById(getContext(), "xy_tips_send_sms_success");
                        } else {
                            // A failed send carrying error code "isv.BUSINESS_LIMIT_CONTROL" gets
                            // the sending-too-often tip; any other failed send gets the general
                            // send-error tip. Network failures go through onFailure instead.
                            if ("isv.BUSINESS_LIMIT_CONTROL".equals(model.getErrorcode())) {
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_send_sms_frequent");
                            } else {
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_send_sms_error");
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void getParameter(Bundle b) {

    }

    @Override
    protected String logTag() {
        return ForgetPasswordFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }
}
