/*
 * Drives a dialog-styled phone-number registration screen in two network round trips. The first
 * trip starts on the send-code button: doSend checks the number on a worker thread and may detour
 * through EnsureDialog, whose answer decides whether the password row is shown. Then sendSmsTask
 * requests the SMS code, and smsResultHandler runs each result on the main thread. The second trip
 * starts on the finish button: doRegister validates the fields and passes registerResultHandler to
 * ApiClient.registerAccount. That handler saves the account, broadcasts "Register" and returns to
 * LoginDialog. Both handlers share loadingDialog, the hint dialogs and the resend timer, and
 * onDestroy tears these down.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.InputFormatWatcher;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.AgreementDialog;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.view.common.BaseCountDownTimer;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EnsureDialog.EnsureCallback, so ensureRes receives the user's choice from the dialog
 * that showDialog opens.
 */
public class PhoneRegisterDialog extends Activity implements EnsureDialog.EnsureCallback {
    private View backButton;
    
    private RelativeLayout phoneNumberContainer;
    private SDKEditView phoneNumberInput;
    
    private RelativeLayout verificationCodeContainer;
    private SDKEditView verificationCodeInput;
    private TextView sendCodeButton;
    
    private RelativeLayout passwordContainer;
    private SDKEditView passwordInput;
    
    private CheckBox agreeCheckBox;
    private TextView protocolLink;

    private View userNameRegisterButton;
    private View finishButton;
    
    /**
     * Reassigned on every doRegister call and read only there, so it holds no state between
     * attempts.
     */
    Matcher passwordMatcher;
    
    /**
     * Created once in initView and shown by doSend and doRegister; every result path in both
     * handlers dismisses it, apart from the one that starts sendSmsTask.
     */
    private HintDialog loadingDialog;
    private HintDialog errorHintDialog;
    private HintDialog tipHintDialog;
    /**
     * Created fresh on each successful SMS send; onDestroy cancels the latest one so that ticks
     * stop touching sendCodeButton.
     */
    private ResendCountDownTimer resendTimer;
    
    /**
     * Taken from the "parent" extra and used only for statistics tags; if the extra is absent,
     * back() reports "null-register-phonenumber" through Java string concatenation.
     */
    private String parentPage;
    
    /**
     * Accepts 6 to 18 characters drawn from letters, digits, underscore, slash and dot; "abc_12"
     * passes, while "abc12" (too short) and "abc 123" (space) fail.
     */
    Pattern passwordPattern = Pattern .compile("^[a-zA-Z0-9_/.]{6,18}$");
    
    /**
     * Receives the codes posted by doSend's check thread and by sendSmsTask and runs on the thread
     * that created the activity, so it can touch views and dialogs.
     */
    private Handler smsResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops results that arrive after the activity began finishing, so no dialog is built
            // on a dying window.
            if(isFinishing()) {
                return;
            }
            // Code 0 means the account check passed, directly or through ensureRes, so the SMS
            // request is started on a new thread; the loading dialog stays up until that request
            // reports back.
            if(msg.what==0) {
                new Thread(sendSmsTask).start();
            } else if(msg.what == 98) {
                showDialog();
            } else if(msg.what == 153) {
                loadingDialog.dismiss();
                tipHintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                tipHintDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "短信发送成功", 1500, new TipsCallback() {
                    
                    public void onTipsFinished() {
                    }
                });
                // Sixty seconds at one-second ticks, so the button counts down from about 59s and
                // becomes clickable again in onFinish.
                resendTimer = new ResendCountDownTimer(60000, 1000);
                resendTimer.start();
            } else {
                loadingDialog.dismiss();
                // Codes not listed below, such as an rc-derived code with no case, leave the
                // message empty, yet an error hint is still shown.
                String msgText = "";
                switch (msg.what) {
                case -7:
                    msgText = "短信发送频繁，请稍后再试";
                    break;
                case -4:    // 被占用
                    msgText = "输入的手机号已注册";
                    break;
                case -100:
                    msgText = "未知错误";
                    break;
                case 404:
                    msgText = "网络连接失败";
                    break;
                default:
                    break;
                }
                
                errorHintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                errorHintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, msgText, 1500, new TipsCallback() {
                    
                    public void onTipsFinished() {
                    }
                });
            }
        };
    };
    
    /**
     * Requests the SMS verification code for the stripped phone number and maps the JSON reply to
     * handler codes: 153 for success, -7 for the rate-limit error code, -100 for other failures or
     * unparsable JSON, and 404 for an empty or null body.
     */
    Runnable sendSmsTask = new Runnable() {
        public void run() {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                
                params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
                params.add(new BasicNameValuePair("channel", SdkConfig.channel));
                params.add(new BasicNameValuePair("hostchannel",SdkConfig.lorretraChannel));

                params.add(new BasicNameValuePair("phonenumber", getRealNumber()));
                params.add(new BasicNameValuePair("type", "1"));
                // The signature is computed over the entries added so far, with the app secret, so
                // it must stay the last parameter added.
                params.add(new BasicNameValuePair("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret())));
                
                URI host = new URI(SdkConfig.sendSmsUrl);
                String phoneResult = HttpUtils.requestHttp(host, params);
                
                Message msg = smsResultHandler.obtainMessage();
                // A null or empty body is treated as a network failure (404), not as a server
                // error.
                if(phoneResult != null && !phoneResult.equals("")) {
                    JSONObject resultJson = new JSONObject(phoneResult);
                    
                    // getString throws JSONException when the key is absent, which sends the reply
                    // down the -100 path in the catch below.
                    if(resultJson.getString("success").equals("false")) {
                        String errorCode = resultJson.getString("errorcode");
                        if(errorCode.equals("isv.BUSINESS_LIMIT_CONTROL")) {
                            msg.what = -7;
                        } else {
                            msg.what = -100;
                        }
                        smsResultHandler.sendMessage(msg);
                    } else {
                        msg.what = 153;
                        
                        smsResultHandler.sendMessage(msg);
                    }
                } else {
                    msg.what = 404;
                    
                    smsResultHandler.sendMessage(msg);
                }
            } catch (URISyntaxException e) {
            } catch (JSONException e) {
                // Malformed or incomplete JSON is reported as an unknown error, code -100.
                smsResultHandler.sendEmptyMessage(-100);
            }
        }
    };
    
    
    /**
     * Passed to ApiClient.registerAccount; on code 0 it expects msg.obj to hold the JSON response
     * string, and any other code is mapped to an error message below.
     */
    private Handler registerResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(isFinishing()) {
                return;
            }
            // Dismissed before branching so that the spinner goes away on success and failure
            // alike.
            loadingDialog.dismiss();
            if(msg.what == 0) {
                try {
                    String resultString = (String)msg.obj;
                    JSONObject resultJson = new JSONObject(resultString);
                    // optInt yields 0 for a missing key, so a response with only "points": 10
                    // gives giftPoints 10 and giftExperience 0.
                    int giftPoints = resultJson.optInt("points") + resultJson.optInt("bindphonepoints");
                    int giftExperience = resultJson.optInt("experience") + resultJson.optInt("bindphoneexperience");
                    // Stores the stripped phone number with the 32-character MD5 of whatever the
                    // password field holds, even when the password row is hidden.
                    AccountManager.setAccountOrder(getRealNumber(), SdkToolUtils.get32MD5Str(passwordInput.getText().toString()));
                    
                    Intent intent = new Intent();     
                    intent.setAction("Register");
                    // The broadcast goes out before the success hint appears, so receivers learn
                    // of the registration at once.
                    sendBroadcast(intent);
                    // start loginDialog
                    tipHintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                    tipHintDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "注册成功", 1500, new TipsCallback() {
                        
                        // Runs when the 1500 ms success hint ends; it moves on to LoginDialog
                        // tagged as coming from this page and closes this screen.
                        public void onTipsFinished() {
                            Intent intent = new Intent(PhoneRegisterDialog.this, LoginDialog.class);
                            intent.putExtra("parent", "register-phonenumber");
                            startActivity(intent);
                            finish();
                        }
                    });
                    
                    AccountManager.setAccountAutoLogin();
                    
                    ToastUtils.XYToast(PhoneRegisterDialog.this, "手机注册", giftPoints, giftExperience, 0);        
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // As in the SMS handler, an unlisted code leaves msgStr empty and still shows an
                // error hint.
                String msgStr = "";
                switch (msg.what) {
                case -3:
                    msgStr = "注册失败";
                    break;
                case -8:
                    msgStr = "短信验证错误";
                    break;
                case -100:
                    msgStr = "未知错误";
                    break;
                case -20:
                    msgStr = "当前版本无法注册新账户，请前往示例市场下载安装最新版后再注册";
                    break;
                case 404:
                    msgStr = "网络连接失败";
                    break;
                default:
                    break;
                }
                
                errorHintDialog = new HintDialog(PhoneRegisterDialog.this, "XYSDKHintDialog");
                errorHintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, msgStr, 1500, new TipsCallback() {
                    
                    public void onTipsFinished() {
                    }
                });
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the dialog-styled window from closing the activity
        // mid-registration.
        setFinishOnTouchOutside(false);
        
        parentPage = getIntent().getStringExtra("parent");
        StatisticsReporter.detailStatistics(this, "register-phonenumber", parentPage);
        initView();
        // initView must run first, because initData attaches listeners to the views it looks up.
        initData();
    }
    
    private void initView() {
        loadingDialog = new HintDialog(this, "XYSDKHintDialog");
        
        Context context = getApplicationContext();
        // Layouts and ids are resolved by name at run time, so the names here must match the
        // resources shipped with the host app.
        setContentView(ResourceUtils.getIdByName(context, "layout", "xy_dialog_quick_register"));
        
        backButton = findViewById(ResourceUtils.getIdByName(context, "id", "btn_back"));
        
        phoneNumberContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_phone_number"));
        phoneNumberInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_phone_number"));

        verificationCodeContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_verification_code"));
        verificationCodeInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_verification_code"));
        sendCodeButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_send"));

        passwordContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_password"));
        passwordInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_password"));

        agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getIdByName(context, "id", "chk_agree"));
        protocolLink = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "tv_protocol"));

        userNameRegisterButton =  findViewById(ResourceUtils.getIdByName(context, "id", "btn_user_name_register"));
        finishButton = findViewById(ResourceUtils.getIdByName(context, "id", "btn_finish"));        
    }
    
    private void initData() {
        // One watcher is shared by all three fields, so any edit re-evaluates whether the finish
        // button is enabled.
        TextWatcher watcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInput();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) { }
        };
        
        phoneNumberInput.addTextChangedListener(watcher);
        verificationCodeInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View view) {
                back();
            }
        });

        // phone number
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors focus onto the surrounding container, which lets its background show a
                // highlighted state.
                phoneNumberContainer.setHovered(hasFocus);
            }
        });
        // verification code
        verificationCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            public void onFocusChange(View v, boolean hasFocus) {
                verificationCodeContainer.setHovered(hasFocus);
            }
        });
        // password
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View view) {
                doSend();
            }
        });
        protocolLink.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View view) {
                IntentFactory.openXYProtocolWeb(PhoneRegisterDialog.this, "register-phonenumber");
            }
        });
        // When the flag is set, the button is hidden and its listener removed, so the username
        // registration path cannot be reached from here.
        if(SdkConfig.userNameRegisterHidden) {
            userNameRegisterButton.setVisibility(View.GONE);
            userNameRegisterButton.setOnClickListener(null);
        } else {
            userNameRegisterButton.setVisibility(View.VISIBLE);
            userNameRegisterButton.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View view) {
                    StatisticsReporter.clickStatistics(PhoneRegisterDialog.this, "register-phonenumber", "9", "");
                    
                    Intent intent = new Intent(PhoneRegisterDialog.this, UserRegisterDialog.class);
                    intent.putExtra("parent", "register-phonenumber");
                    startActivity(intent);
                    finish();
                }
            });
        }
        finishButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View view) {
                doRegister();
            }
        });
        
        // Added after the shared watcher; getRealNumber strips whitespace, so any spacing in the
        // field never reaches the server.
        phoneNumberInput.addTextChangedListener(new InputFormatWatcher(phoneNumberInput));
    }
    
    /**
     * Result 0 shows the password row and 1 hides it; any other value leaves it as it is, and the
     * SMS request is sent in every case.
     */
    @Override
    public void ensureRes(int result) {
        if(result == 0) {
            // have password
            setViewVisible(passwordContainer, View.VISIBLE);
        } else if (result == 1) {
            // no password
            setViewVisible(passwordContainer, View.GONE);
        }
        // Posting code 0 goes back through smsResultHandler, so the SMS request starts on a new
        // thread exactly as on the direct path.
        Message msg = smsResultHandler.obtainMessage();
        msg.what = 0;
        smsResultHandler.sendMessage(msg);
    }
    
    /**
     * A hidden password row counts as satisfied: phone "13800138000" with code "1234" and an empty
     * password enables the button only while the row is hidden.
     */
    private void checkInput() {
        if(phoneNumberInput.length() > 0 && (passwordInput.length() > 0 || passwordContainer.getVisibility() != View.VISIBLE)
                && verificationCodeInput.length() > 0) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }
    
    /**
     * Writes only on a real change, so a repeated ensureRes result does not relayout the view.
     */
    private void setViewVisible(View view, int visibility) {
        if(view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
    
    
    /**
     * Requires the agreement box to be checked; if it is not, the agreement dialog opens and
     * doSend runs again after consent, with the box checked this time.
     */
    private void doSend() {
        if(agreeCheckBox.isChecked()) {
            // Validation runs on the stripped number, so "138 0013 8000" is checked as
            // "13800138000".
            if(!SdkToolUtils.isPhoneNumber(getRealNumber())) {
                errorHintDialog = new HintDialog(this, "XYSDKHintDialog");
                errorHintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "手机号格式输入错误", 1500, new TipsCallback() {
                    
                    public void onTipsFinished() {
                    }
                });
                return;
            } else {
                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                new Thread(new Runnable() {           
                    
                    public void run() {
                        // Obtained before the try so that the catch block can still post a 404
                        // with the same message.
                        Message msg = smsResultHandler.obtainMessage();
                        try {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("action", "check_account"));
                            params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
                            params.add(new BasicNameValuePair("channel", SdkConfig.channel));
                            params.add(new BasicNameValuePair("hostchannel",SdkConfig.lorretraChannel));
                            params.add(new BasicNameValuePair("phonenumber",  getRealNumber()));
                            params.add(new BasicNameValuePair("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret())));
                            
                            // Added after the sign entry was computed, so it is not part of the
                            // signed content.
                            params.add(new BasicNameValuePair("clientversion", "556"));
                            
                            URI host = new URI(SdkConfig.checkAccountUrl);
                            String phoneResult = HttpUtils.requestHttp(host, params);
                            
                            if(phoneResult != null && !phoneResult.equals("")) {
                                JSONObject resultJson = new JSONObject(phoneResult);
                                // rc -2 is shown as "number already registered" (-4), -16 leads to
                                // EnsureDialog (98), other non-zero values become -100, and 0
                                // proceeds to the SMS request.
                                int rc = resultJson.getInt("rc");
                                
                                if(rc == -2) {
                                    // -2 被占用
                                    msg.what = -4;
                                    smsResultHandler.sendMessage(msg);
                                } else if(rc == -16) {
                                    msg.what = 98;
                                    smsResultHandler.sendMessage(msg);
                                } else if(rc != 0) { 
                                    msg.what = -100;
                                    smsResultHandler.sendMessage(msg);
                                } else {
                                    msg.what = 0;
                                    smsResultHandler.sendMessage(msg);
                                }
                            } else {
                                msg.what = 404;
                                smsResultHandler.sendMessage(msg);
                            }
                        } catch(Exception e) {
                            // Any exception on this thread, including a missing "rc" or a bad URL,
                            // is shown as a network failure.
                            msg.what = 404;
                            smsResultHandler.sendMessage(msg);
                            return;
                        }
                    }
                }).start();
            }
        } else {
            // On agreement the box is checked before the retry, so the retried doSend passes the
            // check and does not reopen this dialog.
            AgreementDialog agreementDialog = new AgreementDialog(this, "同意并继续", new AgreementDialog.AgreeCallback() {
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                    doSend();
                }
            });
            agreementDialog.show();
        }
    }


    /**
     * Removes every whitespace character, so "138 0013 8000" becomes "13800138000"; all requests
     * and the saved account use this form.
     */
    public String getRealNumber() {
        return phoneNumberInput.getText().toString().replaceAll("\\s", "");
    }

    private void back() {
        // The statistics tag is prefixed with the parent page, unlike the other clicks on this
        // screen, which use the fixed "register-phonenumber".
        StatisticsReporter.clickStatistics(this, parentPage + "-register-phonenumber", "98", "");
        Intent intent = new Intent(PhoneRegisterDialog.this, LoginDialog.class);
        intent.putExtra("parent", "register-phonenumber");
        startActivity(intent);
        finish();
    }
    
    /**
     * This activity is both the host and the callback, so the user's choice comes back through
     * ensureRes.
     */
    private void showDialog() {
        new EnsureDialog(this, this).show();
    }
    
    /**
     * Checks the code and, only while the password row is visible, the password pattern, then
     * hands off to ApiClient with an empty password when the row is hidden.
     */
    private void doRegister() {
        if(agreeCheckBox.isChecked()) {
            
            StatisticsReporter.clickStatistics(this, "register-phonenumber", "99", "");
            
            String passwordText = "";
            // This is checked again here, because the button state comes from the last text change
            // and can be stale after ensureRes changes the row's visibility.
            if(TextUtils.isEmpty(verificationCodeInput.getText())) {
                errorHintDialog = new HintDialog(this, "XYSDKHintDialog");
                errorHintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "请输入手机验证码", 1500, new TipsCallback() {
                    
                    public void onTipsFinished() {
                    }
                });
                return;
            }
            if(passwordContainer.getVisibility() == View.VISIBLE) {
                passwordText = passwordInput.getText().toString();
                
                passwordMatcher = passwordPattern.matcher(passwordText);
                // Enforces passwordPattern; the hint wording mentions only letters and digits, but
                // underscore, slash and dot also match.
                if(TextUtils.isEmpty(passwordInput.getText()) || !passwordMatcher.matches()) {
                    errorHintDialog = new HintDialog(this, "XYSDKHintDialog");
                    errorHintDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "密码必须由6~18位字母、数字组成", 1500, new TipsCallback() {
                        
                        public void onTipsFinished() {
                        }
                    });
                    return;
                }
            }
            loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");

            // The result arrives later on registerResultHandler; the loading dialog shown above is
            // dismissed there.
            ApiClient.registerAccount(registerResultHandler, "", 
                    getRealNumber(), verificationCodeInput.getText().toString(), passwordText);
        } else {
            AgreementDialog agreementDialog = new AgreementDialog(this, "同意并注册", new AgreementDialog.AgreeCallback() {
                
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                    doRegister();
                }
            });
            agreementDialog.show();
        }
    }
    
    /**
     * Dismisses every dialog that may still be shown and stops the countdown, so neither outlives
     * the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if(errorHintDialog != null) {
            errorHintDialog.dismiss();
        }
        if(tipHintDialog != null) {
            tipHintDialog.dismiss();
        }
        if(resendTimer != null) {
            resendTimer.cancel();
        }
    }
    
    // 返回键的功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Reacts only to the first event of a held key, so holding back does not start LoginDialog
        // repeatedly.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            back();
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * An inner class so that it can update this activity's sendCodeButton, which stays unclickable
     * while the countdown runs.
     */
    class ResendCountDownTimer extends BaseCountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the plain resend label without the seconds suffix and lets the user request
            // a new code.
            String textString = FormatUtils.getString(sendCodeButton.getContext(), "xy_btn_resend");
            sendCodeButton.setText(textString);
            sendCodeButton.setClickable(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Integer division floors the value: 42500 ms left shows "(42s)", and the final 999 ms
            // show "(0s)".
            String textString = FormatUtils.getString(sendCodeButton.getContext(), "xy_btn_resend") + 
                            "(" + millisUntilFinished / 1000 + "s)";
            sendCodeButton.setText(textString);
        }
    }
}
