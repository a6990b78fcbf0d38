/*
 * Lets the user change the account password by typing the old password and the new one twice, and
 * links to the account-cancel and forgot-password pages. initView binds the inputs and buttons,
 * and initData wires the taps. The finish tap runs requestData, which checks the input locally
 * before calling ApiClient.changePassword. Its ResultCallback posts the outcome to
 * SdkConfig.activity's UI thread, where the result code picks the tip to show; a success also
 * updates the stored account entry.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordFragment extends BaseFragment {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView cancelAccountButton;
    private TextView forgetButton;
    private TextView finishButton;

    @Override
    protected int layoutId() {
        // The layout is looked up by resource name at runtime through ResourceUtils, so this name
        // must match a layout packaged with the SDK.
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_change_password");
    }

    @Override
    protected void initView(View view) {
        RelativeLayout oldPasswordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_old"));
        oldPasswordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_old"));
        RelativeLayout newPasswordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_new"));
        newPasswordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_new"));
        RelativeLayout twicePasswordContainer = (RelativeLayout) view.findViewById(ResourceUtils.getWidgetId(getContext(), "container_twice"));
        confirmPasswordInput = (EditText) view.findViewById(ResourceUtils.getWidgetId(getContext(), "et_twice"));
        ImageView closeButton = (ImageView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_close"));
        cancelAccountButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel_account"));
        forgetButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_forget"));
        finishButton = (TextView) view.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_finish"));
    }

    @Override
    protected void initData() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
        cancelAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new AccountCancelFragment and passes on this page's
                // fragmentChangeListener, so the new page can show or hide pages through the same
                // host.
                BaseFragment accountCancelFragment = new AccountCancelFragment();
                accountCancelFragment.setFragmentChangeListener(fragmentChangeListener);
                fragmentChangeListener.onFragmentShow(accountCancelFragment);
            }
        });
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same pattern as the cancel link: each tap builds a fresh
                // ForgetPasswordFragment that shares the listener.
                BaseFragment forgetPasswordFragment = new ForgetPasswordFragment();
                forgetPasswordFragment.setFragmentChangeListener(fragmentChangeListener);
                fragmentChangeListener.onFragmentShow(forgetPasswordFragment);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a centered tip: any empty
     * field, then a mismatch between the new and confirm fields, then the new password's format.
     * Only input that passes all three reaches the network.
     */
    private void requestData() {
        String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_pls_fill_all_info");
            return;
        }
        // The match check comes before the format check. So "abc" typed twice reports a format
        // error, while "abc123" against "abc124" reports a mismatch.
        if (!newPassword.equals(confirmPassword)) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_new_password_no_match");
            return;
        }
        // The rule accepts 6 to 18 characters drawn from letters, digits, underscore, slash and
        // dot. For example, "pass_word.1" passes, while "abc12" (five characters) and "my pass1"
        // (a space) fail. The old password is never format-checked.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_/.]{6,18}$");
        Matcher matcher = pattern.matcher(newPassword);
        if (!matcher.matches()) {
            TipsHelper.showCenterTipsById(getContext(), "xy_tips_password_format_error");
            return;
        }
        // The click is reported before the request is sent, so it is counted even if the request
        // then fails.
        StatisticsReporter.clickStatistics(getContext(),"changepassword","20","");
        ApiClient.changePassword(oldPassword, newPassword, new ResultCallback<ApiResponse>() {
            @Override
            public void onFailure(int errorCode, String message) {
                // The tip is posted to SdkConfig.activity's UI thread, whatever thread ApiClient
                // calls back on. Every failure shows the same network-error tip, whatever its
                // errorCode.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(getContext());
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse response) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result code 0 is success, -4 shows the old-password tip, and any other
                        // code shows the unknown-error tip.
                        switch (response.getRc()) {
                            case 0:
                                // On success, the stored account entry for SdkConfig.userName is
                                // updated with get32MD5Str of the new password. That password is
                                // captured as final so this runnable can read it. The tip's finish
                                // callback does nothing, so the page stays open.
                                AccountManager.setAccountOrder(SdkConfig.userName, SdkToolUtils.get32MD5Str(newPassword));
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_change_password_success", new TipsCallback() {
                                    @Override
                                    public void onTipsFinished() {
                                    }
                                });
                                break;
                            case -4:
                                TipsHelper.showCenterTipsById(getContext(), "xy_tips_old_password_error");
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

    @Override
    protected void loadData() {

    }

    @Override
    protected void getParameter(Bundle b) {

    }

    @Override
    protected String logTag() {
        return ChangePasswordFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }
}
