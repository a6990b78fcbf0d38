/*
 * Changes the signed-in user's password after checking the three inputs locally, and offers links
 * that hand off to account deletion or password recovery. initView binds widgets by resource name
 * and underlines the two link buttons, initData clears the fields, and initListener wires focus
 * highlighting and clicks. The finish button runs requestData, which validates the input, reports
 * a statistics click, then calls ApiClient.changePassword. The reply is handled on
 * SdkConfig.activity's UI thread. A zero result code updates the saved account through
 * AccountManager before the dialog closes, and other codes leave the dialog open.
 */
package com.lorretra.xysdk.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ChangePasswordListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.util.regex.Pattern;

public class ChangePasswordDialog extends BaseAlertDialog {

    private RelativeLayout oldContainer;
    private EditText oldEdit;
    private RelativeLayout newContainer;
    private EditText newEdit;
    private RelativeLayout twiceContainer;
    private EditText twiceEdit;
    private TextView closeBtn;
    private TextView cancelAccountBtn;
    private TextView forgetBtn;
    private TextView finishBtn;
    /**
     * Optional; every use checks it for null, so the dialog works without one.
     */
    private ChangePasswordListener listener;

    public void setListener(ChangePasswordListener listener) {
        this.listener = listener;
    }

    public ChangePasswordDialog(Context context) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "xy_dialog_change_password";
    }

    @Override
    public void initView(Window window) {
        oldContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_old"));
        oldEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_old"));
        newContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new"));
        newEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new"));
        twiceContainer = window.findViewById(ResourceUtils.getWidgetId(getContext(), "container_twice"));
        twiceEdit = window.findViewById(ResourceUtils.getWidgetId(getContext(), "et_twice"));
        closeBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        cancelAccountBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel_account"));
        forgetBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_forget"));
        finishBtn = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));

        // 8 = 下划线
        cancelAccountBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void initData() {
        // Clearing all three fields whenever initData runs keeps earlier entries from showing.
        oldEdit.setText("");
        newEdit.setText("");
        twiceEdit.setText("");
    }

    @Override
    protected void initListener() {
        oldEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus-to-hover pattern for each of the three fields, so the container marks
                // the active field.
                oldContainer.setHovered(hasFocus);
            }
        });

        newEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                newContainer.setHovered(hasFocus);
            }
        });

        twiceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                twiceContainer.setHovered(hasFocus);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both link buttons dismiss first and then call the listener, so the next flow
                // starts after this dialog is gone.
                dismiss();
                if(listener != null){
                    listener.onCancelAccount();
                }
            }
        });

        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onRetrievePassword();
                }
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData() {
        String oldPassword = oldEdit.getText().toString();
        // Declared final so the success callback can still use it to update the saved account
        // after the request returns.
        final String newPassword = newEdit.getText().toString();
        String twicePassword = twiceEdit.getText().toString();
        // The order is all three filled, then new matches repeat, then format. The first failure
        // shows its tip and stops, so an empty old field is reported even when the new ones also
        // differ.
        if(TextUtils.isEmpty(oldPassword)
                ||TextUtils.isEmpty(newPassword)
                ||TextUtils.isEmpty(twicePassword)){
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_all_info");
            return;
        }
        if(!newPassword.equals(twicePassword)){
            TipsHelper.showCenterTipsById(getContext(),"xy_tips_new_password_no_match");// 两次新密码不一致
            return;
        }
        // Allows 6 to 18 characters drawn from letters, digits, underscore, slash and dot. "abc12"
        // fails at 5 characters, "pass word" fails on the space, and "my_pass.01" passes at 10.
        // The pattern is compiled again on each tap.
        if(!Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$").matcher(newPassword).matches()){
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }

        StatisticsReporter.clickStatistics(getContext(), "changepassword", "20", "");
        // Only the old and new passwords are sent; the repeated entry is checked locally and
        // nowhere else.
        ApiClient.changePassword(oldPassword, newPassword, new ResultCallback<ApiResponse>() {
            @Override
            public void onFailure(int errorType,String message) {
                // Every failure, whatever its errorType, shows the network error tip, posted to
                // SdkConfig.activity's UI thread.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse apiResponse) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (apiResponse.getRc()) {
                            case 0:
                                // Only on rc 0 is the stored entry updated, with the user name and
                                // the get32MD5Str string of the new password rather than the plain
                                // text.
                                AccountManager.setAccountOrder(SdkConfig.userName, SdkToolUtils.get32MD5Str(newPassword));
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_change_password_success", new TipsCallback() {
                                    @Override
                                    public void onTipsFinished() {
                                        // Dismissal waits for the success tip to finish, and no
                                        // listener method is called on success.
                                        dismiss();
                                    }
                                });
                                break;
                            case -4:// 旧密码错误
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_old_password_error");
                                break;
                            // Any code other than 0 and -4 gets the generic unknown error tip, and
                            // the dialog stays open with the entered text.
                            default:
                                TipsHelper.showUnknownError(getContext());
                                break;
                        }
                    }
                });

            }
        });
    }

}
