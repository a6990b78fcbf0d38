/*
 * Drives a payment screen: it shows the product and the account balance, lets the user pick a
 * payment mode and a coupon, works out the price to pay, and hands the order to PaymentTask, whose
 * results come back as Message codes to the handler. loadData starts three requests (account,
 * coupons, internal rebate rate). Their callbacks post to the UI thread and redraw the coupon
 * text, the cost text and the balance check, which all read the shared fields selectedCoupon and
 * rebateRate and the adapter's selected mode. Amounts are whole numbers divided by 100 for
 * display, and rebateRate is the percentage of the price still to be paid. Outcomes set
 * resultCode, which onDestroyView reports to SdkConfig.payListener, and a coupon used for a
 * payment is frozen for ten minutes so later coupon lists leave it out.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.PaymentResultListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.tools.PayStatusPoller;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.RechargeCache;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页
 */
public class PayFragment2 extends BaseFragment implements PaymentResultListener, CouponListFragment.CouponSelectListener {
    // 冻结的优惠券
    private static final Map<Integer, Long> frozenCouponExpiry = new HashMap<>();

    // 回调给游戏的状态码
    private int resultCode = 204;
    // 返利比率
    private double rebateRate = 0;

    /**
     * Created on the first tap of the pay button and reused. Its ensure-button listener is
     * replaced each time the dialog is shown.
     */
    private CommonEnsureDialog ensureDialog;
    /**
     * Null means no coupon is used. It is set by selectOptimalCoupons or onCouponSelect, and read
     * by the cost, coupon and payment code.
     */
    private CouponBaseBean selectedCoupon;

    /**
     * Holds the selected payment mode. Mode 0 is treated as account-balance payment by
     * isSelectXyPay, and the code treats 5 as UnionPay.
     */
    private PayModeAdapter paymentModeAdapter;

    /**
     * Attached to couponsContainer only when coupons are usable. Otherwise updateCouponsContainer
     * clears the click listener.
     */
    private View.OnClickListener couponClickListener;

    // 返利控件
    private TextView rebateView,rebateTitleView;
    // 标题
    private TextView titleView, amountView, productNameView;
    // 充值与优惠券信息显示框
    private LinearLayout couponsContainer;
    /**
     * couponInfoView shows the coupon state, reduceView the total amount taken off, and
     * payValueView the final price.
     */
    private TextView couponInfoView, arrowView, reduceView, payValueView;
    // 账号余额不足提示view、充值按钮
    private TextView remainingInfoView, rechargeButton;
    // 支付按钮
    private TextView payButton;
    // 支付方式选择grid
    private MyGridView paymentModeGrid;

    /**
     * Each of these three child screens is created on first use and reused after that, so later
     * shows only refresh its data.
     */
    private CouponListFragment couponListFragment;
    private RechargeFragment2 rechargeFragment;
    private PayResultFragment payResultFragment;

    private TextView backButton;

    // 加载UI
    private LoadingView loadingView;

    /**
     * Receives the result codes that PaymentTask sends after doPay. Every message first dismisses
     * the loading view shown by the ensure button. The cases then set resultCode: 203 when an
     * outside payment flow is started, 205 on errors, and onSuccess leads to 202.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            loadingView.dismiss();
            switch (msg.what) {
                // 3003, 3030, -18, 3001 and 3002 all end the attempt with resultCode 205 and a
                // centred tip chosen by resource name.
                case 3003:
                    resultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_pay_error_please_try_again");
                    break;
                case 3030:
                    resultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_coupons_disable_try_later");
                    break;
                // For 2000 and 2001, msg.obj is passed to a QR-code payment screen as a string,
                // and that screen reports back through this fragment's PaymentResultListener
                // methods.
                case 2000:
                case 2001:
                    resultCode = 203;
                    QrCodePayFragment.newInstance(getActivity(), msg.what, (String) msg.obj, SdkConfig.orderId).setListener(PayFragment2.this);
                    break;
                // msg.obj is read as JSON holding an "orderno". If parsing fails or the key is
                // missing, searchOrderNo stays empty and no polling starts.
                case 2030:
                    final String result = String.valueOf(msg.obj);
                    String searchOrderNo = "";
                    try {
                        JSONObject object = new JSONObject(result);
                        searchOrderNo = object.getString("orderno");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(searchOrderNo)) {
                        // A non-empty custom app id on paymentInfo takes priority. Otherwise the
                        // game's appid is used.
                        String appID = (SdkConfig.paymentInfo == null || TextUtils.isEmpty(SdkConfig.paymentInfo.getCustomAppId()))
                                ? SdkConfig.gameParamInfo.getAppid()
                                : SdkConfig.paymentInfo.getCustomAppId();
                        // Polls the order status and calls this fragment's onSuccess when payment
                        // is confirmed. A timeout does nothing, so the screen stays as it is.
                        PayStatusPoller poller = new PayStatusPoller(searchOrderNo, appID, true);
                        poller.setListener(new PayStatusPoller.StatusListener() {
                            @Override
                            public void onSuccess() {
                                PayFragment2.this.onSuccess();
                            }

                            @Override
                            public void onTimeout() {

                            }
                        });
                        poller.start();
                    }
                    break;
                case -18:
                    resultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_unauthenticated_never_pay");
                    break;
                // Opens an H5 payment page. Request code 1 routes its result to onActivityResult.
                case 1989:
                    resultCode = 203;
                    Intent webIntent = IntentFactory.getH5ChargeWebIntent(context, (String) msg.obj, SdkConfig.orderId);
                    startActivityForResult(webIntent, 1);
                    break;
                // The Ping++ intent is started only when reading "from" from msg.obj fails
                // (getString throws JSONException if the key is missing) or when "from" is empty.
                case 2002:
                    resultCode = 203;
                    Intent intent = IntentFactory.getPingPPIntent(getContext(), (String) msg.obj);
                    String temp = "from:";
                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        String from = object.getString("from");
                        temp = temp + from;
                        if (!TextUtils.isEmpty(from)) {
                            final String fromText = temp;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), fromText, Toast.LENGTH_LONG).show();
                                }
                            });
                            // This break leaves the switch, so when "from" has a value only the
                            // toast is shown and the intent is not started.
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(intent, 1);
                    break;
                case 3001:
                    resultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_network_error");
                    break;
                case 3002:
                    resultCode = 205;
                    TipsHelper.showCenterTipsById(context, "xy_tips_pay_error_please_contact_service");
                    break;
                // Shows the server's message from msg.obj. If it is empty, the generic
                // network-error text is shown.
                case 2029:
                    resultCode = 205;
                    String tips = (String) msg.obj;
                    if (TextUtils.isEmpty(tips)) {
                        tips = FormatUtils.getString(context, "xy_tips_network_error");
                    }
                    TipsHelper.showCenterTips(context, tips);
                    break;
                // Payment finished without an outside flow, so the result screen is shown
                // directly.
                case 2003:
                    onSuccess();
                    break;
                // Code 3 behaves exactly like tapping back, which asks the listener to hide this
                // fragment.
                case 3:
                    backButton.performClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes an empty Bundle. getParameter reads nothing, and all inputs come from SdkConfig and
     * AppState.
     */
    public static PayFragment2 newInstance() {
        Bundle args = new Bundle();
        PayFragment2 payFragment = new PayFragment2();
        payFragment.setArguments(args);
        return payFragment;
    }

    @Override
    protected String logTag() {
        return PayFragment2.class.getName();
    }

    @Override
    protected void getParameter(Bundle args) {

    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_pay");
    }

    /**
     * Finds every view by resource name through ResourceUtils. initData, the handler and the
     * update methods dereference these fields, so they depend on this method having run.
     */
    @Override
    protected void initView(View layoutView) {
        backButton = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        amountView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_amount"));
        productNameView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_product_name"));
        couponsContainer = (LinearLayout) layoutView.findViewById(ResourceUtils.getWidgetId(context, "container_coupons_info"));
        couponInfoView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_coupon_info"));
        arrowView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "btn_arrow"));
        reduceView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_reduce"));
        payValueView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_value"));
        remainingInfoView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_remaining_info"));
        rechargeButton = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "btn_recharge"));
        paymentModeGrid = (MyGridView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "gv_payment_mode"));
        payButton = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "btn_pay"));
        loadingView = (LoadingView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
        rebateView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
        rebateTitleView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate_title"));

    }

    /**
     * Wires the listeners and fills the static texts. The pay button starts disabled and is
     * enabled only by checkRemainingSum, which runs on a grid click or on updateData.
     */
    @Override
    protected void initData() {
        couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowCouponList();
            }
        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(PayFragment2.this);
                }
            }
        });
        // 初始化标题、金额、产品名称
        titleView.setText(FormatUtils.getString(getContext(), "xy_title_xy_pay"));
        amountView.setText(getAmount());
        // SdkConfig.paymentInfo must be non-null here and in most of the methods below, because it
        // is dereferenced without a check.
        productNameView.setText(SdkConfig.paymentInfo.getProductName());
        // 初始化充值按钮
        rechargeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowRecharge();
            }
        });
        payButton.setEnabled(false);
        // 获取可用支付方式，构建并设置grid适配器
        paymentModeAdapter = new PayModeAdapter(SdkConfig.payModes, context);
        paymentModeGrid.setAdapter(paymentModeAdapter);
        paymentModeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated first because the three calls after it each read
                // getSelectPayMode.
                paymentModeAdapter.updateSelectPosition(position);
                updateCouponsContainer();
                updateCostContainer();
                checkRemainingSum();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowEnsureDialog();
            }
        });
    }

    @Override
    protected void loadData() {
        // Runs the three requests once. needLoad is cleared, so later calls do nothing until it
        // is set again.
        if (isPrepared && needLoad) {
            requestAccount();
            requestCouponsData();
            requestInternalRebate();
            needLoad = false;
        }
    }

    /**
     * Called again after the account request and after the rebate request succeed, so the balance
     * text and the pay button follow AppState.amount.
     */
    @Override
    public void updateData() {
        // 更新金额与账户充值跳转情况
        amountView.setText(getAmount());
        checkRemainingSum();
    }

    /**
     * Failure or cancel from any payment flow drops the selected coupon. onCouponSelect(null) then
     * redraws both areas and sets RechargeCache.couponId to "0".
     */
    @Override
    public void onFailure() {
        onCouponSelect(null);
    }

    @Override
    public void onSuccess() {
        onShowPayResultFragment();
    }

    /**
     * Reports resultCode before the view goes away. If no payment outcome was reached, the initial
     * 204 is sent.
     */
    @Override
    public void onDestroyView() {
        onPayCallback();
        super.onDestroyView();
    }

    /**
     * The resultCode parameter hides the field of the same name, so this method reads the activity
     * result and never changes the reported code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Only RESULT_OK with a non-empty "pay_result" extra is handled. Any other return
            // leaves the screen and the coupon unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        String payResult = extra.getString("pay_result");
                        if (!TextUtils.isEmpty(payResult)) {
                            switch (payResult) {
                                case "success":
                                    onSuccess();
                                    break;
                                case "fail":
                                    TipsHelper.showCenterTips(context, "支付失败，请重新尝试");
                                    onFailure();
                                    break;
                                case "cancel":
                                    TipsHelper.showCenterTips(context, "取消支付");
                                    onFailure();
                                    break;
                                case "invalid":
                                    TipsHelper.showCenterTips(context, "未安装支付插件");
                                    // 5 为银联支付
                                    if (5 == paymentModeAdapter.getSelectPayMode()) {
                                        UPPayAssistEx.installUPPayPlugin(context);
                                    }
                                    onFailure();
                                    break;
                                default:
                                    TipsHelper.showCenterTips(context, "支付失败，请重新尝试");
                                    onFailure();
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /** 选择优惠券 */
    @Override
    public void onCouponSelect(CouponBaseBean bean) {
        // Also the callback from CouponListFragment. A null bean means the user chose no coupon.
        selectedCoupon = bean;
        updateCouponsContainer();
        updateCostContainer();
        RechargeCache.couponId = selectedCoupon == null ? "0" : String.valueOf(selectedCoupon.getId());
    }

    /**
     * 选择最优惠券
     */
    private void selectOptimalCoupons() {
        // Sets selectedCoupon without touching any view. Callers such as the rebate callback
        // redraw the two areas afterwards.
        if (!SdkConfig.couponsEnabled) {
            selectedCoupon = null;
            return;
        }
        List<CouponBaseBean> coupons = getValidCoupon();
        if (coupons == null || coupons.isEmpty()) {
            selectedCoupon = null;
            return;
        }

        // 分别找出最低折扣券与最大满减券，再取优惠金额更大的一张
        int discount = 0, index = -1;
        int rate = 100, discountIndex = -1;

        // Fixed-amount coupons are checked against the price after the rebate, truncated by the
        // int cast. For example, 999 at rate 95 gives 949.05, which becomes 949.
        int priceToCount = (SdkConfig.paymentInfo.getAmount());
        if(rebateRate > 0) {
            priceToCount = (int)( priceToCount * (rebateRate/100) );
        }
        // The lowest discount rate wins among discount coupons, and the largest reduction wins
        // among fixed-amount coupons whose threshold the price meets. On equal values the earlier
        // coupon is kept. A discount rate of 100 or more is never picked, because rate starts at
        // 100 and the test is strict.
        for (int i = 0; i < coupons.size(); i++) {
            CouponBaseBean coupon = coupons.get(i);
            if (CouponBaseBean.CATEGORY_DISCOUNT.equals(coupon.getCategory())) {
                if (coupon.getRate() < rate) {
                    rate = coupon.getRate();
                    discountIndex = i;
                }
            } else if (CouponBaseBean.CATEGORY_COUPON.equals(coupon.getCategory())) {
                if (priceToCount < coupon.getOveramount()) {
                    continue;
                }
                if (coupon.getReduceamount() > discount) {
                    discount = coupon.getReduceamount();
                    index = i;
                }
            }
        }

        if (discountIndex < 0) {
            if (index < 0) {
                selectedCoupon = null;
                return;
            }
            selectedCoupon = coupons.get(index);
            return;
        }

        if (index < 0) {
            selectedCoupon = coupons.get(discountIndex);
            return;
        }

        // Compares what the best discount saves with the best reduction. For example, a price of
        // 10000 with rate 80 saves 2000, which beats a 1500 reduction. On a tie the fixed-amount
        // coupon wins, because the test is a strict greater-than.
        double priceFromDiscount = priceToCount * (100 - rate) / 100.0;
        selectedCoupon = priceFromDiscount > discount ? coupons.get(discountIndex) : coupons.get(index);
    }

    /** 更新优惠券区域 */
    @SuppressLint("SetTextI18n")
    private void updateCouponsContainer() {
        // Resets the area to gray, unclickable and arrow hidden, then picks one of three states:
        // unavailable, no coupons, or selectable.
        int greenColorId = ResourceUtils.getColorId(context, "xy_theme_green");
        int grayColorId = ResourceUtils.getColorId(context, "xy_gray");

        // 恢复默认初始状态
        couponInfoView.setTextColor(getResources().getColor(grayColorId));
        couponsContainer.setOnClickListener(null);
        arrowView.setVisibility(View.INVISIBLE);

        if (isSelectXyPay() || !SdkConfig.couponsEnabled) {
            // (1)若选择了虚钱支付 / (2)暂不可用，状态设置为暂不可用且不可点击
            couponInfoView.setText(FormatUtils.getString(context, "xy_tips_currently_unavailable"));
            return;
        }

        // 第三方支付可用
        List<CouponBaseBean> coupons = getValidCoupon();
        if (coupons == null || coupons.isEmpty()) {
            couponInfoView.setText(FormatUtils.getString(context, "xy_tips_no_coupons"));
            return;
        }

        couponsContainer.setOnClickListener(couponClickListener);
        arrowView.setVisibility(View.VISIBLE);
        // 第三方支付可用，处于选择状态
        if (selectedCoupon == null) {
            couponInfoView.setText(FormatUtils.getString(context, "xy_tips_no_use_coupon"));
        } else {
            // 选择了优惠券
            couponInfoView.setTextColor(getResources().getColor(greenColorId));
            if (CouponBaseBean.CATEGORY_DISCOUNT.equals(selectedCoupon.getCategory())) {
                // The rate is shown as tenths of full price from its first two digits. For
                // example, 85 becomes "已使用8.5折券" and 5 becomes "已使用0.5折券".
                String rate = String.valueOf(selectedCoupon.getRate());
                if (rate.length() == 1) {
                    couponInfoView.setText("已使用0." + rate + "折券");
                } else {
                    couponInfoView.setText("已使用" + rate.substring(0, 1) + "." + rate.substring(1, 2) + "折券");
                }
            } else if (CouponBaseBean.CATEGORY_COUPON.equals(selectedCoupon.getCategory())) {
                // "0.##" drops trailing zeros. For example, overamount 5000 and reduceamount 1500
                // show as "已使用满50减15".
                double reduceAmount = selectedCoupon.getReduceamount() / 100.0;
                double overAmount = selectedCoupon.getOveramount() / 100.0;

                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                String reduceAmountString = decimalFormat.format(reduceAmount);
                String overAmountString = decimalFormat.format(overAmount);
                couponInfoView.setText("已使用满" + overAmountString + "减" + reduceAmountString);
            }
        }
    }

    /** 更新花费区域文本 */
    @SuppressLint("SetTextI18n")
    private void updateCostContainer() {
        // Without a coupon, or when paying from the balance, the price is only scaled by
        // rebateRate, rounded up to a whole unit, then divided by 100.
        int costAmount = (SdkConfig.paymentInfo.getAmount());

        if (selectedCoupon == null || isSelectXyPay()) {
            // 未选择优惠券
            if (rebateRate == 0) { //如果不含扣率
                reduceView.setVisibility(View.GONE);
                payValueView.setText(String.valueOf(convertRate2Decimal(costAmount / 100.0)));
            } else {
                // 按返利比率计算后向上取整
                double priceCount = costAmount * (rebateRate / 100);
                // Rounds up before dividing by 100. For example, 999 at rate 95 is 949.05, rounded
                // up to 950, and shown as 9.5.
                double amountAfterRebate = Math.ceil(priceCount);

                reduceView.setVisibility(View.GONE);
                payValueView.setText(String.valueOf(convertRate2Decimal(amountAfterRebate / 100.0)));
            }
        } else {
            //折处理
            reduceView.setVisibility(View.VISIBLE);
            // With a coupon, amountPay starts as the rebate price rounded up, and couponsOff holds
            // the rebate saving in display units. The coupon saving is then added, so reduceView
            // shows both together.
            double amountPay = costAmount;
            double couponsOff = 0;
            if (rebateRate > 0) {
                amountPay = Math.ceil(costAmount * (rebateRate / 100));
                couponsOff = (costAmount-amountPay) / 100.0;
            }
            if (selectedCoupon != null) {
                if (CouponBaseBean.CATEGORY_DISCOUNT.equals(selectedCoupon.getCategory())) {
                    // The discount applies to the price after the rebate. For example, 10000 at
                    // rate 80 gives discountPay 8000, so the view shows 80.0 to pay and "-20.0"
                    // off.
                    double discountPay = convertRate2Decimal(amountPay * selectedCoupon.getRate() / 100.0);
                    double couponsAmount = couponsOff + (amountPay - discountPay) / 100.0;
                    payValueView.setText(String.valueOf(convertRate2Decimal(discountPay/100.0)));
                    reduceView.setText("-" + convertRate2Decimal(couponsAmount));
                } else if (CouponBaseBean.CATEGORY_COUPON.equals(selectedCoupon.getCategory())) {
                    // A fixed reduction is subtracted from the price after the rebate. For
                    // example, 10000 minus 1500 shows 85.0 to pay and "-15.0" off.
                    amountPay = amountPay - selectedCoupon.getReduceamount();
                    couponsOff = couponsOff+selectedCoupon.getReduceamount()/ 100.0;
                    payValueView.setText(String.valueOf(convertRate2Decimal(amountPay / 100.0)));
                    reduceView.setText("-" + convertRate2Decimal(couponsOff));
                }
            } else {
                payValueView.setText(String.valueOf(amountPay / 100.0));
                reduceView.setText(String.valueOf((couponsOff)));
            }
        }
    }

    /** 显示充值UI */
    private void onShowRecharge() {
        // The recharge screen is stacked one index above this fragment and is created only once.
        if (fragmentChangeListener != null) {
            if (rechargeFragment == null) {
                rechargeFragment = RechargeFragment2.newInstance(true);
                rechargeFragment.setIndex(getIndex() + 1);
                rechargeFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(rechargeFragment);
        }
    }

    /** 显示优惠券列表 */
    private void onShowCouponList() {
        if (fragmentChangeListener != null) {
            // -1 tells the list that no coupon is selected.
            int ticketId = selectedCoupon == null ? -1 : selectedCoupon.getId();
            //使用折扣显示处理
            int productPrice = (SdkConfig.paymentInfo.getAmount());
            if (rebateRate > 0) {
                // Scales the price by the rebate and truncates it with the int cast, the same way
                // selectOptimalCoupons does. updateCostContainer rounds up instead.
                productPrice = (int) (productPrice * (rebateRate / 100.0));
            }

            if (couponListFragment == null) {
                couponListFragment = CouponListFragment.newInstance(ticketId, productPrice);
                couponListFragment.setIndex(getIndex() + 1);
                couponListFragment.setFragmentChangeListener(fragmentChangeListener);
                couponListFragment.setSelectListener(this);
            } else {
                // When reusing the list, the valid coupons are pushed in again so that newly
                // frozen or unfrozen coupons are reflected.
                couponListFragment.syncData(getValidCoupon());
                couponListFragment.setTicketId(ticketId);
                couponListFragment.setProductPrice(productPrice);
                couponListFragment.updateData();
            }
            fragmentChangeListener.onFragmentShow(couponListFragment);
        }
    }

    /** 冻结优惠券10分钟 */
    private void freezeCoupon(int couponId) {
        // 60 * 10 * 1000 ms is ten minutes. An id of 0, which the pay code uses for no coupon, is
        // never stored. The map is static, so the freeze applies to every instance of this screen
        // in the process.
        if (couponId > 0) frozenCouponExpiry.put(couponId, (System.currentTimeMillis() + 60 * 10 * 1000));
    }

    /**
     * 显示支付结果界面
     * @note 所需信息取自{@link SdkConfig#paymentInfo}，并将状态码置为支付成功
     */
    private void onShowPayResultFragment() {
        // Uses getIndex() rather than getIndex() + 1, so the result screen gets this fragment's
        // own index. Without a listener the hosting activity is finished instead.
        if (fragmentChangeListener != null) {
            if (payResultFragment == null) {
                payResultFragment = PayResultFragment.newInstance(1,
                        FormatUtils.getUnsignedAmount(SdkConfig.paymentInfo.getAmount() / 100d),
                        FormatUtils.getString(context, "xy_role_name"),
                        FormatUtils.getString(context, "xy_product_name"),
                        SdkConfig.paymentInfo.getRoleName(),
                        SdkConfig.paymentInfo.getProductName());
                payResultFragment.setIndex(getIndex());
                payResultFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(payResultFragment);
        } else {
            getActivity().finish();
        }
        // Set whether or not a listener exists, so onDestroyView reports 202 after this point.
        resultCode = 202;
    }

    /**
     * Stores the rate before posting to the UI thread. If the rate is positive, the rebate views
     * are shown, the coupon is re-chosen, and the coupon, cost and balance views are redrawn. For
     * example, 95 is shown as "9.5折".
     */
    public void requestInternalRebate() {
        ApiClient.getInternalRebate(new ResultCallback<Double>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onSuccess(Double rate) {
                super.onSuccess(rate);
                rebateRate = rate;

                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rebateRate > 0) {
                            rebateView.setVisibility(View.VISIBLE);
                            rebateTitleView.setVisibility(View.VISIBLE);
                            selectOptimalCoupons();
                            updateCouponsContainer();
                            updateCostContainer();
                            updateData();
                            rebateView.setText((rebateRate / 10) + "折");
                        } else {
                            rebateView.setVisibility(View.GONE);
                            rebateTitleView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /** 上报支付回调 */
    private void onPayCallback() {
        // Without a registered pay listener the result code is dropped.
        if (SdkConfig.payListener != null) {
            SdkConfig.payListener.onPayFinished(resultCode);
        }
    }

    /** 对优惠券的后台请求 */
    private void requestCouponsData() {
        // A null list means coupons were never loaded, so the loading view covers the screen until
        // syncCouponsData's callback dismisses it. Otherwise the cached list is used straight
        // away.
        if (AppState.getCouponsList() == null) {
            loadingView.showLoading();
            syncCouponsData();
        } else {
            selectOptimalCoupons();
        }
    }

    /** 对余额的后台请求 */
    private void requestAccount() {
        // Skips the request unless AppState says the account needs refreshing. On success the
        // balance text and the balance check are redrawn, from AppState.amount.
        if (AppState.needUpdateAccount()) {
            // Success only redraws from AppState.amount and does not read the returned bean.
            // Failure posts a runnable that does nothing.
            ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean data) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    private String getAmount() {
        // AppState.amount is in hundredths. Zero or negative values are shown as 0, and 12345
        // becomes 123.45 before formatting.
        int amount = AppState.amount;
        return FormatUtils.getUnsignedAmount(amount > 0 ? amount / 100.0 : 0);
    }
    /** 是否虚钱支付 */
    private boolean isSelectXyPay() {
        return paymentModeAdapter.getSelectPayMode() == 0;
    }

    /** 获取可用的优惠券 */
    private List<CouponBaseBean> getValidCoupon() {
        // Frozen coupons are removed in place from the list AppState.getCouponsList() returns.
        // This can also start a resync when a freeze has expired.
        List<CouponBaseBean> coupons = AppState.getCouponsList();
        removeFreezeCoupon(coupons);
        return coupons;
    }

    /** 检查余额 */
    private void checkRemainingSum() {
        // 设置默认状态（不提示余额不足、不显示充值按钮，允许支付），计算余额，之后判断是否满足充值条件
        remainingInfoView.setVisibility(View.GONE);
        // The pay button is enabled first, so it stays enabled for third-party modes and is
        // disabled only in the balance-payment check below.
        rechargeButton.setVisibility(View.GONE);
        payButton.setEnabled(true);
        if (isSelectXyPay()) {
            // 选择虚钱支付，若果钱小于金额，显示余额不足、支付按钮变灰、充值按钮可见
            double balance = SdkConfig.paymentInfo.getAmount();

            // Compares the balance against the price after the rebate. For example, a price of
            // 1000 at rate 90 needs 900, so a balance of 800 shows the shortage and the recharge
            // button and disables pay.
            if(rebateRate != 0) {
                balance = SdkConfig.paymentInfo.getAmount() * (rebateRate / 100.0);
            }

            if (AppState.amount < balance) {
                remainingInfoView.setVisibility(View.VISIBLE);
                rechargeButton.setVisibility(View.VISIBLE);
                payButton.setEnabled(false);
            }
        }
    }

    /** 从列表中移除冻结中的优惠券，冻结已过期的则解冻并重新同步 @see {@link #freezeCoupon(int)} */
    private void removeFreezeCoupon(List<CouponBaseBean> coupons) {
        // Does nothing when either the list or the freeze map is empty.
        if (coupons != null && !coupons.isEmpty() && frozenCouponExpiry != null && !frozenCouponExpiry.isEmpty()) {
            boolean needSync = false;
            long currentTime = System.currentTimeMillis();
            // Walks backwards so that removing index i does not shift the entries not yet visited.
            for (int i = coupons.size() - 1; i >= 0; i--) {
                CouponBaseBean bean = coupons.get(i);
                int ticketId = bean.getId();
                if (frozenCouponExpiry.containsKey(ticketId)) {
                    // An expired freeze is removed from the map before the resync. The
                    // selectOptimalCoupons call in the sync callback then finds no expired entry
                    // and does not sync again.
                    if (frozenCouponExpiry.get(ticketId) < currentTime) {
                        frozenCouponExpiry.remove(ticketId);
                        needSync = true;
                    } else {
                        coupons.remove(i);
                    }
                }
            }
            if (needSync) syncCouponsData();
        }
    }

    /** 网络请求优惠券 */
    private void syncCouponsData() {
        // Both callbacks dismiss the loading view and re-choose the coupon from
        // AppState.getCouponsList(), not from the callback argument. Neither callback redraws the
        // coupon or cost views.
        ApiClient.getCoupons(0, SdkConfig.couponAmount, new ResultCallback<CouponOwnedInfo>() {
            @Override
            public void onSuccess(CouponOwnedInfo coupons) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        selectOptimalCoupons();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        selectOptimalCoupons();
                    }
                });
            }
        });
    }

    /** 显示确认支付对话框 */
    private void onShowEnsureDialog() {
        // The content text and ensure listener are set only when the dialog is not already
        // showing, so repeated taps while it is open do nothing.
        if (ensureDialog == null) ensureDialog = new CommonEnsureDialog(getContext());

        if (!ensureDialog.isShowing()) {
            ensureDialog.show();
            ensureDialog.getContentView().setText("是否确认支付？");
            ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside the ensure tap the steps run in order: flag the bill for reload,
                    // close the dialog, show loading, send the click statistic, then start the
                    // payment. The handler's first step dismisses the same loading view.
                    AppState.setReloadBill(true);
                    ensureDialog.dismiss();
                    loadingView.showLoading();
                    StatisticsReporter.clickStatistics(getContext(), "pay", "14", "");// 支付按钮点击量
                    PaymentTask paymentTask = new PaymentTask(handler);
                    String couponId = selectedCoupon == null ? "0" : String.valueOf(selectedCoupon.getId());
                    paymentTask.doPay(paymentModeAdapter.getSelectPayMode(), SdkConfig.paymentInfo, couponId);
                    // Freezes the coupon as soon as the payment is started, whatever its outcome.
                    // The string "0" for no coupon parses to 0, which freezeCoupon ignores.
                    freezeCoupon(Integer.parseInt(couponId));
                }
            });
        }
    }

    /**
     * 限制小数点最大保留两位
     */
    public static double convertRate2Decimal(double rate) {
        // Zero short-circuits to 0. Any other value goes through FormatUtils.getUnsignedAmount's
        // text, which BigDecimal must be able to parse, and is rounded half-up to two decimals, so
        // 9.005 becomes 9.01.
        if(rate != 0) {
            BigDecimal b = new BigDecimal(FormatUtils.getUnsignedAmount(rate));
            return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return 0;
    }

}
