/*
 * Shows a confirm prompt for claiming one ticket and, on ensure, sends a single claim request with
 * the game's appid, appsecret and the ticket id. The wording depends on isSecondBenefit, and
 * secondBenefitTicketCount is used only in that text. Network callbacks move onto the activity's
 * UI thread before touching views, and the ensure button stays disabled while a request is in
 * flight. Only a successful claim closes the dialog; every other outcome leaves it open so the
 * user can retry or cancel.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.bean.MonthlyCardHomeBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.ToastUtils;

/**
 * Claims one monthly card ticket for a member. The second benefit lets the member pick one of
 * its tickets every three days.
 */
public class MonthlyCardTicketDialog extends BaseAlertDialog {

    /**
     * Serves as the dialog's context and is also used for runOnUiThread and for the toasts in the
     * request callbacks.
     */
    Activity activity;
    MonthlyCardHomeBean.MonthlyCardTicket ticket;
    boolean isSecondBenefit;
    int secondBenefitTicketCount;
    TextView titleView;
    TextView contentView;
    View cancelButton;
    View ensureButton;

    public MonthlyCardTicketDialog(Activity activity, MonthlyCardHomeBean.MonthlyCardTicket ticket, boolean isSecondBenefit, int secondBenefitTicketCount) {
        super(activity);
        this.activity = activity;
        this.ticket = ticket;
        this.isSecondBenefit = isSecondBenefit;
        this.secondBenefitTicketCount = secondBenefitTicketCount;
    }

    @Override
    public String getLayout() {
        return "xy_dialog_monthly_ticket";
    }

    @Override
    public void initView(Window window) {
        titleView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_title"));
        contentView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_content"));
        cancelButton = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_cancel"));
        ensureButton = window.findViewById(ResourceUtils.getWidgetId(getContext(), "btn_ensure"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        titleView.setText("领取" + ticket.getName());
        if (isSecondBenefit) {
            // For example, a secondBenefitTicketCount of 5 produces 每3天可从5张优惠券中任选1张领取，确定领取这张吗？
            contentView.setText("每3天可从" + secondBenefitTicketCount + "张优惠券中任选1张领取，确定领取这张吗？");
        } else {
            contentView.setText("月卡会员每天可领取1次，确定领取吗？");
        }
    }

    @Override
    protected void initListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so repeated taps cannot send a second claim while
                // one is pending; both result paths enable it again.
                ensureButton.setEnabled(false);
                // Reads SdkConfig.gameParamInfo at tap time, so it must be set by then.
                ApiClient.getMonthlyCardTicket(SdkConfig.gameParamInfo.getAppid(), SdkConfig.gameParamInfo.getAppsecret(), ticket.getId(),
                        new ResultCallback<ApiResponse>() {
                            @Override
                            public void onSuccess(final ApiResponse response) {
                                // The result may arrive off the UI thread, so the button, toast
                                // and dismiss work is posted to the activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ensureButton.setEnabled(true);
                                        // rc 0 claims the ticket and closes the dialog. rc 1 and 2
                                        // only show a toast, about opening the monthly card or the
                                        // ticket being already claimed, and leave the dialog open.
                                        // Any other rc shows the generic unknown-error tip.
                                        switch (response.getRc()) {
                                            case 0:
                                                ToastUtils.XYToast(activity, "领取成功");
                                                dismiss();
                                                break;
                                            case 1:
                                                ToastUtils.XYToast(activity, "开通月卡，每天领取优惠券");
                                                break;
                                            case 2:
                                                ToastUtils.XYToast(activity, "已领取，请到时间再来");
                                                break;
                                            default:
                                                TipsHelper.showUnknownError(activity);
                                                break;
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ensureButton.setEnabled(true);
                                        // code and msg are not shown; every failure gives the same
                                        // network error tip.
                                        TipsHelper.showNetworkConnectError(activity);
                                    }
                                });
                            }
                        });
            }
        });
    }
}
