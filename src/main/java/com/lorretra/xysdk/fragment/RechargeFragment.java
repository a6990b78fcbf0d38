/*
 * Lets the user pay for a recharge. It shows the amount and the amount after rebate, takes a
 * payment mode from a grid, asks for confirmation and hands paymentInfo to PaymentTask.
 * PaymentTask's replies arrive as Handler messages keyed by code. Some codes open an activity with
 * request code 1, whose outcome returns in onActivityResult, and 2000 and 2001 open
 * QrCodePayFragment with this fragment as its listener. Either path ends in onSuccess on success,
 * which hides this screen and shows a PayResultFragment. privilegeMode and rechargeAmount feed the
 * displayed values and paymentInfo, which updatePayInfo keeps in step.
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
import com.lorretra.xysdk.callback.PaymentResultListener;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.adapter.PayModeAdapter;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.ui.view.LoadingView;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.unionpay.UPPayAssistEx;

/**
 * 充值界面
 */
public class RechargeFragment extends BaseFragment implements PaymentResultListener {

  private LoadingView loadingView;
  private MyGridView paymentModeGrid;
  private TextView payButton;
  // 标题
  private TextView backButton;
  private TextView titleView;
  // 数据
  private TextView inputValueView;
  private TextView outputValueView;

  /**
   * 充值模式 0 普通充值模式， 1 包月特权模式
   */
  private int privilegeMode = 0;
  /**
   * 充值金额
   */
  private int rechargeAmount = 0;
  /**
   * 返利比例（百分比）
   */
  private float rebate = 0;

  // 适配器
  private PayModeAdapter paymentAdapter;
  /**
   * Order data sent to PaymentTask; initPayInfo creates it, and updatePayInfo writes the amount
   * and the rebate type into it.
   */
  private PaymentInfo paymentInfo;

  private CommonEnsureDialog ensureDialog;
  /**
   * Built on the first success and reused for later ones.
   */
  private PayResultFragment payResultFragment;

  /**
   * 充值返利类型
   *
   * @return 月付特权，充值返利类型
   */
  private String getRequestedRebateType() {
    // Any mode other than 1 counts as a normal recharge; for example, mode 0 gives
    // recharge_rebate.
    return privilegeMode == 1 ? "month_recharge_privilege" : "recharge_rebate";
  }
  private String getCategory() {
    return privilegeMode ==1 ? "monthrecharge":"recharge";
  }

  /**
   * 消息处理器
   */
  @SuppressLint("HandlerLeak")
  private final Handler messageHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Each reply first hides the loading view that was shown before doPay, whatever its code,
      // including codes with no case below.
      loadingView.dismiss();
      switch (msg.what) {
        case 1989: {
          // 网页支付
          Intent intent = IntentFactory
              .getH5ChargeWebIntent(context, (String) msg.obj, SdkConfig.orderId);
          // Request code 1 is the only one onActivityResult handles, so the result of this
          // activity, and of the one in case 2002, is read there.
          startActivityForResult(intent, 1);
          break;
        }
        case 2000:
        case 2001: {
          // 2000 支付宝二维码支付
          // 2001 微信二维码支付
          String payCode = (String) msg.obj;
          QrCodePayFragment qrCodePayFragment = QrCodePayFragment
              .newInstance(getActivity(), msg.what, payCode, SdkConfig.orderId);
          qrCodePayFragment.setListener(RechargeFragment.this);
          break;
        }
        case 2002: {
          // ping++ 支付
          Intent intent = IntentFactory
              .getPingPPIntent(context, (String) msg.obj);
          startActivityForResult(intent, 1);
          break;
        }
        case -18: {
          // 如果用户配置未认证不允许支付
          TipsHelper.showSideTipsById(context, "xy_tips_unauthenticated_never_pay");
          break;
        }
        case 3030: {
          // 优惠券无法使用
          TipsHelper.showSideTipsById(context, "xy_tips_coupons_disable_try_later");
          break;
        }
        case 2029: {
          // 支付失败
          String message = (String) msg.obj;
          // An empty or missing reply text falls back to the generic network error message.
          if (TextUtils.isEmpty(message)) {
            message = FormatUtils.getString(context, "xy_tips_network_error");
          }
          TipsHelper.showSideTips(context, message);
          break;
        }
        case 3001: {
          // 网络错误
          TipsHelper.showSideTipsById(context, "xy_tips_network_error");
          break;
        }
        case 3: {
          // Code 3 hides this screen the same way the back button does.
          backButton.performClick();
          break;
        }
      }
    }
  };

  @Override
  protected void initView(View rootView) {
    backButton =(TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
    titleView = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
    outputValueView = (TextView) rootView
        .findViewById(ResourceUtils.getWidgetId(context, "tv_output_value"));
    inputValueView = (TextView) rootView
        .findViewById(ResourceUtils.getWidgetId(context, "tv_input_value"));
    paymentModeGrid = (MyGridView) rootView
        .findViewById(ResourceUtils.getWidgetId(context, "gv_payment_mode"));
    payButton = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_pay"));
    loadingView = (LoadingView) rootView
        .findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
  }

  @Override
  protected int layoutId() {
    return ResourceUtils.getLayId(context, "xy_fragment_order");
  }

  /**
   * Fills the fixed product, trade, role and server fields and a zero balance; the amount and
   * custom info are left to updatePayInfo.
   */
  private void initPayInfo() {
    paymentInfo = new PaymentInfo();
    // 商品名称
    paymentInfo.setProductName("逍遥币充值");
    // 第三方订单号
    paymentInfo.setTradeno("开发者自定义外部订单号");
    // 商品描述
    paymentInfo.setProductBody("逍遥币充值");
    // 余额
    paymentInfo.setBalance(0);
    // 角色信息
    // 游戏角色ID
    paymentInfo.setRoleId("123456");
    // 游戏服务器ID
    paymentInfo.setServerId("123456789");
    // 游戏服务器名称
    paymentInfo.setServerName("逍遥专服");
    // 游戏等级
    paymentInfo.setRoleLevel("10");
    // 角色名称
    paymentInfo.setRoleName("逍遥君");
    // Vip等级
    paymentInfo.setVipLevel("1");
  }

  public static RechargeFragment newInstance(String userLevel, int privilegeMode,
      int rechargeAmount, float rebate) {
    Bundle args = new Bundle();
    args.putString("user_level", userLevel);
    args.putInt("privilege_mode", privilegeMode);
    args.putInt("recharge_amount", rechargeAmount);
    args.putFloat("rebate", rebate);
    RechargeFragment fragment = new RechargeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void getParameter(Bundle args) {
    args.getString("user_level");
    // Bundle getters return 0 for missing keys, so absent arguments mean normal mode, a zero
    // amount and a zero rebate.
    privilegeMode = args.getInt("privilege_mode");
    rechargeAmount = args.getInt("recharge_amount");
    rebate = args.getFloat("rebate");
  }

  private void onShowEnsureDialog() {
    if (null == ensureDialog) {
      ensureDialog = new CommonEnsureDialog(getContext());
    }
    // The confirm button is bound again on each showing; returning while the dialog is up avoids a
    // double show.
    if (!ensureDialog.isShowing()) {
      ensureDialog.show();
      ensureDialog.getContentView().setText("是否确认支付？");
      ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Marks that the bill should be reloaded; QrCodePayFragment sets this flag back to false
          // if the user cancels there.
          AppState.setReloadBill(true);
          ensureDialog.dismiss();
          loadingView.showLoading();
          StatisticsReporter.clickStatistics(getContext(), "charge", "14", "");
          // The pay button is enabled only after a grid item is chosen, so a selected mode exists
          // when this runs.
          new PaymentTask(messageHandler)
              .doPay(paymentAdapter.getSelectPayMode(), paymentInfo);
        }
      });
    }
  }

  private void onShowPayResultFragment() {
    // Without a listener there is nowhere to show the result, so nothing happens.
    if (null == fragmentChangeListener) {
      return;
    }
    if (null == payResultFragment) {
      // With rechargeAmount 100, the result screen gets cost getUnsignedAmount(100) and the
      // label/text pairs: product paired with that amount plus the count suffix, and to-account
      // paired with the current output view text plus the same suffix.
      String xybCount = FormatUtils.getUnsignedAmount(rechargeAmount);
      payResultFragment = PayResultFragment
          .newInstance(0, xybCount, FormatUtils
              .getString(context, "xy_recharge_product"), FormatUtils.getString(
              context, "xy_to_the_account"), xybCount + FormatUtils
              .getString(context, "xy_xyb_count"), outputValueView.getText().toString() + FormatUtils
              .getString(context, "xy_xyb_count"));
      // The result screen takes this fragment's index and change listener, so its back button
      // hides it through the same listener.
      payResultFragment.setIndex(getIndex());
      payResultFragment.setFragmentChangeListener(fragmentChangeListener);
    }
    fragmentChangeListener.onFragmentShow(payResultFragment);
  }

  @SuppressLint("SetTextI18n")
  @Override
  protected void initData() {
    initPayInfo();

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != fragmentChangeListener) {
          fragmentChangeListener.onFragmentHide(RechargeFragment.this);
        }
      }
    });
    titleView.setText(FormatUtils.getString(getContext(), "xy_title_recharge"));
    // Disabled until a payment mode is picked in the grid below.
    payButton.setEnabled(false);
    paymentAdapter = new PayModeAdapter(false, context);
    paymentModeGrid.setAdapter(paymentAdapter);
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
    updateData();
  }

  @Override
  protected void loadData() {
  }

  @Override
  protected String logTag() {
    return RechargeFragment.class.getName();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results without extras are ignored, as are request codes other than 1 and result codes other
    // than RESULT_OK.
    if (data == null || data.getExtras() == null) {
      return;
    }
    if (requestCode != 1) {
      return;
    }
    if (resultCode == Activity.RESULT_OK) {
      /*
       * 支付控件返回字符串:success、fail、cancel、invalid 分别代表支付成功，支付失败，支付取消，未安装支付插件
       */
      String str = data.getExtras().getString("pay_result");
      if (TextUtils.isEmpty(str)) {
        return;
      }
      if (str.equals("success")) {
        onSuccess();
      } else if (str.equals("fail")) {
        TipsHelper.showSideTips(context, "支付失败，请重新尝试");
      } else if (str.equals("cancel")) {
        TipsHelper.showSideTips(context, "取消支付");
      } else if (str.equals("invalid")) {
        TipsHelper.showSideTips(context, "未安装支付插件");
        // Only pay mode 5 also starts installing the plugin through UPPayAssistEx.
        if (5 == paymentAdapter.getSelectPayMode()) {
          UPPayAssistEx.installUPPayPlugin(context);
        }
      }else {
        // Any other non-empty value is reported as a failure.
        TipsHelper.showSideTips(context, "支付失败，请重新尝试");
      }

    }
  }

  @Override
  public void onSuccess() {
    // Hides this screen first, then shows the result; this runs for QR payments via the dialog and
    // for activity payments via onActivityResult.
    backButton.performClick();
    onShowPayResultFragment();
  }

  @Override
  public void onFailure() {
  }

  public void setCfg(String userLevel, int privilegeMode, int rechargeAmount,
      float rebate, boolean enable) {
    // Only the fields change; updateData must be called afterwards to refresh the views and
    // paymentInfo.
    this.privilegeMode = privilegeMode;
    this.rechargeAmount = rechargeAmount;
    this.rebate = rebate;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void updateData() {
    inputValueView.setText(FormatUtils.getString(context, "xy_prefix_rmb_symbol") + rechargeAmount);
    // rebate is a float, so rebate / 100 is not integer division; for example, amount 100 and
    // rebate 10 give 100 * 1.1, about 110, before formatting.
    outputValueView.setText(FormatUtils.getUnsignedAmount(rechargeAmount * (1 + rebate / 100)));
    loadingView.dismiss();
    // Keeps paymentInfo in step with the shown values; it needs initPayInfo to have run, which
    // initData does before its own updateData call.
    updatePayInfo();
  }

  private void updatePayInfo() {
    paymentInfo.setCustomInfo(getRequestedRebateType());
    // The amount is sent multiplied by 100; for example, 100 becomes 10000.
    paymentInfo.setAmount(rechargeAmount * 100);
  }
}
