/*
 * Shows the result of a finished recharge or payment. newInstance packs a type, an amount and two
 * label/text pairs into the argument Bundle, and getParameter copies them back into fields.
 * initView binds the widgets by resource name, and initData wires both buttons and then calls
 * updateData to fill the views from those fields. The type picks the title and success message,
 * and the amount is shown after a currency prefix. Both the back and the close button hide this
 * fragment through fragmentChangeListener.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 支付结果界面
 */
public class PayResultFragment extends BaseFragment {

  // 回退按钮
  private TextView backButton;
  // Title
  private TextView titleView;
  // 支付结果
  private TextView payResultView;
  // 金额
  private TextView costView;
  // 标签1
  private TextView label1View;
  // 文本1
  private TextView text1View;
  // 标签2
  private TextView label2View;
  // 文本2
  private TextView text2View;
  /**
   * Close button; its click is routed through backButton, so both buttons hide the screen the same
   * way.
   */
  private TextView closeButton;
  // 类型：0 充值，1 支付
  private int payType = -1;

  // 充值金额
  private String cost;
  // 标签1
  private String label1;
  // 标签2
  private String label2;
  // 文本1
  private String text1;
  // 文本2
  private String text2;

  @Override
  protected void initView(View rootView) {
    // Each view is resolved from a widget name through ResourceUtils, so the layout named in
    // layoutId must define every one of these names.
    backButton = (TextView) rootView
        .findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
    titleView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
    payResultView = (TextView) rootView
        .findViewById(ResourceUtils.getWidgetId(context, "tv_pay_result"));
    costView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_cost"));
    label1View = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_label_1"));
    text1View = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_text_1"));
    label2View = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_label_2"));
    text2View = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_text_2"));
    closeButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_close_page"));
  }

  @Override
  protected int layoutId() {
    return ResourceUtils.getLayId(context, "xy_fragment_pay_result");
  }

  /**
   * Keys written here are the ones getParameter reads back; amount and texts arrive as ready-made
   * strings, so any formatting is done by the caller, as RechargeFragment does with FormatUtils.
   */
  public static PayResultFragment newInstance(int payType, String cost, String label1,
      String label2, String text1, String text2) {
    Bundle args = new Bundle();
    args.putInt("type", payType);
    args.putString("cost", cost);
    args.putString("label1", label1);
    args.putString("label2", label2);
    args.putString("text1", text1);
    args.putString("text2", text2);
    PayResultFragment fragment = new PayResultFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void getParameter(Bundle args) {
    // Bundle.getInt returns 0 for a missing key, so when no type was stored the -1 default becomes
    // 0 and the screen shows as a recharge.
    payType = args.getInt("type");
    cost = args.getString("cost");
    label1 = args.getString("label1");
    label2 = args.getString("label2");
    text1 = args.getString("text1");
    text2 = args.getString("text2");
  }

  @Override
  protected void initData() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no listener set, the back button does nothing and the screen stays.
        if (null != fragmentChangeListener) {
          fragmentChangeListener.onFragmentHide(PayResultFragment.this);
        }
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // performClick runs backButton's own listener, so the hide logic lives in one place.
        backButton.performClick();
      }
    });
    // updateData reads the fields set by getParameter and writes into the views bound in initView,
    // so both must have run before this call.
    updateData();
  }

  @Override
  protected void loadData() {
    ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
      @Override
      public void onFailure(int code, String message) {

      }

      @Override
      public void onSuccess(AccountResultBean bean) {

      }
    });
    ApiClient.getLevelInfo(new ResultCallback<LevelResultBean>() {
      @Override
      public void onFailure(int code, String message) {

      }

      @Override
      public void onSuccess(LevelResultBean bean) {

      }
    });
    // 都在此刷新优惠券
    ApiClient.getCoupons(0, SdkConfig.couponFilter, new ResultCallback<CouponOwnedInfo>() {
      @Override
      public void onFailure(int code, String message) {

      }

      @Override
      public void onSuccess(CouponOwnedInfo bean) {

      }
    });
  }

  @Override
  protected String logTag() {
    return PayResultFragment.class.getName();
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void updateData() {
    // 0 and 1 each pick a title and a success text; any other value leaves both views with
    // whatever the layout supplies.
    if (payType == 0) {
      titleView.setText(FormatUtils.getString(getContext(), "xy_title_xyb_recharge"));
      payResultView.setText(FormatUtils.getString(getContext(), "xy_tips_recharge_success"));
    } else if (1 == payType) {
      titleView.setText(FormatUtils.getString(getContext(), "xy_title_xy_pay"));
      payResultView.setText(FormatUtils.getString(getContext(), "xy_tips_pay_success"));
    }
    // For example, cost "100" gives the prefix string, a space, then 100; a null cost prints as
    // the word null through string concatenation.
    costView.setText(FormatUtils.getString(context, "xy_prefix_rmb_symbol")+" "+cost);
    label1View.setText(label1);
    label2View.setText(label2);
    text1View.setText(text1);
    text2View.setText(text2);
  }
}
