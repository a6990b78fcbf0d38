/*
 * The chosen amount in yuan is cached in rechargeAmount, and the pay button opens a confirm
 * dialog. On confirmation, the order is handed to PaymentTask with messageHandler as its reply
 * channel. messageHandler turns each reply into the next step: an external payment screen opened
 * for result with request code 1, a QR-code page, or a tip. Completion arrives through
 * onActivityResult, which parses the "pay_result" extra, or through onSuccess, the
 * PaymentResultListener callback that is also registered on the QR-code page; onSuccess then shows
 * a PayResultFragment.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.adapter.RechargeAdapter;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.callback.PaymentResultListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.listener.UserCenterListener;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.unionpay.UPPayAssistEx;

import java.util.Arrays;

/**
 * 逍遥币充值页：选择金额（元）与支付方式后下单。从支付页打开时（newInstance(true)）带返回按钮；
 * 作为用户中心的充值tab时没有返回按钮，节日返利有效时通知用户中心刷新tab角标。
 */
public class RechargeFragment2 extends BaseFragment implements PaymentResultListener {

    private boolean fromPay;
    /**
     * This listener is set only through setListener and may stay null, which loadData checks
     * before asking for a tab-tag refresh.
     */
    private UserCenterListener listener;

    private TextView backButton;
    private TextView titleView;
    private TextView balanceView;
    private TextView payValueView;
    private TextView payButton;
    private MyGridView amountGrid;
    private MyGridView paymentModeGrid;
    private LoadingView loadingView;

    private RechargeAdapter amountAdapter;
    private PayModeAdapter paymentAdapter;
    private CommonEnsureDialog ensureDialog;
    /**
     * The selected amount in yuan, refreshed by updatePayValue. Both the order amount and the
     * result page read it.
     */
    private int rechargeAmount;

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading view is dismissed for every message, including unhandled codes, so the
            // spinner shown when payment starts is always cleared.
            loadingView.dismiss();
            switch (msg.what) {
                case 1989:
                    // msg.obj carries the string for the web intent. Request code 1 routes the
                    // outcome to onActivityResult.
                    startActivityForResult(IntentFactory.getH5ChargeWebIntent(context, (String) msg.obj, SdkConfig.orderId), 1);
                    break;
                case 2000:
                case 2001:
                    // Both codes open the QR-code page, passing msg.what through unchanged and
                    // registering this fragment as the result listener.
                    QrCodePayFragment.newInstance(getActivity(), msg.what, (String) msg.obj, SdkConfig.orderId)
                            .setListener(RechargeFragment2.this);
                    break;
                case 2002:
                    startActivityForResult(IntentFactory.getPingPPIntent(context, (String) msg.obj), 1);
                    break;
                case -18:
                    TipsHelper.showSideTipsById(context, "xy_tips_unauthenticated_never_pay");
                    break;
                case 3030:
                    TipsHelper.showSideTipsById(context, "xy_tips_coupons_disable_try_later");
                    break;
                case 2029: {
                    String message = (String) msg.obj;
                    // Falls back to the network-error text when msg.obj is null or empty.
                    if (TextUtils.isEmpty(message)) {
                        message = FormatUtils.getString(context, "xy_tips_network_error");
                    }
                    TipsHelper.showSideTips(context, message);
                    break;
                }
                case 3001:
                    TipsHelper.showSideTipsById(context, "xy_tips_network_error");
                    break;
                default:
                    break;
            }
        }
    };

    public static RechargeFragment2 newInstance(boolean fromPay) {
        Bundle args = new Bundle();
        args.putBoolean("from_pay", fromPay);
        RechargeFragment2 fragment = new RechargeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(UserCenterListener listener) {
        this.listener = listener;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_recharge");
    }

    @Override
    protected void getParameter(Bundle args) {
        fromPay = args.getBoolean("from_pay");
    }

    @Override
    protected void initView(View rootView) {
        backButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        balanceView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_amount"));
        amountGrid = (MyGridView) rootView.findViewById(ResourceUtils.getWidgetId(context, "gv_recharge_amount"));
        paymentModeGrid = (MyGridView) rootView.findViewById(ResourceUtils.getWidgetId(context, "gv_payment_mode"));
        payValueView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_value"));
        payButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_pay"));
        loadingView = (LoadingView) rootView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
    }

    @Override
    protected void initData() {
        titleView.setText(FormatUtils.getString(context, "xy_title_recharge"));
        backButton.setVisibility(fromPay ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(RechargeFragment2.this);
                }
            }
        });

        // 充值金额（元），与旧充值页的档位相同
        amountAdapter = new RechargeAdapter(Arrays.asList(20, 100, 300, 500, 1000, 2000), context);
        // Position 0 is selected up front, so the first value, 20, is the amount shown and ordered
        // until the user picks another.
        amountAdapter.setSelectedPosition(0);
        amountGrid.setAdapter(amountAdapter);
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                amountAdapter.setSelectedPosition(position);
                // Changing the amount only refreshes the cached amount and the price label. The
                // pay button's state is left to the payment-mode grid.
                updatePayValue();
            }
        });

        // 购买逍遥币不能用逍遥币支付
        paymentAdapter = new PayModeAdapter(false, context);
        paymentModeGrid.setAdapter(paymentAdapter);
        // No payment mode is selected yet, so the pay button stays disabled until the first tap on
        // the mode grid.
        payButton.setEnabled(false);
        paymentModeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paymentAdapter.updateSelectPosition(position);
                payButton.setEnabled(true);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowEnsureDialog();
            }
        });
        updatePayValue();
        updateBalance();
    }

    @Override
    protected void loadData() {
        ApiClient.getRechargeRebate(new ResultCallback<RebateResultBean>() {
            @Override
            public void onSuccess(RebateResultBean data) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response object itself is not read. The festival state comes from
                        // AppState.isFestivalRebateInvalid, which gives rebate mode 0 during a
                        // festival rebate and 1 otherwise.
                        boolean festival = !AppState.isFestivalRebateInvalid();
                        amountAdapter.setRebateMode(festival ? 0 : 1);
                        amountAdapter.notifyDataSetChanged();
                        // The tab-tag refresh is requested only when a festival rebate applies and
                        // a listener is set.
                        if (festival && listener != null) {
                            listener.onRefreshTag();
                        }
                    }
                });
            }
        });
        // The balance refresh starts alongside the rebate request, not after it, so the two
        // callbacks may arrive in either order.
        updateData();
    }

    @Override
    protected String logTag() {
        return RechargeFragment2.class.getSimpleName();
    }

    /**
     * 重新读取账户余额
     */
    @Override
    public void updateData() {
        // As with the rebate, the response is not read here; updateBalance takes the value from
        // AppState.amount.
        ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
            @Override
            public void onSuccess(AccountResultBean data) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBalance();
                    }
                });
            }
        });
    }

    private void updateBalance() {
        if (balanceView != null) {
            // AppState.amount is divided by 100.0 for display, and negative values are clamped to
            // 0: 2550 is passed as 25.5 and -300 as 0.0. The null check covers an account callback
            // that arrives while balanceView is still unset.
            balanceView.setText(FormatUtils.getUnsignedAmount(Math.max(AppState.amount, 0) / 100.0));
        }
    }

    private void updatePayValue() {
        // getSelectAmount follows the adapter's selected position. With position 2, the amount is
        // 300 and the label reads the currency prefix followed by 300.
        rechargeAmount = amountAdapter.getSelectAmount();
        payValueView.setText(FormatUtils.getString(context, "xy_prefix_rmb_symbol") + rechargeAmount);
    }

    private void onShowEnsureDialog() {
        if (ensureDialog == null) {
            ensureDialog = new CommonEnsureDialog(getContext());
        }
        // The isShowing check stops a second tap from showing the dialog again and re-registering
        // its button while it is open.
        if (!ensureDialog.isShowing()) {
            ensureDialog.show();
            ensureDialog.getContentView().setText("是否确认支付？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.setReloadBill(true);
                    ensureDialog.dismiss();
                    loadingView.showLoading();
                    StatisticsReporter.clickStatistics(getContext(), "charge", "14", "");
                    PaymentInfo paymentInfo = new PaymentInfo();
                    paymentInfo.setProductName("逍遥币充值");
                    paymentInfo.setProductBody("逍遥币充值");
                    paymentInfo.setTradeno("");
                    paymentInfo.setCustomInfo("recharge_rebate");
                    // The order amount is the yuan amount times 100, so a 300 yuan choice sends
                    // 30000.
                    paymentInfo.setAmount(rechargeAmount * 100);
                    new PaymentTask(messageHandler).doPay(paymentAdapter.getSelectPayMode(), paymentInfo);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 that come back with RESULT_OK and an Intent are handled;
        // every other combination is ignored.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("pay_result");
        if ("success".equals(result)) {
            onSuccess();
        } else if ("cancel".equals(result)) {
            TipsHelper.showSideTips(context, "取消支付");
        } else if ("invalid".equals(result)) {
            TipsHelper.showSideTips(context, "未安装支付插件");
            // UPPayAssistEx's plugin installer is started only when the selected pay mode is 5.
            // Other modes just show the tip.
            if (5 == paymentAdapter.getSelectPayMode()) {
                UPPayAssistEx.installUPPayPlugin(context);
            }
        } else if (!TextUtils.isEmpty(result)) {
            // Any other non-empty value is treated as a failure, while a null or empty pay_result
            // shows nothing.
            TipsHelper.showSideTips(context, "支付失败，请重新尝试");
        }
    }

    /**
     * 支付成功：显示充值结果页
     */
    @Override
    public void onSuccess() {
        // Without a change listener there is nowhere to show the result page, so the success is
        // dropped without a message.
        if (fragmentChangeListener == null) {
            return;
        }
        String cost = FormatUtils.getUnsignedAmount(rechargeAmount);
        // The credited coin count is the amount times one plus the adapter's rebate rate for that
        // amount divided by 100. The cost line uses the plain amount.
        String coins = FormatUtils.getUnsignedAmount(rechargeAmount * (1 + amountAdapter.getRebateRate(rechargeAmount) / 100));
        PayResultFragment resultFragment = PayResultFragment.newInstance(0, cost,
                FormatUtils.getString(context, "xy_recharge_product"), FormatUtils.getString(context, "xy_to_the_account"),
                cost + FormatUtils.getString(context, "xy_xyb_count"), coins + FormatUtils.getString(context, "xy_xyb_count"));
        // The result page gets an index one above this page, so it stacks on top. It is also
        // handed the same change listener to show or hide pages.
        resultFragment.setIndex(getIndex() + 1);
        resultFragment.setFragmentChangeListener(fragmentChangeListener);
        fragmentChangeListener.onFragmentShow(resultFragment);
    }

    @Override
    public void onFailure() {
    }
}
