/*
 * Collects a password and an SMS code to delete the signed-in account, and asks for confirmation
 * before any network call. initView binds widgets by resource name, initData shows
 * SdkConfig.userName and clears the inputs, and initListener wires the buttons. The ensure button
 * checks agreement, password and code in that order, then opens a CommonEnsureDialog whose confirm
 * button runs requestEnsure. The code button goes through requestAuth and sendSmsRequest. Server
 * replies arrive through ResultCallback and are handled on SdkConfig.activity's UI thread, and
 * only a zero result code dismisses the dialog and notifies the AccountListener.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.callback.AccountListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SmsCodeCountDownTimer;
import com.lorretra.xysdk.tools.StatisticsReporter;

public class CancelAccountDialog extends BaseAlertDialog {

    private TextView closeBtn;
    private TextView account;
    private RelativeLayout passwordContainer;
    private EditText passwordEdit;
    private RelativeLayout authContainer;
    private EditText authEdit;
    private TextView authBtn;
    private CheckBox agreeChk;
    private TextView protocol;
    private TextView ensureBtn;

    /**
     * Created on the first code request and reused, so later taps restart the same countdown
     * instead of building a new one.
     */
    private SmsCodeCountDownTimer timer;
    private AccountListener listener;
    /**
     * Built lazily on the first confirmation and kept for reuse; its warning tip is set only once,
     * when it is created.
     */
    private CommonEnsureDialog commonEnsureDialog;

    public CancelAccountDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_cancel_account";
    }

    @Override
    public void initView(Window window) {
        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        account = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_account"));
        passwordContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_password"));
        passwordEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_password"));
        authContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_auth"));
        authEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_auth"));
        authBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_auth"));
        // These two are looked up through the dialog with getIdByName and the "id" type, while the
        // rest go through the window and getWidgetId.
        agreeChk = findViewById(ResourceUtils.getIdByName(getContext(), "id", "chk_agree"));
        protocol = findViewById(ResourceUtils.getIdByName(getContext(), "id", "tv_protocol"));
        ensureBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_ensure"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        // The label is the localized "xy_account" string followed directly by the user name from
        // SdkConfig, with no separator added here.
        account.setText(FormatUtils.getString(account.getContext(), "xy_account") + SdkConfig.userName);
        // Clearing both inputs means stale password or code text is gone whenever initData runs.
        passwordEdit.setText("");
        authEdit.setText("");
    }

    @Override
    protected void initListener() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The surrounding container, not the EditText, takes the hovered state, so the
                // container shows which field has focus.
                passwordContainer.setHovered(hasFocus);
            }
        });

        authEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                authContainer.setHovered(hasFocus);
            }
        });

        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAuth();

            }
        });

        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentFactory.openXYDisclaimerWeb(getContext(),"cancelaccount");
            }
        });

        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (agreement, then password, then SMS code) and stop
                // at the first failure, so each tap shows only one tip. The agreement tip reuses
                // the protocol link's current text.
                if(!agreeChk.isChecked()){
                    TipsHelper.showCenterTips(getContext(),"请阅读并同意" + protocol.getText().toString());
                    return;
                }

                String password = passwordEdit.getText().toString();
                if(TextUtils.isEmpty(password)){
                    TipsHelper.showCenterTipsById(getContext(),"xy_tips_password_empty");
                    return;
                }

                if(TextUtils.isEmpty(authEdit.getText().toString())){
                    TipsHelper.showCenterTipsById(getContext(),"xy_tips_pls_fill_phone_auth");
                    return;
                }

                // Passing every check only opens the confirmation; nothing is sent until the user
                // confirms there.
                onShowEnsureDialog();
            }
        });

    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    private void onShowEnsureDialog(){
        if(commonEnsureDialog == null){
            commonEnsureDialog = new CommonEnsureDialog(getContext());
            commonEnsureDialog.setTips("账户信息将被清除且无法找回，请谨慎操作！");
        }
        // The isShowing guard keeps a repeated tap from showing it again while it is already up.
        // The content text and the confirm listener are applied on each display, after show().
        if(!commonEnsureDialog.isShowing()) {
            commonEnsureDialog.show();
            commonEnsureDialog.getContentView().setText("是否确认注销账号？");
            commonEnsureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation is closed before the request starts, so the server result
                    // appears over this dialog alone.
                    commonEnsureDialog.dismiss();
                    requestEnsure();
                }
            });
        }
    }

    private void requestEnsure() {
        StatisticsReporter.clickStatistics(getContext(), "cancelaccount", "23", "");
        // Password and code are read from the fields at call time, not captured when validation
        // ran.
        ApiClient.cancelAccount(SdkConfig.userName, passwordEdit.getText().toString(), authEdit.getText().toString(), new ResultCallback<ApiResponse>() {
            @Override
            public void onFailure(final int errorType, String message) {
                // Results are posted to SdkConfig.activity's UI thread because the tips touch
                // views, so SdkConfig.activity must be set when the reply arrives.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // errorType 1 shows the network error; any other failure type gets the
                        // bind error tip.
                        if(1 == errorType){
                            TipsHelper.showNetworkConnectError(getContext());
                        }else {
                            TipsHelper.showBindError(getContext());
                        }
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse apiResponse) {

                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only rc 0 ends the dialog. Every other code leaves it open with its
                        // inputs kept, so the user can retry.
                        switch (apiResponse.getRc()) {
                            case 0:
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_cancel_account_success", new TipsCallback() {
                                    @Override
                                    public void onTipsFinished() {
                                        // Dismissal and onExitAccount wait until the success tip
                                        // finishes, and the listener may be absent.
                                        dismiss();
                                        if(listener != null){
                                            listener.onExitAccount();
                                        }
                                    }
                                });
                                break;
                            case -4://密码错误
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_error");
                                break;
                            case -8://验证码错误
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

    private void requestAuth() {
        // With no phone number in SdkConfig no code can be sent, so a tip is shown and no timer
        // starts.
        if (TextUtils.isEmpty(SdkConfig.phoneNumber)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_bing_phone_and_cancel_account");
        } else {
            // The button is disabled before the countdown starts, so repeat taps cannot send a
            // second code.
            authBtn.setClickable(false);
            if (timer == null) {
                // 60000 ms with 1000 ms ticks gives a 60-second countdown in 60 steps, and the
                // timer is handed authBtn.
                timer = new SmsCodeCountDownTimer(60000, 1000, authBtn, getContext());
            }
            timer.start();
            // The countdown starts before the request, so it keeps running even if sending fails.
            sendSmsRequest(SdkConfig.phoneNumber, "6");
        }
    }

    private void sendSmsRequest(String userMobile, String smsType) {
        ApiClient.sendChangeSms(userMobile, smsType,new ResultCallback<SmsInfoBean>() {
            @Override
            public void onFailure(int errorType,String message) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure, whatever its errorType, gets the same network error tip.
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });

            }

            @Override
            public void onSuccess(final SmsInfoBean smsInfoBean) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success flag from SmsInfoBean decides which tip TipsHelper shows.
                        TipsHelper.showSmsSuccessOrError(getContext(), smsInfoBean.getSuccess());
                    }
                });

            }
        });
    }
}
