/*
 * Runs a dialog-style screen that takes a phone number and an SMS code and, depending on the
 * action extra, binds the phone to the current account, registers a new account or finishes a
 * third-party login. Button clicks start requests through ApiClient or a worker thread. Each
 * request reports back by posting a Message whose what code is handled on the main thread by
 * smsHandler, thirdLoginHandler or registerHandler. Those handlers close the loading dialog and
 * show a timed hint. On success they also update the shared SdkConfig, AccountManager and AppState
 * state before opening the next screen or closing this one.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.InputFormatWatcher;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.view.common.BaseCountDownTimer;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EnsureCallback so that the EnsureDialog opened by showDialog reports the user's
 * choice back through ensureRes.
 */
public class BindPhoneActivity extends Activity implements EnsureDialog.EnsureCallback {

    /**
     * Selects the flow: "login", "Register", "Demo" or any other value for plain binding. It picks
     * the SMS type, the path the next button takes and the screen that back() returns to.
     */
    private String action;

    /**
     * Raw extra that is never parsed here; back() hands it unchanged to QuickPlayActivity when
     * leaving the Demo flow.
     */
    private String json;

    private boolean forceBind;

    /**
     * Name of the launching screen, used as the prefix of statistics labels such as parent +
     * "-bindingphone".
     */
    private String parent;

    private View nextButton;

    private SDKEditView phoneEdit;

    /**
     * Password row, visible from the start only in the login flow and toggled later by ensureRes.
     * Its visibility decides whether bindPhone sends the typed password or an empty string.
     */
    private RelativeLayout pwdLayout;

    private View exitButton;

    private TextView resendButton;

    private SDKEditView codeEdit;

    private HintDialog loadingDialog;

    private HintDialog errorDialog;

    private String phoneNumber;

    /**
     * Taken from the server's third-party login response in readJsonToThirdLogin, and passed to
     * QuickPlayActivity by back().
     */
    private String password;
    private HintDialog tipDialog;

    // 显示用户名
    private View userNameLayout;
    private TextView userNameText;
    // 用户名
    private String userName;
    // 注册密码
    private String registerPassword;
    // 重新获取验证码倒计时
    private ResendTimer timer;
    // 验证码
    private Handler smsHandler = new Handler() {
        // Runs on the main thread, since the handler is created along with the activity. What 0 is
        // the no-op sent by ensureRes, 153 means the SMS went out, and 98 asks the user through
        // EnsureDialog. Every other code closes the loading dialog and shows a mapped error.
        @Override
        public void handleMessage(Message msg) {
            // Stays empty for any code not listed below, so an unlisted code shows the error hint
            // with no text.
            String errorMsg = "";
            switch (msg.what) {
                case 0:
                    return;
                case 153: {
                    loadingDialog.dismiss();
                    // Moves the cursor to the code field so the received SMS code can be typed
                    // straight away.
                    phoneEdit.clearFocus();
                    codeEdit.requestFocus();
                    //提示短信发送成功
                    tipDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "短信发送成功", 1500, new TipsCallback() {
                        public void onTipsFinished() {

                        }
                    });
                    // 重新获取验证码倒计时
                    timer = new ResendTimer(60000, 1000);
                    // 60000 ms in 1000 ms steps keeps the resend button disabled for about a
                    // minute, until onFinish enables it again.
                    timer.start();
                    return;
                }
                case 98: {
                    showDialog();
                    return;
                }
                default:
                    break;
            }
            // Only error codes reach this point, because 0, 153 and 98 all return above.
            loadingDialog.dismiss();
            switch (msg.what) {
                case -7: {
                    errorMsg = "短信发送频繁，请稍后再试";
                    break;
                }
                case -5: {
                    errorMsg = "登录次数过多，请稍后再试";
                    break;
                }
                case -2: {
                    errorMsg = "此号码已被绑定";
                    break;
                }
                case -100:
                    errorMsg = "未知错误";
                    break;
                case 404:
                    errorMsg = "网络连接失败";
                    break;
            }
            errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
            errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsCallback() {
                public void onTipsFinished() {

                }
            });
        }
    };
    /**
     * Starts as the account login type, but onCreate replaces it with the login_type extra. Case
     * 11 below calls equals on it, so the login flow needs that extra.
     */
    private String loginType = AccountManager.accountLoginType;
    @SuppressLint("HandlerLeak")
    private Handler thirdLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles two kinds of result: bind results from ApiClient, where 0 carries the
            // response string, and third-party login results from thirdLoginTask, where 11 carries
            // the response. The loading dialog is closed first for every code.
            loadingDialog.dismiss();
            String errorMsg = "";
            switch (msg.what) {
                case 0: {
                    try {
                        // A response that is not valid JSON counts as a failure and leaves the
                        // screen through back().
                        bindSuccess(new JSONObject((String) msg.obj));
                    } catch (JSONException e) {
                        back();
                    }
                    return;
                }
                case 11: {
                    StatisticsReporter.loginStatistics(BindPhoneActivity.this, "44", "login_third_party");
                    // Syncs base info from the response and keeps its password field before the
                    // account data below is stored.
                    readJsonToThirdLogin(msg.obj.toString());
                    AccountManager.setThirdPartyLoginType(loginType);
                    SdkConfig.thirdPartyLogin = true;
                    if (loginType.equals(AccountManager.qqLoginType)) {
                        AccountManager.setQQAutoLogin();
                    } else if (loginType.equals(AccountManager.wxLoginType)) {
                        AccountManager.setWXAutoLogin();
                    }
                    // Stores the account together with the 32-character MD5 of the typed password,
                    // the same hash thirdLoginTask sent.
                    AccountManager.setAccountOrder(SdkConfig.currentAccount,
                            SdkToolUtils.get32MD5Str(passwordEdit.getText().toString()));
                    AccountManager.setThirdPartyToken(loginType, AccountManager.thirdPartyToken);
                    AccountManager.setThirdPartyOpenId(loginType, AccountManager.thirdPartyOpenId);
                    loadingDialog.dismiss();
                    tipDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog", true);
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "登录成功，欢迎 " + SdkConfig.currentAccount, 1500, new TipsCallback() {
                        public void onTipsFinished() {
                            // afterLogin runs only after the 1500 ms success hint has ended, so
                            // the next screen opens once the welcome message is gone.
                            afterLogin();
                        }
                    });
                    return;
                }
                case -100:
                    errorMsg = "未知错误";
                    break;
                case -11:
                    errorMsg = "该手机号已绑定其他账号";
                    break;
                case -8:
                    errorMsg = "短信验证错误";
                    break;
                case 404:
                    errorMsg = "网络连接失败";
                    break;
                case -5:
                    errorMsg = "登录次数过多，请稍后再试";
                    break;
                case -4:
                    errorMsg = "绑定失败";
                    break;
            }
            errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
            errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsCallback() {
                public void onTipsFinished() {

                }
            });
        }
    };
    /**
     * Runs on the worker thread started by third_login. It builds the thirdpartylogin form from
     * the stored token and open id, the typed password hash, the phone number and the SMS code.
     */
    Runnable thirdLoginTask = new Runnable() {
        public void run() {
            Message msg = smsHandler.obtainMessage();
            try {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("accesstoken", AccountManager.thirdPartyToken));
                pairs.add(new BasicNameValuePair("action", "thirdpartylogin"));
                pairs.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
                pairs.add(new BasicNameValuePair("channel", SdkConfig.channel));
                pairs.add(new BasicNameValuePair("hostchannel", SdkConfig.lorretraChannel));
                pairs.add(new BasicNameValuePair("openid", AccountManager.thirdPartyOpenId));
                pairs.add(new BasicNameValuePair("password", SdkToolUtils.get32MD5Str(passwordEdit.getText().toString())));
                pairs.add(new BasicNameValuePair("phonenumber", phoneNumber));
                pairs.add(new BasicNameValuePair("smscode", codeEdit.getText().toString()));
                pairs.add(new BasicNameValuePair("thirdlogintype", loginType));
                // The signature is computed with the app secret over the pairs added so far.
                // clientversion is appended afterwards, so it is not part of the signed content.
                String sign = SdkToolUtils.getContentSignature(pairs, SdkConfig.gameParamInfo.getAppsecret());
                pairs.add(new BasicNameValuePair("sign", sign));
                pairs.add(new BasicNameValuePair("clientversion", "556"));
                // Maps the result as follows. rc -5 and -4 pass through, any other non-zero rc
                // becomes -100, and rc 0 becomes 11 with the whole response attached. A null or
                // empty response, or any exception, becomes 404. For example, rc 3 gives -100 and
                // the unknown-error hint.
                String response = HttpUtils.requestHttp(new URI(SdkConfig.apiUrl), pairs);
                if (response != null) {
                    if (!response.equals("")) {
                        int result = new JSONObject(response).getInt("rc");
                        if (result == -5) {
                            msg.what = -5;
                            thirdLoginHandler.sendMessage(msg);
                            return;
                        }
                        if (result == -4) {
                            msg.what = -4;
                            thirdLoginHandler.sendMessage(msg);
                            return;
                        }
                        if (result != 0) {
                            msg.what = -100;
                            thirdLoginHandler.sendMessage(msg);
                            return;
                        } else {
                            msg.what = 11;
                            msg.obj = response;
                            thirdLoginHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
                msg.what = 404;
                thirdLoginHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.what = 404;
                thirdLoginHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Rechecks the next button on every change to the phone, code and password fields.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkInput();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Counts down on the resend button after a successful SMS request; onDestroy cancels it.
     */
    class ResendTimer extends BaseCountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // Restores the active colour and text and makes the button clickable again.
            resendButton.setTextColor(Color.parseColor("#0DC5A0"));
            resendButton.setText("重新发送");
            resendButton.setClickable(true);
        }

        public void onTick(long millisUntilFinished) {
            resendButton.setClickable(false);
            resendButton.setTextColor(Color.parseColor("#A0A0A0"));
            // Shows whole seconds by integer division. For example, 59400 ms left displays
            // 已发送(59s).
            resendButton.setText("已发送(" + (millisUntilFinished / 1000) + "s)");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Called before super so that touching outside the dialog-styled window does not close the
        // screen.
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // Created before init because the click listeners and all three handlers show or dismiss
        // it.
        loadingDialog = new HintDialog(this, "XYSDKHintDialog");
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_bind_dialog"));
        Intent intent = getIntent();
        // action is used with equals and switch in init, sendSmsRequest and back, so the launching
        // intent must supply it.
        action = intent.getStringExtra("action");
        loginType = intent.getStringExtra("login_type");
        json = intent.getStringExtra("json");
        forceBind = intent.getBooleanExtra("force", false);
        parent = intent.getStringExtra("parent");
        userName = intent.getStringExtra("user_name");
        registerPassword = intent.getStringExtra("password");
        StatisticsReporter.detailStatistics(this, "bindingphone", parent);
        SdkConfig.isShowBindPhoneDialog();
        init();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick and onFinish from touching resendButton after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    private void showDialog() {
        new EnsureDialog(this, this).show();
    }

    private void sendSmsRequest() {
        // The SMS type sent with the request is 5 for login, 1 for Register and 4 for every other
        // action.
        String type = "4";
        if (action.equals("login")) {
            type = "5";
        } else if (action.equals("Register")) {
            type = "1";
        }
        ApiClient.sendSms(smsHandler, phoneNumber, type);
    }

    private void bindPhone(String pwd) {
        // The result returns to thirdLoginHandler, where what 0 leads to bindSuccess.
        ApiClient.bindPhone(thirdLoginHandler, phoneNumber, codeEdit.getText().toString(), pwd);
    }

    private void registerAccount() {
        // The result returns to registerHandler. The user name and password come from the extras
        // and are not typed on this screen.
        ApiClient.registerAccount(registerHandler, userName, phoneNumber, codeEdit.getText().toString(), registerPassword);
    }

    private void checkAccount() {
        ApiClient.checkBindAccount(smsHandler, "check_account", phoneNumber);
    }

    private SDKEditView passwordEdit;

    @SuppressLint("SetTextI18n")
    public void init() {
        // All views are looked up by resource name at runtime through ResourceUtils.
        phoneEdit = findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_phone"));
        nextButton = findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_next"));
        exitButton = findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_out"));
        findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_resend_btn_layout"));
        resendButton = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_resend_btn"));
        codeEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_code"));
        // 显示用户名版
        userNameLayout = findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "container_user_name"));
        userNameText = findViewById(ResourceUtils.getWidgetId(getApplicationContext(), "tv_username"));

        // Only the Register flow shows which user name is being created.
        if ("Register".equals(action)) {
            // 显示用户名
            userNameLayout.setVisibility(View.VISIBLE);
            userNameText.setText("用户名：" + userName);
        }

        pwdLayout = findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_pwd_rl"));
        pwdLayout.setVisibility(action.equals("login") ? View.VISIBLE : View.GONE);
        passwordEdit = findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_set_pwd_se"));
        // getRealNumber removes all whitespace from this field before the number is checked or
        // sent.
        phoneEdit.addTextChangedListener(new InputFormatWatcher(phoneEdit));

        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // phoneNumber is set only here, so the number submitted by the next button is the
                // one from the last resend click. Only a valid number starts a request.
                phoneNumber = getRealNumber();
                if (SdkToolUtils.isPhoneNumber(phoneNumber)) {
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                    sendSmsRequest();
                } else {
                    errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "手机号格式输入错误", 1500, new TipsCallback() {
                        public void onTipsFinished() {
                        }
                    });
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(BindPhoneActivity.this, parent + "-bindingphone", "11", "");
                // Only the code is checked for emptiness. The phone number comes from the earlier
                // resend click, not from the field's current text.
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "验证码不能为空", 1500, new TipsCallback() {
                        public void onTipsFinished() {
                        }
                    });
                    return;
                }
                switch (action) {
                    case "Register": {
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                        registerAccount();
                        break;
                    }
                    case "login": {
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                        third_login();
                        break;
                    }
                    default: {
                        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                        // The password is sent trimmed only while its row is visible, which is
                        // decided by the action or by ensureRes; otherwise an empty string is
                        // sent.
                        bindPhone(pwdLayout.getVisibility() == View.VISIBLE ? passwordEdit.getText().toString().trim() : "");
                        break;
                    }
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });
        passwordEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
        phoneEdit.addTextChangedListener(inputWatcher);
    }

    public String getRealNumber() {
        // For example, "123 4567 8901" becomes "12345678901".
        return phoneEdit.getText().toString().replaceAll("\\s", "");
    }

    private void checkInput() {
        // The password is never required here, even in the login flow; only the code and phone
        // fields must be non-empty.
        if (codeEdit.length() <= 0 || phoneEdit.length() <= 0) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press goes through back(). Repeated key events fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses where to go on leaving. Demo returns to QuickPlayActivity with password and json,
     * and login returns to LoginDialog. Register shows a failure hint and opens LoginDialog after
     * 1000 ms. Any other action simply finishes.
     */
    private void back() {
        Class<?> backScreen = null;
        switch (action) {
            case "Demo":
                backScreen = QuickPlayActivity.class;
                break;
            case "login":
                backScreen = LoginDialog.class;
                break;
            case "Register":
                //失败提示
                errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "注册失败", 1000, new TipsCallback() {
                    public void onTipsFinished() {
                        BindPhoneActivity.this.finish();
                        Intent intent = new Intent(BindPhoneActivity.this, LoginDialog.class);
                        intent.putExtra("parent", "bindingphone");
                        startActivity(intent);
                    }
                });
                // Register returns early, so the 98 click statistic and the finish below are
                // skipped; finish happens in the hint callback instead.
                return;
            default:
                break;
        }

        if (backScreen != null) {
            Intent intent = new Intent(this, backScreen);
            if (backScreen == QuickPlayActivity.class) {
                intent.putExtra("password", password);
                intent.putExtra("json", json);
                intent.putExtra("screenShot", false);
            }
            intent.putExtra("parent", "bindingphone");
            startActivity(intent);
        }
        StatisticsReporter.clickStatistics(BindPhoneActivity.this, parent + "-bindingphone", "98", "");
        finish();
    }

    @Override
    public void ensureRes(int result) {
        // 0 shows the password row and 1 hides it; any other result leaves the row as it is.
        if (result == 0) {
            setViewVisible(pwdLayout, View.VISIBLE);
        } else if (result == 1) {
            setViewVisible(pwdLayout, View.GONE);
        }

        // Posts what 0, which smsHandler returns on without doing anything.
        Message message = smsHandler.obtainMessage();
        message.what = 0;
        smsHandler.sendMessage(message);
    }

    private void setViewVisible(View view, int visible) {
        // Changes visibility only when it differs, which avoids a needless layout pass.
        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }

    private void third_login() {
        // thirdLoginTask does blocking network work, so it runs off the main thread and reports
        // through thirdLoginHandler.
        new Thread(thirdLoginTask).start();
    }

    private void bindSuccess(JSONObject jsonObject) {
        // optInt yields 0 for a missing field, so the toast then shows zero points or experience.
        int bindPhonePoints = jsonObject.optInt("bindphonepoints");
        int bindPhoneExperience = jsonObject.optInt("bindphoneexperience");
        this.tipDialog = new HintDialog(this, "XYSDKHintDialog");
        this.tipDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "绑定成功", 1500, new TipsCallback() {
            public void onTipsFinished() {
                ToastUtils.XYToast(BindPhoneActivity.this, "绑定手机", bindPhonePoints, bindPhoneExperience, 0);
                // Only when not logged in, or in the Demo flow, does binding go on to identity
                // verification or report login code 200. Otherwise the screen just closes.
                if (!SdkConfig.loggedIn || "Demo".equals(action)) {
                    if (SdkConfig.needVerifyId()) {
                        Intent intent = new Intent(SdkConfig.activity, IDActivity.class);
                        intent.putExtra("parent", "bindingphone-ID");
                        intent.putExtra("type", 3);
                        SdkConfig.activity.startActivity(intent);
                    } else {
                        SdkConfig.onLoginCallback(200);
                    }
                }
                BindPhoneActivity.this.finish();
            }
        });
        // Global state and the Refresh broadcast are updated at once, before the 1500 ms hint
        // ends, so receivers see the new phone number while the hint is still on screen.
        AppState.phoneBound = true;
        SdkConfig.currentAccount = this.phoneNumber;
        SdkConfig.phoneNumber = this.phoneNumber;
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("Refresh");
        sendBroadcast(refreshIntent);
    }

    private void afterLogin() {
        // Same branch as in bindSuccess, but with a different parent label for IDActivity.
        if (SdkConfig.needVerifyId()) {
            Intent intent = new Intent(SdkConfig.activity, IDActivity.class);
            intent.putExtra("parent", "couponsDialog-ID");
            intent.putExtra("type", 3);
            SdkConfig.activity.startActivity(intent);
        } else {
            SdkConfig.onLoginCallback(200);
        }
        finish();
    }
    /**
     * A parse failure is only printed. password then keeps its previous value and SdkConfig is not
     * synced.
     */
    private void readJsonToThirdLogin(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            SdkConfig.syncBaseInfo(jsonObject);
            this.password = jsonObject.optString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //注册
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Results come from ApiClient.registerAccount. The loading dialog is closed for every
            // code, and only 0 counts as success.
            loadingDialog.dismiss();
            String errorMsg = "";
            switch (msg.what) {
                case 0: {
                    // 保存用户信息
                    AccountManager.setAccountOrder(userName, SdkToolUtils.get32MD5Str(registerPassword));
                    Intent intent = new Intent();
                    intent.setAction("Register");
                    BindPhoneActivity.this.sendBroadcast(intent);

                    //提示成功
                    tipDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
                    // The hint callback opens LoginDialog after 1500 ms, while the auto-login flag
                    // below is set immediately.
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "注册成功", 1500, new TipsCallback() {
                        public void onTipsFinished() {
                            //跳到登录
                            Intent intent = new Intent(BindPhoneActivity.this, LoginDialog.class);
                            intent.putExtra("parent", "bindingphone");
                            startActivity(intent);
                            BindPhoneActivity.this.finish();
                        }
                    });
                    //自动登录接口
                    AccountManager.setAccountAutoLogin();

                    return;
                }
                case -20: {
                    errorMsg = "当前版本无法注册新账户，请前往示例商店下载安装最新版后再注册";
                    break;
                }
                case -8: {
                    errorMsg = "短信验证错误";
                    break;
                }
                case -3: {
                    errorMsg = "注册失败";
                    break;
                }
                case -100:
                    errorMsg = "未知错误";
                    break;
                case 404:
                    errorMsg = "网络连接失败";
                    break;

            }
            errorDialog = new HintDialog(BindPhoneActivity.this, "XYSDKHintDialog");
            errorDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsCallback() {
                @Override
                public void onTipsFinished() {

                }
            });
        }
    };
}
