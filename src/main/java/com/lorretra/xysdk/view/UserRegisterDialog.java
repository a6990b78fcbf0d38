/*
 * Collects a new username and a password entered twice, checks them locally, then asks the server
 * whether the name is free before passing the details on to the phone binding step. Every text
 * change runs checkInput, which enables the finish button only while all three fields are
 * non-empty. doRegister requires the agreement box, offering an AgreementDialog that ticks it and
 * retries. It then checks the format rules and that both passwords match, shows a loading dialog
 * and calls ApiClient.checkAccount with this activity's handler. The handler dismisses the loading
 * dialog and turns the result code into an error tip or, on 0, into the bind phone dialog with the
 * entered credentials.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.AgreementDialog;
import com.lorretra.xysdk.ui.view.SDKEditView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegisterDialog extends Activity {

    /**
     * The containers get setHovered as their input gains or loses focus, so the surrounding box
     * can show which field is active.
     */
    private RelativeLayout userNameContainer;
    private RelativeLayout passwordContainer;
    private RelativeLayout ensurePasswordContainer;
    private SDKEditView userNameInput;
    private SDKEditView passwordInput;
    private SDKEditView ensurePasswordInput;
    private TextView backButton;
    private TextView finishButton;
    private CheckBox agreeCheckBox;
    private TextView protocolText;

    /**
     * Patterns and matchers are rebuilt on every doRegister call; these fields only hold the
     * latest ones.
     */
    private Pattern passwordPattern;
    private Pattern userNamePattern;
    private Pattern firstLetterPattern;

    private Matcher passwordMatcher;
    private Matcher userNameMatcher;
    private Matcher firstLetterMatcher;

    /**
     * Replaced by a new dialog for each error, so onDestroy only dismisses the most recent one.
     */
    private HintDialog tipDialog;
    private HintDialog extraDialog;
    /**
     * Created in initView before any click can reach doRegister or the handler, both of which use
     * it without a null check.
     */
    private HintDialog loadingDialog;

    private String parentName;

    /**
     * Back returns to LoginDialog rather than only closing, and tags it with register-username as
     * its parent.
     */
    private void back() {
        StatisticsReporter.clickStatistics(this, parentName + "-register-username", "98", "");
        Intent intent = new Intent(this, LoginDialog.class);
        intent.putExtra("parent", "register-username");
        startActivity(intent);
        finish();
    }

    /**
     * Checks lengths only; the format rules wait for doRegister. Example: a filled username and
     * password with an empty confirmation keeps the button disabled.
     */
    private void checkInput() {
        if (passwordInput.length() > 0 && ensurePasswordInput.length() > 0 && userNameInput.length() > 0) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    private void doRegister() {
        //完成按钮的统计
        StatisticsReporter.clickStatistics(this, "register-username", "99", "");
        // Without agreement no validation runs; the else branch shows the agreement dialog, which
        // re-enters this method once the box is ticked.
        if (agreeCheckBox.isChecked()) {
            String userName = userNameInput.getText().toString();
            String password = passwordInput.getText().toString();
            String ensurePassword = ensurePasswordInput.getText().toString();
            if (!userName.equals("") && userName != null
                    && !password.equals("") && password != null
                    && !ensurePassword.equals("") && ensurePassword != null) {
                if (agreeCheckBox.isChecked()) {
                    // The emptiness check above guarantees at least one character here.
                    String firstLetter = userName.substring(0, 1);
                    String tip = "";
                    // Password: 6 to 18 characters from letters, digits, underscore, slash and
                    // dot. Username: 5 to 15 characters from the same set.
                    passwordPattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
                    userNamePattern = Pattern.compile("^[a-zA-Z0-9_/.]{5,15}$");
                    firstLetterPattern = Pattern.compile("^[a-zA-Z]$");
                    passwordMatcher = passwordPattern.matcher(password);
                    userNameMatcher = userNamePattern.matcher(userName);
                    firstLetterMatcher = firstLetterPattern.matcher(firstLetter);
                    // The checks run in order and each failure overwrites tip, so the last failing
                    // rule is reported. Example: 1abc fails the first-letter rule and the length
                    // rule, and the user sees the length message.
                    if (!firstLetterMatcher.matches())
                        tip = "账号首字符必须是字母";

                    if (!userNameMatcher.matches()) {
                        tip = "账号必须由5~15位字母、数字组成";
                    }
                    if (!passwordMatcher.matches()) {
                        tip = "密码必须由6~18位字母、数字组成";
                    }
                    if (tip != "") {
                        tipDialog = new HintDialog(this, "XYSDKHintDialog");
                        tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, tip, 1500, new TipsCallback() {
                            @Override
                            public void onTipsFinished() {

                            }
                        });
                    } else {
                        // Matching is checked only after all format rules pass.
                        if (!password.equals(ensurePassword)) {
                            tipDialog = new HintDialog(this, "XYSDKHintDialog");
                            tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "两次密码输入有误", 1500, new TipsCallback() {
                                @Override
                                public void onTipsFinished() {

                                }
                            });
                        } else {
                            // The only path that calls the server; the loading dialog stays up
                            // until the handler receives a reply.
                            loadingDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在提交中");
                            ApiClient.checkAccount(handler, "check_account", userName, 0);
                        }
                    }
                }
            } else {
                tipDialog = new HintDialog(this, "XYSDKHintDialog");
                tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, "用户名密码输入不完整", 1500, new TipsCallback() {
                    @Override
                    public void onTipsFinished() {

                    }
                });
            }

        } else if (!agreeCheckBox.isChecked()) {
            // On agreement the box is ticked and doRegister runs again with the same field
            // contents.
            new AgreementDialog(this, "同意并注册", new AgreementDialog.AgreeCallback() {
                @Override
                public void onAgree() {
                    agreeCheckBox.setChecked(true);
                    doRegister();
                }
            }).show();
        }
    }

    private void initData() {
        // One watcher serves all three fields, because checkInput looks at all of them together.
        userNameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        ensurePasswordInput.addTextChangedListener(textWatcher);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userNameContainer.setHovered(hasFocus);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordContainer.setHovered(hasFocus);
            }
        });
        ensurePasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ensurePasswordContainer.setHovered(hasFocus);
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentFactory.openXYProtocolWeb(UserRegisterDialog.this, "register-username");
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    private void initView() {
        // Built before the layout is set, so later code can always show or dismiss it.
        loadingDialog = new HintDialog(this, "XYSDKHintDialog");

        Context context = getApplicationContext();
        int contentView = ResourceUtils.getIdByName(context, "layout", "xy_dialog_user_register");
        setContentView(contentView);
        backButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_back"));
        userNameContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_user_name"));
        userNameInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_user_name"));
        passwordContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_set_password"));
        passwordInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_set_password"));
        ensurePasswordContainer = (RelativeLayout) findViewById(ResourceUtils.getIdByName(context, "id", "container_ensure_password"));
        ensurePasswordInput = (SDKEditView) findViewById(ResourceUtils.getIdByName(context, "id", "et_ensure_password"));
        agreeCheckBox = (CheckBox) findViewById(ResourceUtils.getIdByName(context, "id", "chk_agree"));
        protocolText = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "tv_protocol"));
        finishButton = (TextView) findViewById(ResourceUtils.getIdByName(context, "id", "btn_finish"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);

        parentName = getIntent().getStringExtra("parent");
        //统计用户进入该页面的次数
        StatisticsReporter.detailStatistics(this, "register-username", parentName);

        // initView must run first, because initData attaches listeners to the views it looks up.
        this.initView();
        this.initData();
    }


    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing so that none outlives this activity's window.
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        if (extraDialog != null) {
            extraDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the result of ApiClient.checkAccount in msg.what: 0 moves on to binding, -2 means
     * the name is taken, 404 means the network failed, and any other code is an unknown error.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) { // the player has left: a late answer is not shown
                return;
            }
            // Dismissed before the switch for every code, so the loading dialog never stays up
            // after a reply.
            loadingDialog.dismiss();
            switch (msg.what) {
                // Listed first, but the default still only catches codes that no case below names.
                default:
                    String err;
                    err = "未知错误";
                    tipDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, err, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                case -2:
                    err = "用户名已存在";
                    tipDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, err, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
                case 0:
                    //注册成功的填入账号密码统计
                    StatisticsReporter.clickStatistics(UserRegisterDialog.this, "register-username", "11", "");
                    // Passes the username and the confirmation password; doRegister already
                    // checked that it equals the first password.
                    IntentFactory.showBindPhoneDialog(UserRegisterDialog.this,
                            "Register", "register-username", "", userNameInput.getText().toString(),
                            ensurePasswordInput.getText().toString());
                    // After finish, isFinishing is true, so any later reply is ignored by the
                    // check at the top.
                    finish();
                    break;
                case 404:
                    err = "网络连接失败";
                    tipDialog = new HintDialog(UserRegisterDialog.this, "XYSDKHintDialog");
                    tipDialog.showDialogTimeout(HintDialog.DIALOG_ERROR, err, 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                    break;
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only onTextChanged acts, so the finish button follows every edit in any of the three
            // fields.
            checkInput();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
