/*
 * Walks the user through resetting a password by phone. The send button validates the number,
 * starts a 60-second countdown and requests a code. The finish button validates all three fields
 * before calling the reset API. Every result is shown as a short tip posted to the UI thread, and
 * on success the phone and the MD5 of the new password go to AccountManager before leaving.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.InputFormatWatcher;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.SmsCodeCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.SDKEditView;

/**
 * Forgotten password, from the login screen: an SMS code to the account's phone, then a new password.
 * Back and a successful reset return to the login screen.
 */
public class ForgetPassWordActivity extends Activity {

    private SDKEditView phoneEdit;
    private SDKEditView codeEdit;
    private SDKEditView passwordEdit;
    private TextView sendButton;
    private SmsCodeCountDownTimer timer;
    private HintDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps taps outside the window from finishing the activity.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Logs this screen together with the parent extra the caller put in the intent.
        StatisticsReporter.detailStatistics(this, "forgetpassword", getIntent().getStringExtra("parent"));
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xy_activity_forget_password"));
        phoneEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "et_phone_number"));
        codeEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "et_verification_code"));
        passwordEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "et_password"));
        sendButton = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "btn_send"));
        phoneEdit.addTextChangedListener(new InputFormatWatcher(phoneEdit));
        findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });
        findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "btn_finish")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private String getRealNumber() {
        // Removes all whitespace, so a displayed "123 4567" is used as "1234567"; both validation
        // and the requests use this form.
        return phoneEdit.getText().toString().replaceAll("\\s", "");
    }

    private void showTip(final int type, final String text, final TipsCallback callback) {
        // Posted to the UI thread because it is also called from API callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog each time; the field keeps only the latest one, which onDestroy
                // dismisses.
                tipDialog = new HintDialog(ForgetPassWordActivity.this, "XYSDKHintDialog");
                // Each tip lasts 1500 ms; a null callback is replaced by an empty one so the
                // dialog always has one to call.
                tipDialog.showDialogTimeout(type, text, 1500, callback != null ? callback : new TipsCallback() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
            }
        });
    }

    private void sendSms() {
        String phone = getRealNumber();
        if (!SdkToolUtils.isPhoneNumber(phone)) {
            showTip(HintDialog.DIALOG_ERROR, "手机号格式输入错误", null);
            return;
        }
        // Made unclickable before the request and handed to the countdown timer; this class never
        // makes it clickable again itself.
        sendButton.setClickable(false);
        // Created once and reused, so repeated sends restart the same 60 s countdown that ticks
        // every second.
        if (timer == null) {
            timer = new SmsCodeCountDownTimer(60000, 1000, sendButton, this);
        }
        // Starts before any reply arrives, so the countdown runs even when sending fails.
        timer.start();
        ApiClient.sendSms(phone, "2", new ResultCallback<SmsInfoBean>() {
            @Override
            public void onSuccess(SmsInfoBean info) {
                // Only getSuccess true counts as sent; the error code isv.BUSINESS_LIMIT_CONTROL
                // gets the sending-too-often tip, and any other reply gets the unknown-error tip.
                if (info.getSuccess()) {
                    showTip(HintDialog.DIALOG_SUCCESS, "短信发送成功", null);
                } else if ("isv.BUSINESS_LIMIT_CONTROL".equals(info.getErrorcode())) {
                    showTip(HintDialog.DIALOG_ERROR, "短信发送频繁，请稍后再试", null);
                } else {
                    showTip(HintDialog.DIALOG_ERROR, "未知错误", null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                showTip(HintDialog.DIALOG_ERROR, "网络连接失败", null);
            }
        });
    }

    private void resetPassword() {
        final String phone = getRealNumber();
        final String password = passwordEdit.getText().toString();
        // Checks stop at the first failure: phone format, then a non-empty code, then the password
        // rule.
        if (!SdkToolUtils.isPhoneNumber(phone)) {
            showTip(HintDialog.DIALOG_ERROR, "手机号格式输入错误", null);
        } else if (TextUtils.isEmpty(codeEdit.getText())) {
            showTip(HintDialog.DIALOG_ERROR, "请输入手机验证码", null);
        } else if (!password.matches("^[a-zA-Z0-9_/.]{6,18}$")) {
            // The pattern allows 6 to 18 characters from letters, digits, underscore, slash and
            // dot, e.g. abc_12 passes while abc12 and abc 123 fail.
            showTip(HintDialog.DIALOG_ERROR, "密码必须由6~18位字母、数字组成", null);
        } else {
            StatisticsReporter.clickStatistics(this, "forgetpassword", "20", "");
            ApiClient.resetPwd(password, phone, codeEdit.getText().toString(), new ResultCallback<ApiResponse>() {
                @Override
                public void onSuccess(ApiResponse response) {
                    if (response.getRc() == 0) {
                        // Done before the tip, so it completes before back() opens the login
                        // screen.
                        AccountManager.setAccountOrder(phone, SdkToolUtils.get32MD5Str(password));
                        showTip(HintDialog.DIALOG_SUCCESS, "密码重置成功", new TipsCallback() {
                            @Override
                            public void onTipsFinished() {
                                back();
                            }
                        });
                    } else if (response.getRc() == -8) {
                        // rc -8 is reported as an SMS verification error; the form keeps what was
                        // entered.
                        showTip(HintDialog.DIALOG_ERROR, "短信验证错误", null);
                    } else {
                        showTip(HintDialog.DIALOG_ERROR, "未知错误", null);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    showTip(HintDialog.DIALOG_ERROR, "网络连接失败", null);
                }
            });
        }
    }

    private void back() {
        // Starts a new login screen and finishes this one instead of returning to an earlier
        // screen; the parent extra marks this screen as the source.
        Intent intent = new Intent(this, LoginDialog.class);
        intent.putExtra("parent", "forgetpassword");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the countdown stops working on sendButton once the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (tipDialog != null) {
            // Dismissing the latest tip keeps a dialog window from outliving its activity.
            tipDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; auto-repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
