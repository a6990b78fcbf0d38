/*
 * Runs the SDK login screen as an Activity with an account-login tab, a phone-registration tab and
 * two third-party login types whose results come back through onActivityResult. onCreate either
 * starts an automatic login without inflating any layout, or inflates the form and wires it
 * through initView and then initData. Network results arrive as Message codes on loginHandler,
 * registerHandler and smsHandler, which run on the main thread and choose the next screen.
 * Registration runs in order: doSend, a check_account request, an optional EnsureDialog choice
 * through ensureRes, the SMS request with its resend countdown, and finally doRegister.
 * passwordSource and the two third-party token fields are state that several of these paths share.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.AccountInfo;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.BindTipsHelper;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.InputFormatWatcher;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.AgreementDialog;
import com.lorretra.xysdk.ui.view.SDKEditView;
import com.lorretra.xysdk.view.common.BaseCountDownTimer;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EnsureDialog.EnsureCallback so that the dialog opened by showDialog reports back
 * through ensureRes, which then resumes the SMS step of registration.
 */
public class LoginDialog extends Activity implements EnsureDialog.EnsureCallback {

    /**
     * Starts as the account type. The third-party click handlers and onCreate's auto-login branch
     * overwrite it, and loginHandler reads it to decide which auto-login flag to set and under
     * which type the token pair is stored.
     */
    private String loginType = AccountManager.accountLoginType;
    /**
     * Empty until a value arrives from onActivityResult, dealWith or AccountManager. onCreate
     * reloads both token fields from storage only while one of them is empty, and in a fresh
     * instance that is always the case.
     */
    private String thirdPartyToken = "";
    private String thirdPartyOpenId = "";
    /**
     * Set only from the password field of the third-party login response and handed to
     * QuickPlayActivity by afterLogin. The shown code never sets it for account logins, so it
     * stays null on that path.
     */
    private String thirdPartyPassword;
    /**
     * Raw JSON of the last successful login response, forwarded unchanged to QuickPlayActivity as
     * the json extra.
     */
    private String loginJson;
    private HintDialog successDialog;
    private HintDialog tipDialog;
    /**
     * Created once in onCreate before any request can start. Every handler branch dismisses it
     * without a null check, so it must exist before loginHandler, registerHandler or smsHandler
     * receives a message.
     */
    private HintDialog loadingDialog;
    private HintDialog transparentDialog;
    private RelativeLayout userNameContainer;
    private RelativeLayout passwordContainer;
    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * Hidden companion of passwordEdit that holds the full stored password text. getPassword falls
     * back to it when the visible field holds an 18-character piece of that text.
     */
    private EditText realPasswordEdit;
    /**
     * Records where the password text came from: 0 means prefilled from the first stored account,
     * 1 means typed by the user, and 2 means picked from the history list or matched by user name.
     * getPassword hashes only source 1 and sends sources 0 and 2 as stored. Any edit of the
     * password field resets the value to 1.
     */
    private int passwordSource;
    private ListView userListView;
    private PopupWindow popupWindow;
    private TextView closeButton, cleanButton;
    private TextView dropButton;
    private TextView pwdVisibleButton;
    private TextView protocolText;
    private TextView forgetPasswordButton;
    private CheckBox agreeCheckBox;
    private View loginButton;
    private View registerButton;
    private View qqLoginButton;
    private View wechatLoginButton;

    private View userNameRegisterButton;
    private View finishButton;
    private View userLoginLayout, registerLayout;
    private View loginViewButton;
    private View loginLine, registerLine;
    private RelativeLayout phoneContainer, verificationContainer, passwordRegisterContainer;
    private SDKEditView phoneEdit, verificationEdit, passwordRegisterEdit;
    private CheckBox registerAgreeCheckBox;
    private TextView registerProtocolText;
    private TextView sendCodeButton;

    /**
     * Registration password rule: 6 to 18 characters drawn from letters, digits, underscore, slash
     * and dot. The pattern is anchored at both ends, so longer input fails instead of matching a
     * prefix.
     */
    Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
    /**
     * Reassigned from passwordPattern on every doRegister call and holds no state between calls.
     */
    Matcher passwordMatcher;

    /**
     * Receives login results from ApiClient calls and from dealWith's thread. msg.what carries the
     * result code, and msg.obj carries the response text or, for code 1, the error text to show.
     */
    @SuppressLint("HandlerLeak")
    private final Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The response is parsed into SdkConfig first, so the SdkConfig reads later in
                    // this branch see the new response.
                    loginJson = msg.obj.toString();
                    readJsonToLogin(loginJson);
                    String name, password;
                    // userNameEdit is null when the login came from onCreate's auto-login branch,
                    // which never inflates the layout. That branch sent exactly the stored first
                    // name and password, so those are the credentials that succeeded.
                    if (userNameEdit == null) {
                        name = AccountManager.getFirstName();
                        password = AccountManager.getFirstPassword();
                    } else {
                        name = userNameEdit.getText().toString();
                        password = getPassword();
                    }
                    // Saves the successful pair into the account order, then copies that order to
                    // the global list, so both lists that AccountAdapter reads include this
                    // account.
                    AccountManager.setAccountOrder(name, password);
                    AccountManager.setAccountAutoLogin();
                    AccountManager.setGlobalAccount(AccountManager.getAccountOrder());
                    // When phone binding is to be shown, the bind screen takes over and this
                    // activity finishes at once. The login statistic, the loggedIn flag and the
                    // success dialog below are skipped on this path.
                    if (SdkConfig.isShowBindPhoneDialog()) {
                        IntentFactory.showBindPhoneDialog(LoginDialog.this, "Account", "login", loginType, true);
                        finish();
                        return;
                    }
                    loginStatistics(false, SdkToolUtils.isPhoneNumber(name));
                    SdkConfig.loggedIn = true;
                    loadingDialog.dismiss();
                    successDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    // The success dialog stays up for 1500 ms and only then calls afterLogin,
                    // which opens the next screen and finishes this activity.
                    successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "登录成功，欢迎 " + name, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                            afterLogin();
                            PopupManage.getInstance().initData();
                        }
                    });
                    break;
                case 11: //使用第三方登录成功
                    loginStatistics(true, false);
                    loginJson = msg.obj.toString();
                    readJsonToThirdLogin(loginJson);
                    AccountManager.setThirdPartyLoginType(loginType);
                    SdkConfig.loggedIn = true;

                    // Only the auto-login flag for the matching type is set, and any other
                    // loginType sets neither. The token pair is then stored twice: as the current
                    // pair, and under loginType.
                    if (loginType.equals(AccountManager.qqLoginType)) {
                        AccountManager.setQQAutoLogin();
                    } else if (loginType.equals(AccountManager.wxLoginType)) {
                        AccountManager.setWXAutoLogin();
                    }
                    AccountManager.setThirdPartyLoginTokenAndOpenId(thirdPartyToken, thirdPartyOpenId);
                    AccountManager.setThirdPartyToken(loginType, thirdPartyToken);
                    AccountManager.setThirdPartyOpenId(loginType, thirdPartyOpenId);
                    loadingDialog.dismiss();
                    successDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    // Greets with SdkConfig.phoneNumber because this path has no typed user name.
                    // The value is whatever readJsonToThirdLogin left in SdkConfig.
                    successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "登录成功，欢迎 " + SdkConfig.phoneNumber, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                            afterLogin();
                        }
                    });
                    break;
                case 12: //使用第三方登录，但是未绑定手机
                    // Stores the current token pair, then opens the bind-phone screen with its
                    // final argument false. This activity finishes without setting
                    // SdkConfig.loggedIn.
                    AccountManager.setThirdPartyLoginTokenAndOpenId(thirdPartyToken, thirdPartyOpenId);
                    loginJson = msg.obj.toString();
                    loadingDialog.dismiss();
                    IntentFactory.showBindPhoneDialog(LoginDialog.this, "login", "login", loginType, false);
                    finish();
                    break;
                case 13://获取第三方信息成功，调用第三方登录

                    // Code 13 means dealWith or onActivityResult has already filled
                    // thirdPartyToken and thirdPartyOpenId. The login request itself is issued
                    // here on the main thread and reports back to this same handler.
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    ApiClient.thirdPartyLogin(loginHandler, thirdPartyToken, thirdPartyOpenId, loginType);
                    break;
                // The listed cases all fall into default. The inner switch picks the text, and any
                // code it does not name is shown with an empty message.
                case -100:
                case -4:
                case -5:
                case -15:
                case 1:
                case 404:
                default: {
                    String errorMsg = "";
                    switch (msg.what) {
                        case -100:
                            errorMsg = "未知错误";
                            break;
                        case -4:
                            errorMsg = "用户名或密码错误";
                            break;
                        case -5:
                            errorMsg = "登录次数过多，请稍后再试";
                            break;
                        case -15:
                            errorMsg = "一键试玩账号已达到当日分配数量上限";
                            break;
                        case 1:
                            // For code 1 the sender puts the message text itself into msg.obj.
                            errorMsg = (String) msg.obj;
                            break;
                        case 404:
                            errorMsg = "网络连接失败";
                            break;
                    }
                    transparentDialog.dismiss();
                    loadingDialog.dismiss();
                    tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                            // If this failure ended an automatic login, no layout was ever
                            // inflated, so the form is built now for a manual login. For example,
                            // a saved password rejected with -4 leads to the form appearing after
                            // the 1.5 s tip. The auto-login flag is cleared in every case, so a
                            // later onCreate skips the auto branch.
                            if (AccountManager.isAutoLogin()) {
                                setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xy_dialog_login"));
                                init();
                            }
                            AccountManager.setAutoLogin(false);
                        }
                    });
                }
                break;
            }
        }
    };

    /**
     * Chooses the screen after a successful login. With no bound phone and BindTipsHelper
     * agreeing, QuickPlayActivity receives the password and the raw response. Otherwise IDActivity
     * opens when identity verification is needed, and if it is not, the game is told of success
     * through onLoginCallback(200). In all three cases this activity finishes.
     */
    private void afterLogin() {
        if (TextUtils.isEmpty(SdkConfig.phoneNumber)
                && BindTipsHelper.getBindTips(this, true)) {
            // Started from SdkConfig.loginContext rather than from this activity, which finishes
            // right after.
            Intent intent = new Intent(SdkConfig.loginContext, QuickPlayActivity.class);
            intent.putExtra("password", thirdPartyPassword);
            intent.putExtra("json", loginJson);
            intent.putExtra("screenShot", false);
            intent.putExtra("parent", "login");
            startActivity(intent);
        } else {
            if (SdkConfig.needVerifyId()) {
                Intent intent = new Intent(SdkConfig.loginContext, IDActivity.class);
                intent.putExtra("parent", "login-ID");
                intent.putExtra("type", 3);
                startActivity(intent);
            } else {
                SdkConfig.onLoginCallback(200);
            }
        }
        PopupManage.getInstance().initData();
        finish();
    }

    /**
     * Must run only after setContentView has inflated xy_dialog_login, because initView looks up
     * every view in that layout and initData dereferences them all.
     */
    private void init() {
        initView();
        initData();
    }

    /**
     * Resolves each view id at runtime by its resource name through ResourceUtils, for both the
     * login tab and the registration tab.
     */
    private void initView() {
        Context appContext = getApplicationContext();
        closeButton = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_close"));
        userNameContainer =
                (RelativeLayout) findViewById(ResourceUtils.getIdByName(appContext, "id", "container_user_name"));
        userNameEdit = (EditText) findViewById(ResourceUtils.getIdByName(appContext, "id", "et_user_name"));
        dropButton = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_drop"));
        cleanButton = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_clean"));
        passwordContainer =
                (RelativeLayout) findViewById(ResourceUtils.getIdByName(appContext, "id", "container_password"));
        passwordEdit = (EditText) findViewById(ResourceUtils.getIdByName(appContext, "id", "et_password"));
        realPasswordEdit = (EditText) findViewById(ResourceUtils.getIdByName(appContext, "id", "et_real_password"));
        agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getIdByName(appContext, "id", "chk_agree"));
        protocolText = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "tv_protocol"));
        forgetPasswordButton = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_forget_password"));
        pwdVisibleButton = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_pwd_visible"));
        loginButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_login"));
        registerButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_register"));
        wechatLoginButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_wechat_login"));
        qqLoginButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_qq_login"));
        // The history list is inflated on its own, outside the window layout, because it becomes
        // the content of the drop-down PopupWindow built by the drop button handler.
        userListView = (ListView) LayoutInflater.from(this).inflate(ResourceUtils.getIdByName(appContext, "layout", "xy_pop_user_list"), null);

        //register
        userLoginLayout = findViewById(ResourceUtils.getIdByName(appContext, "id", "rl_user_login"));
        registerLayout = findViewById(ResourceUtils.getIdByName(appContext, "id", "rl_register"));
        loginViewButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_login_view"));
        loginLine = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_login_line"));
        registerLine = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_register_line"));
        phoneContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(appContext, "id", "container_phone_number"));
        phoneEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(appContext, "id", "et_phone_number"));
        verificationContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(appContext, "id", "container_verification_code"));
        verificationEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(appContext, "id", "et_verification_code"));
        sendCodeButton = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_send"));
        passwordRegisterContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(appContext, "id", "container_password_register"));
        passwordRegisterEdit = (SDKEditView) findViewById(ResourceUtils.getIdByName(appContext, "id", "et_password_register"));
        registerAgreeCheckBox = (CheckBox) findViewById(ResourceUtils.getIdByName(appContext, "id", "chk_agree_register"));
        registerProtocolText = (TextView) findViewById(ResourceUtils.getIdByName(appContext, "id", "tv_protocol_register"));
        userNameRegisterButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_user_name_register"));
        finishButton = findViewById(ResourceUtils.getIdByName(appContext, "id", "btn_finish"));

        // Tapping the agreement label toggles its checkbox, so the text works as part of the tick
        // target.
        findViewById(ResourceUtils.getIdByName(appContext, "id", "tv_agree_register"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        registerAgreeCheckBox.setChecked(!registerAgreeCheckBox.isChecked());
                    }
                });
        findViewById(ResourceUtils.getIdByName(appContext, "id", "tv_agree_login"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                    }
                });
    }

    /**
     * Wires every listener for both tabs. The stored account is written into the fields before any
     * text watcher is attached, so those first setText calls neither clear the password nor reset
     * passwordSource.
     */
    private void initData() {
        closeButton.setOnClickListener(new View.OnClickListener() { // 关闭登录界面
            @Override
            public void onClick(View v) {
                SdkConfig.onLoginCallback(201);
                finish();
            }
        });

        // Chooses the prefill source. AccountManager's first name and password are used when both
        // exist; otherwise the first global account is used when both of its values exist. With
        // neither, the possibly empty first values are shown and passwordSource 1 makes anything
        // typed get hashed.
        String firstName = AccountManager.getFirstName();
        String firstPassword = AccountManager.getFirstPassword();
        List<AccountInfo> accounts = AccountManager.getGlobalAccount();
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(firstPassword)) {
            passwordSource = 0;
        } else if (!accounts.isEmpty() && !TextUtils.isEmpty(accounts.get(0).getName()) && !TextUtils.isEmpty(accounts.get(0).getPassword())) {
            firstName = accounts.get(0).getName();
            firstPassword = accounts.get(0).getPassword();
            passwordSource = 0;
        } else {
            passwordSource = 1;
        }
        userNameEdit.setText(firstName);
        passwordEdit.setText(firstPassword);
        realPasswordEdit.setText(firstPassword);
        // Sets the login button state for the prefilled values, since no watcher has run yet.
        checkInput();
        // 密码可见symbol
        pwdVisibleButton.setActivated(true);
        pwdVisibleButton.setVisibility(View.GONE);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs after each change; a length of 0 means the field was cleared, so a freshly
                // typed password may now be revealed.
                if (passwordEdit.length() == 0) {
                    pwdVisibleButton.setVisibility(View.VISIBLE);
                }
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userNameContainer.setHovered(hasFocus);
                // The clear button appears only when the user name field is focused and not empty.
                cleanButton.setVisibility(hasFocus && userNameEdit.length() != 0 ? View.VISIBLE : View.GONE);
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() { // 输入检测
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (userNameEdit.length() != 0) {
                    cleanButton.setVisibility(View.VISIBLE);
                } else {
                    cleanButton.setVisibility(View.GONE);
                }
                // Any change to the user name drops the password, then refills it if the new text
                // equals a name in the account order. passwordEdit.setText fires the second
                // password watcher, which sets passwordSource to 1, so the assignment of 2 must
                // come after it.
                passwordEdit.setText("");
                realPasswordEdit.setText("");
                List<AccountInfo> accounts = AccountManager.getAccountOrder();
                for (int i = 0; i < accounts.size(); i++) {
                    if (userNameEdit.getText().toString().equals(accounts.get(i).getName())) {
                        passwordEdit.setText(accounts.get(i).getPassword());
                        realPasswordEdit.setText(accounts.get(i).getPassword());
                        passwordSource = 2;
                        pwdVisibleButton.setActivated(true);
                        pwdVisibleButton.setVisibility(View.GONE);
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    }
                }
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the name triggers the user name watcher, which also empties both password
        // fields.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEdit.setText("");
            }
        });
        dropButton.setOnClickListener(new View.OnClickListener() { // 展开历史用户信息
            @Override
            public void onClick(View v) {
                // Built on the first click, when the container has been laid out and getWidth
                // returns its measured width. Later clicks reuse the popup and toggle it between
                // shown and dismissed.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(userListView, userNameContainer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    int height = getResources().getDimensionPixelSize(ResourceUtils.getIdByName(
                            getApplicationContext(), "dimen",
                            "xy_new1600_common_padding_4"));
                    popupWindow.showAsDropDown(userNameContainer, 0, height);
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        // A second watcher on the same field. Any text change, including the programmatic ones in
        // this class, marks the password as typed, so code that needs source 0 or 2 sets it after
        // its setText calls.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (1 != passwordSource)
                    passwordSource = 1;
                checkInput();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Enter on key down starts the login. Delete on a stored password (source 0 or 2) wipes
        // both fields instead of one character and consumes the key, because stored text is sent
        // without hashing and a partly edited value would be sent as it stands.
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return doLogin();
                } else if ((2 == passwordSource || 0 == passwordSource) && keyCode == KeyEvent.KEYCODE_DEL) {
                    passwordSource = 1;
                    passwordEdit.setText("");
                    realPasswordEdit.setText("");
                    return true;
                }
                return false;
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.openXYProtocolWeb(LoginDialog.this, "login");
            }
        });
        pwdVisibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activated means masked. The first click switches the field to plain text, and a
                // second click restores the password variation.
                if (pwdVisibleButton.isActivated()) {
                    pwdVisibleButton.setActivated(false);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisibleButton.setActivated(true);
                }
            }
        });
        // Opens the reset screen and finishes this activity, so this instance is gone when that
        // screen closes.
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() { // 忘记密码
            @Override
            public void onClick(View v) {
                StatisticsReporter.clickStatistics(LoginDialog.this, "login", "16", "");
                Intent intent = new Intent(LoginDialog.this, ForgetPassWordActivity.class);
                intent.putExtra("parent", "login");
                startActivity(intent);
                finish();
            }
        });

        // This button gets a listener only when it is enabled in SdkConfig and demoKey is not
        // "123". Otherwise it is hidden and has no listener.
        if (SdkConfig.wechatLoginEnabled && !"123".equals(SdkConfig.demoKey)) {
            wechatLoginButton.setOnClickListener(new View.OnClickListener() { // 微信登录
                @Override
                public void onClick(View v) {
                    // Both branches do the same work. An unticked agreement first shows
                    // AgreementDialog, whose onAgree ticks the box and continues. Request code 9
                    // routes the result to onActivityResult, which reads token and openid extras.
                    if (agreeCheckBox.isChecked()) {
                        StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                        loginType = AccountManager.wxLoginType;
                        // The base URL is concatenated before String.format, so the %s is replaced
                        // by the login type only.
                        String wxUrl = String.format(SdkConfig.serverUrl + SdkConfig.appPath + "/tbd.php?type=%s", AccountManager.wxLoginType);
                        IntentFactory.openThirdPartyQr(LoginDialog.this, wxUrl, "login", 9);
                    } else {
                        new AgreementDialog(LoginDialog.this, "同意并继续", new AgreementDialog.AgreeCallback() {
                            @Override
                            public void onAgree() {
                                agreeCheckBox.setChecked(true);
                                StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                                loginType = AccountManager.wxLoginType;
                                String wxUrl = String.format(SdkConfig.serverUrl + SdkConfig.appPath + "/tbd.php?type=%s", AccountManager.wxLoginType);
                                IntentFactory.openThirdPartyQr(LoginDialog.this, wxUrl, "login", 9);
                            }
                        }).show();
                    }
                }
            });
        } else {
            wechatLoginButton.setVisibility(View.GONE);
        }

        if (!SdkConfig.qqLoginEnabled) {
            qqLoginButton.setVisibility(View.GONE);
        } else {
            // Same pattern as the button above, but with request code 8. Its result carries a code
            // that dealWith exchanges for the token pair.
            qqLoginButton.setOnClickListener(new View.OnClickListener() { // QQ登录
                @Override
                public void onClick(View v) {
                    if (agreeCheckBox.isChecked()) {
                        StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                        loginType = AccountManager.qqLoginType;
                        String qqUrl = String.format(SdkConfig.serverUrl + SdkConfig.appPath + "/tbd.php?type=%s", AccountManager.qqLoginType);
                        IntentFactory.openThirdPartyLoginWeb(LoginDialog.this, qqUrl, "login", 8);
                    } else {
                        new AgreementDialog(LoginDialog.this, "同意并继续", new AgreementDialog.AgreeCallback() {
                            @Override
                            public void onAgree() {
                                agreeCheckBox.setChecked(true);
                                StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
                                loginType = AccountManager.qqLoginType;
                                String qqUrl = String.format(SdkConfig.serverUrl + SdkConfig.appPath + "/tbd.php?type=%s", AccountManager.qqLoginType);
                                IntentFactory.openThirdPartyLoginWeb(LoginDialog.this, qqUrl, "login", 8);
                            }
                        }).show();
                    }
                }
            });

        }


        loginButton.setOnClickListener(new View.OnClickListener() { // 登录
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching tabs toggles the two layouts and their underline views. INVISIBLE
                // keeps the hidden tab's space, so the window size does not change.
                registerLayout.setVisibility(View.VISIBLE);
                registerLine.setVisibility(View.VISIBLE);
                userLoginLayout.setVisibility(View.INVISIBLE);
                loginLine.setVisibility(View.INVISIBLE);
            }
        });

        loginViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerLayout.setVisibility(View.INVISIBLE);
                registerLine.setVisibility(View.INVISIBLE);
                userLoginLayout.setVisibility(View.VISIBLE);
                loginLine.setVisibility(View.VISIBLE);
            }
        });

        //pop the history account views
        userListView.setFooterDividersEnabled(false);
        userListView.setDividerHeight(0);
        userListView.setAdapter(new AccountAdapter());
        // Selecting a row fills both fields. Setting the user name first lets its watcher clear
        // and refill the password, and passwordSource is set to 2 last because the setText calls
        // reset it to 1.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                if (userListView.getAdapter() instanceof AccountAdapter) {
                    AccountAdapter adapter = (AccountAdapter) userListView.getAdapter();
                    userNameEdit.setText(adapter.getItem(i).getName());
                    passwordEdit.setText(adapter.getItem(i).getPassword());
                    passwordSource = 2;
                }
            }
        });

        //register logic
        phoneEdit.addTextChangedListener(registerInputWatcher);
        verificationEdit.addTextChangedListener(registerInputWatcher);
        passwordRegisterEdit.addTextChangedListener(registerInputWatcher);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneContainer.setHovered(hasFocus);
            }
        });
        verificationEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                verificationContainer.setHovered(hasFocus);
            }
        });
        passwordRegisterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordRegisterContainer.setHovered(hasFocus);
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() { // 发送验证码 + 检查账号是否已存在 + 判断是否需要设置密码
            @Override
            public void onClick(View view) {
                doSend();
            }
        });
        registerProtocolText.setOnClickListener(new View.OnClickListener() { // 注册协议
            @Override
            public void onClick(View view) {
                IntentFactory.openXYProtocolWeb(LoginDialog.this, "register-phonenumber");
            }
        });
        // SdkConfig can hide the user-name registration entry, and its listener is removed as well
        // in that case.
        if (SdkConfig.userNameRegisterHidden) {
            userNameRegisterButton.setVisibility(View.GONE);
            userNameRegisterButton.setOnClickListener(null);
        } else {
            userNameRegisterButton.setVisibility(View.VISIBLE);
            userNameRegisterButton.setOnClickListener(new View.OnClickListener() { // 账号注册跳转到相应页面
                @Override
                public void onClick(View v) {
                    StatisticsReporter.clickStatistics(LoginDialog.this,
                            "register-phonenumber", "9", "");
                    Intent intent = new Intent(LoginDialog.this, UserRegisterDialog.class);
                    intent.putExtra("parent", "register-phonenumber");
                    startActivity(intent);
                    finish();
                }
            });
        }
        finishButton.setOnClickListener(new View.OnClickListener() { // 点击完成注册按钮
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
        phoneEdit.addTextChangedListener(new InputFormatWatcher(phoneEdit));

    }

    /**
     * Returns "" before the layout exists. A typed password (source 1) is sent as the get32MD5Str
     * result, and a stored one is sent unchanged. The exception is a visible value of exactly 18
     * characters contained in realPasswordEdit, which is replaced by the hidden field's full text.
     * For example, if the hidden field holds 32 characters and the visible one holds its first 18,
     * all 32 are sent.
     */
    private String getPassword() {
        return passwordEdit == null ?
                "" :
                (1 == passwordSource ?
                        SdkToolUtils.get32MD5Str(passwordEdit.getText().toString()) :
                        ((passwordEdit.length() == 18
                                && realPasswordEdit.getText().toString().contains(passwordEdit.getText().toString())) ?
                                realPasswordEdit.getText().toString() : passwordEdit.getText().toString()));
    }

    /**
     * First step of registration. It requires the agreement (AgreementDialog ticks it and
     * re-enters), checks the phone format, then asks the server on a background thread whether the
     * number may register. The answer is only posted to smsHandler, and the SMS itself is sent
     * later from there.
     */
    private void doSend() {
        if (registerAgreeCheckBox.isChecked()) {
            if (!SdkToolUtils.isPhoneNumber(getRealNumber())) {
                tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");
                tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "手机号格式输入错误", 1500, new TipsCallback() {
                    @Override
                    public void onTipsFinished() {}
                });
            } else {
                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                new Thread(new Runnable() { // 检查账号是否已存在
                    @Override
                    public void run() {
                        Message msg = smsHandler.obtainMessage();
                        try {
                            // The signature is computed over the params added so far.
                            // clientversion is appended afterwards, so sign does not cover it.
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("action", "check_account"));
                            params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
                            params.add(new BasicNameValuePair("channel", SdkConfig.channel));
                            params.add(new BasicNameValuePair("hostchannel", SdkConfig.lorretraChannel));
                            params.add(new BasicNameValuePair("phonenumber", getRealNumber()));
                            params.add(new BasicNameValuePair("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret())));
                            params.add(new BasicNameValuePair("clientversion", "556"));
                            URI checkAccountUri = new URI(SdkConfig.checkAccountUrl);
                            String content = HttpUtils.requestHttp(checkAccountUri, params);
                            if (content != null && !content.equals("")) {
                                JSONObject json = new JSONObject(content);
                                int rc = json.getInt("rc");
                                // Maps rc to smsHandler codes. -2 becomes -4 (number already
                                // registered), -16 becomes 98 (ask through EnsureDialog), 0 stays
                                // 0 (send the SMS), and any other rc becomes -100. An empty body
                                // or any exception, including a missing rc key, becomes 404.
                                if (rc == -2) {
                                    msg.what = -4;
                                    smsHandler.sendMessage(msg);
                                } else {
                                    if (rc == -16) {
                                        msg.what = 98;
                                        smsHandler.sendMessage(msg);

                                    } else if (rc != 0) {
                                        msg.what = -100;
                                        smsHandler.sendMessage(msg);
                                    } else {
                                        msg.what = 0;
                                        smsHandler.sendMessage(msg);
                                    }
                                }
                            } else {
                                msg.what = 404;
                                smsHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            msg.what = 404;
                            smsHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }
        } else {
            new AgreementDialog(LoginDialog.this, "同意并继续", new AgreementDialog.AgreeCallback() {
                @Override
                public void onAgree() {
                    registerAgreeCheckBox.setChecked(true);
                    doSend();
                }
            }).show();
        }
    }

    /**
     * Final registration step. It applies the same agreement gate as doSend, then requires a
     * non-empty SMS code, then checks the password rule only while the password field is visible;
     * a hidden field sends an empty password. registerHandler receives the result.
     */
    private void doRegister() {
        if (!registerAgreeCheckBox.isChecked()) {
            new AgreementDialog(LoginDialog.this, "同意并注册", new AgreementDialog.AgreeCallback() {
                @Override
                public void onAgree() {
                    registerAgreeCheckBox.setChecked(true);
                    doRegister();
                }
            }).show();
        } else {
            StatisticsReporter.clickStatistics(LoginDialog.this,
                    "register-phonenumber", "99", "");
            if (TextUtils.isEmpty(verificationEdit.getText())) {
                tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");
                tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "请输入手机验证码", 1500, new TipsCallback() {
                    @Override
                    public void onTipsFinished() {
                    }
                });
            } else {
                String password = "";
                if (passwordRegisterContainer.getVisibility() == View.VISIBLE) {
                    password = passwordRegisterEdit.getText().toString();
                    // For example, "abc_12" matches, while "abc12" (five characters) and "abc 123"
                    // (contains a space) fail, and any failure shows the tip and stops before the
                    // request.
                    passwordMatcher = passwordPattern.matcher(password);
                    if (TextUtils.isEmpty(passwordRegisterEdit.getText()) || !passwordMatcher.matches()) {
                        tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");
                        tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "密码必须由6~18位字母、数字组成", 1500, new TipsCallback() {
                            @Override
                            public void onTipsFinished() {
                            }
                        });
                        return;
                    }
                }
                loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                ApiClient.registerAccount(registerHandler, "",
                        getRealNumber(), verificationEdit.getText().toString(), password);
            }
        }
    }

    /**
     * Picks one of three login events: third party, an account login whose user name is a phone
     * number, or a plain user name. isPhoneUserName is ignored when isThirdParty is true.
     */
    private void loginStatistics(boolean isThirdParty, boolean isPhoneUserName) {
        String eventId;
        String eventName;
        if (isThirdParty) {
            eventId = "44";
            eventName = "login_third_party";
        } else {
            if (isPhoneUserName) {
                eventId = "41";
                eventName = "login_phone";
            } else {
                eventId = "42";
                eventName = "login_user";
            }
        }
        StatisticsReporter.loginStatistics(LoginDialog.this, eventId, eventName);
    }

    private void setViewVisible(View view, int visible) {
        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }

    /**
     * Called from both password watchers, the user name watcher and initData, so the login button
     * always reflects whether both fields are non-empty.
     */
    private void checkInput() {
        if (userNameEdit.length() > 0 && passwordEdit.length() > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    /**
     * The password counts only while its container is visible. ensureRes hides the container when
     * EnsureDialog reports 1, and the field is then not required.
     */
    private void checkRegisterInput() {
        if (phoneEdit.length() > 0
                && (passwordRegisterEdit.length() > 0 || passwordRegisterContainer.getVisibility() != View.VISIBLE)
                && verificationEdit.length() > 0) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    TextWatcher registerInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            checkRegisterInput();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Created afresh on each successful SMS send, and cancelled in onDestroy so that ticks stop
     * touching sendCodeButton once the activity is gone.
     */
    private ResendTimer resendTimer;

    /**
     * Countdown that locks the send button and shows the seconds left. onTick receives the
     * remaining milliseconds, and integer division drops the fraction, so 59,600 ms shows as
     * (59s).
     */
    class ResendTimer extends BaseCountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again with the plain resend
            // label.
            String getCodeStr = FormatUtils.getString(sendCodeButton.getContext(), "xy_btn_resend");
            sendCodeButton.setText(getCodeStr);
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            String time = FormatUtils.getString(sendCodeButton.getContext(), "xy_btn_resend") + "(" + (millisUntilFinished / 1000) + "s)";
            sendCodeButton.setText(time);
        }
    }

    /**
     * Handles the registerAccount result. Messages are ignored once the activity is finishing;
     * otherwise the loading dialog closes before any branch runs.
     */
    private Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0: {
                    try {
                        String json = (String) msg.obj;
                        JSONObject jsonTmp = new JSONObject(json);
                        int points, experience;
                        // Each reward combines its base and bind-phone amounts, and optInt counts
                        // a missing key as 0. For example, points 10 and bindphonepoints 5 show 15
                        // in the toast.
                        points = jsonTmp.optInt("points") + jsonTmp.optInt("bindphonepoints");
                        experience = jsonTmp.optInt("experience") + jsonTmp.optInt("bindphoneexperience");
                        // The phone number and the hash of the registration field are saved as an
                        // account, so the history list includes it.
                        AccountManager.setAccountOrder(getRealNumber(), SdkToolUtils.get32MD5Str(passwordRegisterEdit.getText().toString()));
                        Intent registerIntent = new Intent();
                        // Sends an app-wide broadcast with the Register action and no extras.
                        registerIntent.setAction("Register");
                        sendBroadcast(registerIntent);
                        successDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");

                        successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "注册成功", 1500,
                                new TipsCallback() {
                                    @Override
                                    public void onTipsFinished() {
                                        // After the success dialog, a new LoginDialog starts with
                                        // parent register-phonenumber and this one finishes, so
                                        // the login screen is rebuilt with the new account
                                        // present.
                                        Intent intent = new Intent(LoginDialog.this, LoginDialog.class);
                                        intent.putExtra("parent", "register-phonenumber");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        // Runs right after the dialog starts, so it takes effect well before the
                        // new LoginDialog's onCreate reads the auto-login state 1.5 s later.
                        AccountManager.setAccountAutoLogin();
                        ToastUtils.XYToast(LoginDialog.this, "手机注册", points, experience, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case -100:
                case -20:
                case -8:
                case -3:
                case 404:
                default:
                    // As in loginHandler, codes that have no named text show an empty message.
                    String errorMsg = "";
                    switch (msg.what) {
                        case -100:
                            errorMsg = "未知错误";
                            break;
                        case -20:
                            errorMsg = "当前版本无法注册新账户，请前往示例应用商店下载安装最新版后再注册";
                            break;
                        case -8:
                            errorMsg = "短信验证错误";
                            break;
                        case -3:
                            errorMsg = "注册失败";
                            break;
                        case 404:
                            errorMsg = "网络连接失败";
                            break;
                    }
                    tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * A malformed response is only logged, and SdkConfig keeps its earlier values. The success
     * branch in loginHandler carries on either way.
     */
    private void readJsonToLogin(String json) {
        try {
            JSONObject jsonTmp = new JSONObject(json);
            SdkConfig.syncBaseInfo(jsonTmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same sync as readJsonToLogin, plus the password field that afterLogin passes to
     * QuickPlayActivity; optString gives "" when that field is absent.
     */
    private void readJsonToThirdLogin(String json) {
        try {
            JSONObject jsonTmp = new JSONObject(json);
            SdkConfig.syncBaseInfo(jsonTmp);
            thirdPartyPassword = jsonTmp.optString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking GET with 10-second connect and read timeouts, so it must run off the main thread,
     * as it does in dealWith. Lines are joined without separators. Any failure returns what was
     * read so far, usually "", which dealWith treats as an error.
     */
    private String sendGet(String url) {
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.connect();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            return result;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                return result;
            }
        }
        return result;
    }

    /**
     * Runs on its own thread. For a type that AccountManager counts as third party, the code is
     * exchanged at tbd.php for access_token and openid. These are written to the shared fields
     * before message 13 is posted, so loginHandler reads them on the main thread. A blank reply or
     * a missing value posts -100; any other type posts 13 with the fields unchanged.
     */
    private void dealWith(final String code, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "";
                    if (AccountManager.isThirdPartyLogin(type)) {
                        url = String.format(SdkConfig.serverUrl + SdkConfig.appPath + "/tbd.php?type=%s&code=%s", type, code);
                        String getTokenRst = sendGet(url);
                        if (TextUtils.isEmpty(getTokenRst)) {
                            loginHandler.sendEmptyMessage(-100);
                            return;
                        }
                        JSONObject root = new JSONObject(getTokenRst);
                        thirdPartyToken = root.optString("access_token", "");
                        thirdPartyOpenId = root.optString("openid", "");
                        if (TextUtils.isEmpty(thirdPartyToken) || TextUtils.isEmpty(thirdPartyOpenId)) {
                            loginHandler.sendEmptyMessage(-100);
                            return;
                        }
                    }
                    loginHandler.sendEmptyMessage(13);
                } catch (Exception e) {
                    e.printStackTrace();
                    loginHandler.sendEmptyMessage(-100);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 2 is acted on; any other result leaves the screen as it is. Request 8
        // returns an authorization code, and a code of "-1" is ignored. Request 9 returns the
        // token pair directly.
        if (2 == resultCode) {
            if (requestCode == 8) {
                String code = data.getStringExtra("code");
                if (!"-1".equals(code)) {
                    dealWith(code, loginType);
                }
            } else if (requestCode == 9) {
                thirdPartyToken = data.getStringExtra("token");
                thirdPartyOpenId = data.getStringExtra("openid");
                loginHandler.sendEmptyMessage(13);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // For initFlag 2000, 2001 or 2002, a touch outside the window does not finish the
        // activity.
        if (SdkConfig.initFlag == 2001 ||
                SdkConfig.initFlag == 2000 ||
                SdkConfig.initFlag == 2002) {
            setFinishOnTouchOutside(false);
        }
        super.onCreate(savedInstanceState);
        // The parent extra names the calling screen for the page statistic; getStringExtra gives
        // null when the launcher set none.
        String parent = getIntent().getStringExtra("parent");
        StatisticsReporter.detailStatistics(this, "login", parent);
        if (loadingDialog == null) {
            loadingDialog =
                    new HintDialog(this, "XYSDKHintDialog", true);
        }
        if (transparentDialog == null) {
            transparentDialog = new HintDialog(SdkConfig.loginContext, "XYSDKHintDialogTransparent");
        }
        loginType = AccountManager.accountLoginType;
        // Auto login: type 0 logs in with the first stored account, and types 1 and 2 log in with
        // the stored token pair for that type (1 becomes qqLoginType, 2 becomes wxLoginType).
        // These return before setContentView and leave every view field null, which loginHandler's
        // success branch and error callback both allow for. Type -1 falls through to the form, and
        // any other type returns with no layout.
        if (AccountManager.isAutoLogin()) { //自主调用，获取登录信息并进入登录
            int autoLoginType = AccountManager.getAutoLoginType();
            switch (autoLoginType) {
                case -1: // show the login layout
                    break;
                case 0:
                    ApiClient.accountLogin(loginHandler, AccountManager.getFirstName(), AccountManager.getFirstPassword());
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    return;
                case 1:
                case 2: {
                    if (TextUtils.isEmpty(thirdPartyToken) || TextUtils.isEmpty(thirdPartyOpenId)) {
                        thirdPartyToken = AccountManager.getThirdPartyToken(autoLoginType);
                        thirdPartyOpenId = AccountManager.getThirdPartyOpenId(autoLoginType);
                    }

                    if (autoLoginType == 1)
                        loginType = AccountManager.qqLoginType;
                    else loginType = AccountManager.wxLoginType;
                    ApiClient.thirdPartyLogin(loginHandler, thirdPartyToken, thirdPartyOpenId, loginType);
                    loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
                    return;
                }
                default:
                    return;
            }
        }
        // Reached when auto login is off or its type is -1.
        setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xy_dialog_login"));
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialogs and the countdown are stopped here, so no window or tick outlives the
        // activity.
        if (loadingDialog != null) loadingDialog.dismiss();
        if (successDialog != null) successDialog.dismiss();
        if (tipDialog != null) tipDialog.dismiss();
        if (resendTimer != null) resendTimer.cancel();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key's up event is consumed, so the framework's default back handling does not
        // run after onKeyDown has already reported cancellation and finished.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports 201 to the game before finishing, exactly like the close button. The repeat
        // check ignores a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            SdkConfig.onLoginCallback(201);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Always returns true, which the Enter key listener passes on to mark the key as consumed. An
     * unticked agreement defers the login to AgreementDialog's onAgree, which ticks the box and
     * calls doLogin again. Empty fields show a tip; otherwise the request goes out with
     * getPassword's value, and loginHandler receives the answer.
     */
    private boolean doLogin() {
        StatisticsReporter.clickStatistics(LoginDialog.this, "login", "7", "");
        if (!agreeCheckBox.isChecked()) {
            new AgreementDialog(LoginDialog.this, "同意并登录", new AgreementDialog.AgreeCallback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                    doLogin();
                }
            }).show();
            return true;
        } else if (userNameEdit.length() == 0 || passwordEdit.length() == 0) {
            tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog", true);
            tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "用户名和密码不能为空", 1500, new TipsCallback() {
                @Override
                public void onTipsFinished() {
                }
            });
            return true;
        }
        loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在登录中");
        ApiClient.accountLogin(loginHandler, userNameEdit.getText().toString(), getPassword());
        return true;
    }

    /**
     * Result 0 shows the registration password field, 1 hides it, and other values keep its state.
     * Either way the SMS step continues by posting 0, which starts sendSmsTask.
     */
    @Override
    public void ensureRes(int result) {
        //show pwd editbox
        if (result == 0) {
            setViewVisible(passwordRegisterContainer, View.VISIBLE);
        } else if (result == 1) {
            setViewVisible(passwordRegisterContainer, View.GONE);
        }
        Message msg = smsHandler.obtainMessage();
        msg.what = 0;
        smsHandler.sendMessage(msg);
    }

    // phone number without the whitespace added by the input formatter
    public String getRealNumber() {
        return phoneEdit.getText().toString().replaceAll("\\s", "");
    }

    /**
     * Opened from smsHandler code 98. The dialog answers through ensureRes on this activity.
     */
    private void showDialog() {
        new EnsureDialog(this, this).show();
    }

    /**
     * Background request that sends the SMS using type 1 and the signed params. A success value of
     * "false" with errorcode isv.BUSINESS_LIMIT_CONTROL maps to -7, any other failure maps to
     * -100, and a success maps to 153. A blank body gives 404, and a JSON error, including a
     * missing success or errorcode key, gives -100.
     */
    Runnable sendSmsTask = new Runnable() {

        @Override
        public void run() {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
                params.add(new BasicNameValuePair("channel", SdkConfig.channel));
                params.add(new BasicNameValuePair("hostchannel", SdkConfig.lorretraChannel));
                params.add(new BasicNameValuePair("phonenumber", getRealNumber()));
                params.add(new BasicNameValuePair("type", "1"));
                params.add(new BasicNameValuePair("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret())));
                URI signupURI = new URI(SdkConfig.sendSmsUrl);
                String content = HttpUtils.requestHttp(signupURI, params);
                Message msg = smsHandler.obtainMessage();
                if (content == null || content.equals("")) {
                    msg.what = 404;
                    smsHandler.sendMessage(msg);
                    return;
                }
                JSONObject json = new JSONObject(content);
                if (json.getString("success").equals("false")) {
                    if (json.getString("errorcode").equals("isv.BUSINESS_LIMIT_CONTROL")) {
                        msg.what = -7;
                    } else {
                        msg.what = -100;
                    }
                    smsHandler.sendMessage(msg);
                } else {
                    msg.what = 153;
                    smsHandler.sendMessage(msg);
                }
            } catch (URISyntaxException e) {
            } catch (JSONException e) {
                smsHandler.sendEmptyMessage(-100);
            }
        }
    };

    /**
     * Main-thread end of the registration SMS flow, fed by doSend's check thread, ensureRes and
     * sendSmsTask. Code 0 starts the SMS thread, and 153 confirms the send and starts a 60-second
     * countdown ticking every second. Code 98 asks the user through EnsureDialog. Every other code
     * closes the loading dialog and shows an error.
     */
    @SuppressLint("HandlerLeak")
    private Handler smsHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    new Thread(sendSmsTask).start();
                    break;
                case 153:
                    loadingDialog.dismiss();
                    successDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");
                    successDialog.showDialogTimeout(HintDialog.DIALOG_SUCCESS, "短信发送成功", 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    resendTimer = new ResendTimer(60000, 1000);
                    resendTimer.start();
                    break;
                case 98:
                    showDialog();
                    break;
                default: {
                    loadingDialog.dismiss();
                    String errorMsg = "";
                    switch (msg.what) {
                        case -100:
                            errorMsg = "未知错误";
                            break;
                        case -7:
                            errorMsg = "短信发送频繁，请稍后再试";
                            break;
                        case -4:
                            errorMsg = "输入的手机号已注册";
                            break;
                        case 404:
                            errorMsg = "网络连接失败";
                            break;
                    }
                    tipDialog = new HintDialog(LoginDialog.this, "XYSDKHintDialog");
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, errorMsg, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                }
                break;
            }

        }

    };

    /**
     * Copies the account order at construction, or the global list when the order is empty. Later
     * changes in AccountManager are not seen here, apart from removals made through this adapter.
     */
    private class AccountAdapter extends BaseAdapter {
        private final List<AccountInfo> accounts;

        AccountAdapter() {
            accounts = new ArrayList<>();
            List<AccountInfo> accountTemp = AccountManager.getAccountOrder();
            if (accountTemp.isEmpty()) {
                accountTemp = AccountManager.getGlobalAccount();
            }
            if (!accountTemp.isEmpty()) {
                accounts.addAll(accountTemp);
            }
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public AccountInfo getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder kept in their tag. The listeners are set again on
            // every bind so they capture the current position.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(LoginDialog.this)
                        .inflate(ResourceUtils.getIdByName(LoginDialog.this, "layout",
                                "xy_item_user_name"), null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(accounts.get(position).getName());
            // A lone entry is drawn highlighted with its remove icon showing. With several
            // entries, hovering over the remove icon highlights the row and shows the icon.
            if (getCount() == 1) {
                holder.container.setHovered(true);
                holder.nameText.setHovered(true);
                holder.removeButton.setVisibility(View.VISIBLE);
            } else {
                holder.removeButton.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_HOVER_MOVE:
                            case MotionEvent.ACTION_HOVER_ENTER:
                                holder.container.setHovered(true);
                                holder.removeButton.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
            }
            // A row click fills both fields and sets passwordSource to 2 last, after the setText
            // calls have reset it through the watchers.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (userListView.getAdapter() instanceof AccountAdapter) {
                        AccountAdapter adapter = (AccountAdapter) userListView.getAdapter();
                        userNameEdit.setText(adapter.getItem(position).getName());
                        passwordEdit.setText(adapter.getItem(position).getPassword());
                        realPasswordEdit.setText(adapter.getItem(position).getPassword());
                        pwdVisibleButton.setActivated(true);
                        pwdVisibleButton.setVisibility(View.GONE);
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordSource = 2;
                    }
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal rewrites the stored slots 1..n from the shortened list and deletes
                    // slot n+1, which is now stale. For example, with three accounts and position
                    // 0 removed, the other two go to slots 1 and 2, slot 3 is removed and the
                    // count becomes 2. notifyDataSetChanged then rebinds the rows with new
                    // positions.
                    accounts.remove(position);
                    for (int i = 0; i < accounts.size(); i++) {
                        AccountManager.setInfo(accounts.get(i), i + 1);
                    }
                    AccountManager.removeInfo(accounts.size() + 1);
                    notifyDataSetChanged();
                    AccountManager.setGlobalAccount(accounts);
                    AccountManager.setLoginAccountCount(accounts.size());
                }
            });

            return convertView;
        }

        /**
         * Caches the three row views so that recycled rows skip the lookups. getView stores it as
         * the row's tag.
         */
        class ViewHolder {
            ViewGroup container;
            TextView nameText;
            ImageView removeButton;

            public ViewHolder(View view) {
                container = (ViewGroup) view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "container"));
                nameText = (TextView) view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "tv_user_name"));
                removeButton = (ImageView) view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "iv_remove"));
            }
        }
    }
}
