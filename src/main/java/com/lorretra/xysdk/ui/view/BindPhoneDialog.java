/*
 * Phone binding dialog. The auth button checks the typed number, locks itself behind a 60-second
 * SmsCodeCountDownTimer and asks ApiClient to send an SMS code of type "4". The finish button
 * checks the number and a six-character code, reports a click event and calls ApiClient.bindPhone
 * with a BindPhoneCallback. initData clears both inputs each time it runs. Every listener uses
 * views bound in initView, so initView must run first.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.SmsCodeCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;

/**
 * 绑定手机号/修改手机号
 */
public class BindPhoneDialog extends BaseAlertDialog {
    private RelativeLayout phoneContainer, authContainer;
    private EditText phoneEdit, authEdit;
    private TextView closeBtn, finishBtn, authBtn;
    /**
     * Created on the first code request and then reused, so each later request restarts the same
     * countdown on authBtn.
     */
    private SmsCodeCountDownTimer timer;
    AuthListener listener;

    public BindPhoneDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(Window window) {
        phoneContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_phone"));
        phoneEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_phone"));
        authContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        authBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        finishBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected void initListener() {
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneContainer.setHovered(hasFocus);
            }
        });
        authEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                authContainer.setHovered(hasFocus);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAuth(phoneEdit.getText().toString());
            }
        });
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestData();
            }
        });
    }

    @Override
    public void initData() {
        phoneEdit.setText("");
        authEdit.setText("");
    }

    @Override
    public String getLayout() {
        return "xy_dialog_bind_phone";
    }


    public void setListener(AuthListener listener) {
        this.listener = listener;
    }


    /**
     * 发送短信获取验证码
     *
     * @param phone
     */
    private void requestAuth(String phone) {
        // Only a non-empty value accepted by isPhoneNumber starts a countdown and a request. The
        // text is sent untrimmed here, while requestData trims it.
        if (!SdkToolUtils.isPhoneNumber(phone)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_phone_format_error");
        } else if (!TextUtils.isEmpty(phone)) {
            // The button stays unclickable until the timer's onFinish, 60000 ms later with a label
            // update every 1000 ms, which blocks repeat requests.
            authBtn.setClickable(false);
            if (timer == null) {
                timer = new SmsCodeCountDownTimer(60000, 1000, authBtn, getContext());
            }
            timer.start();
            // The countdown starts before the request, so a failed send still keeps the button
            // locked for the full minute.
            sendSmsRequest(phone, "4");
        }
    }

    /**
     * 校验数据
     */
    private void requestData() {
        String phone = phoneEdit.getText().toString().trim();
        // The trimmed number must be exactly 11 characters long and pass isPhoneNumber.
        if(phone.length()!=11 || !SdkToolUtils.isPhoneNumber(phone)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_phone");
            return;
        }
        String auth = authEdit.getText().toString().trim();
        // Only the code's length is checked here, not its characters.
        if(auth.length()!=6) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_ensure_phone_auth");
            return;
        }
        // Reported before the bind request, whatever its result; the empty position is sent as
        // "-1".
        StatisticsReporter.clickStatistics(getContext(), "bindingphone", "11", "");
        ApiClient.bindPhone(auth, phone, new BindPhoneCallback(this,phone));
    }

    /**
     * 发送短信请求
     *
     * @param phone   手机号
     * @param smsType 类型
     */
    private void sendSmsRequest(String phone, String smsType) {
        ApiClient.sendChangeSms(phone, smsType, new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int code, final String message) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });
            }

            @Override
            public void onSuccess(final SmsInfoBean smsInfoBean) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response's success flag, not just the arrival of a reply, is passed
                        // to TipsHelper.
                        TipsHelper.showSmsSuccessOrError(getContext(), smsInfoBean.getSuccess());
                    }
                });
            }
        });
    }

}
