/*
 * Runs a password reset for the phone number held in SdkConfig.phoneNumber. initData shows that
 * number masked after a prefix. The code button asks ApiClient.sendSms to text a verification code
 * and starts a 60-second countdown. The finish button checks the code and the new password before
 * calling ApiClient.resetPwd, whose result ResetPwdCallback turns into tips and, on success, a
 * dismiss of this dialog. initData and initListener use the views looked up in initView, so
 * initView has to run first. Every tip from a callback is posted through SdkConfig.activity
 * because replies may arrive off the main thread.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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

/**
 * 找回密码弹窗
 */
public class RetrievePasswordDialog extends BaseAlertDialog {

    private TextView currentPhone;
    private RelativeLayout authContainer;
    private EditText authEdit;
    private RelativeLayout passwordContainer;
    private EditText passwordEdit;
    private TextView closeBtn;
    private TextView authBtn;
    private TextView finishBtn;

    /**
     * Created on the first code request and reused afterwards, so repeated taps restart one
     * countdown instead of stacking timers.
     */
    private SmsCodeCountDownTimer timer;

    public RetrievePasswordDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_retrieve_password";
    }

    @Override
    public void initView(Window window) {
        currentPhone = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_current_phone_number"));
        authContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        passwordContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        passwordEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        authBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        finishBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        String prefix = FormatUtils.getString(getContext(), "xy_prefix_bind_phone");
        // With no stored number the label shows only the prefix; otherwise FormatUtils masks the
        // number before it is appended.
        if (!TextUtils.isEmpty(SdkConfig.phoneNumber)) {
            String phoneNumber = FormatUtils.getMaskPhoneNumber(SdkConfig.phoneNumber);
            currentPhone.setText(prefix + phoneNumber);
        } else {
            currentPhone.setText(prefix);
        }

        // Both inputs are cleared each time initData runs, so a reopened dialog does not keep an
        // old code or password.
        authEdit.setText("");
        passwordEdit.setText("");
    }

    @Override
    protected void initListener() {
        // The container's hovered state follows the edit's focus, letting the container's look
        // reflect which field is active.
        authEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                authContainer.setHovered(hasFocus);
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent to the stored bound number, not to anything typed here; a
                // number that fails SdkToolUtils.isPhoneNumber shows a format tip and starts no
                // timer and no request.
                String phone = SdkConfig.phoneNumber;
                if (!SdkToolUtils.isPhoneNumber(phone)) {
                    TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
                    return;
                }

                // The button stops taking taps before the countdown of 60000 ms in 1000 ms steps
                // starts; the timer is handed authBtn itself.
                authBtn.setClickable(false);
                if (timer == null) {
                    timer = new SmsCodeCountDownTimer(60000, 1000, authBtn, getContext());
                }
                timer.start();
                sendSmsRequest(phone);
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void sendSmsRequest(String phone) {
        ApiClient.sendSms(phone, "2", new ResultCallback<SmsInfoBean>() {
            @Override
            public void onSuccess(final SmsInfoBean smsInfo) {
                // The result can arrive off the main thread, so tips are posted to the UI thread.
                // This needs SdkConfig.activity to be set.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (smsInfo.getSuccess()) {
                            TipsHelper.showCenterTipsById(getContext(), "xy_tips_send_sms_success");
                        } else {
                            // A failed send with error code isv.BUSINESS_LIMIT_CONTROL gets the
                            // too-frequent tip; any other failure code gets the generic send
                            // error.
                            if ("isv.BUSINESS_LIMIT_CONTROL".equals(smsInfo.getErrorcode())) {
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_send_sms_frequent");
                            } else {
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_send_sms_error");
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }
        });
    }

    /**
     * Checks run in order: code, stored phone, then password; the first that fails shows its tip
     * and returns, so no statistics click is recorded and no request is sent.
     */
    private void requestData() {
        String authCode = authEdit.getText().toString();
        if (TextUtils.isEmpty(authCode)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_phone_auth");
            return;
        }

        String phone = SdkConfig.phoneNumber;
        if (TextUtils.isEmpty(phone)) {
            TipsHelper.showPhoneNotExist(getContext());
            return;
        }

        String password = passwordEdit.getText().toString();
        // 6 to 18 characters, each a letter, digit, underscore, slash or dot: "abc12" fails on
        // length, "pass word1" fails on the space, "my_pass.01" passes.
        String pattern = "^[a-zA-Z0-9_/.]{6,18}$";
        Matcher matcher = Pattern.compile(pattern).matcher(password);
        if (!matcher.matches()) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }

        StatisticsReporter.clickStatistics(getContext(), "forgetpassword", "20", "");
        // The new password, bound phone and code go to the server together; the callback holds
        // this dialog so it can dismiss it on success.
        ApiClient.resetPwd(password, phone, authCode, new ResetPwdCallback(this, phone, password));
    }
}
