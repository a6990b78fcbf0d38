/*
 * Runs a recharge page. On start it fetches the rebate config, then the level info, and only after
 * both arrive does it build six price tiers, choose the rebate mode and check the first tier. The
 * check listeners keep price tiers and pay modes single-choice, and they refresh
 * selectedPriceItem. The ensure button either fills a PaymentInfo in cents and hands it to a
 * PaymentTask, whose messages come back through the Handler, or forwards the tier to a reused
 * RechargeFragment. A successful payment ends in onSuccess, which clears the tier selection and
 * reloads the balance.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.PayStatusPoller;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.view.PayActionItemView;
import com.lorretra.xysdk.view.PayPriceItemView;

import java.util.LinkedList;
import java.util.List;

/**
 * Recharge screen. The user picks one price tier, and the ensure button hands that tier and its
 * rebate to a RechargeFragment pushed through fragmentChangeListener, or pays it directly when a
 * pay mode is checked on this page.
 */
public class PayFragment extends BaseFragment implements PayActionItemView.OnActionCheckedListener, PayPriceItemView.OnPriceCheckedListener, PayStatusPoller.StatusListener {
	private View ensureButton;

	private TextView amountText;

	private LinearLayout payMsgLayout;
	private TextView payDescription;

	/**
	 * Filled once by initPayInfo; each payment then sets only its amount and custom info, and the
	 * other fields stay as initPayInfo left them.
	 */
	private PaymentInfo paymentInfo;
	/**
	 * Filled in tier order by initPayPrice, so a list index equals the position given to that view
	 * and passed back to onChecked.
	 */
	private List<PayPriceItemView> priceItems = new LinkedList<>();
	private List<PayActionItemView> actionItems = new LinkedList<>();
	/**
	 * The first checked tier, recomputed by checkItemSelected after every check change; while it
	 * is null the ensure button does nothing.
	 */
	private PayPriceItemView selectedPriceItem = null;

	// 0：节日阶梯返利；1：月充值特权
	private int rebateType = 1;
	private View rootView;
	/**
	 * Created on the first ensure click that has no direct pay mode, then reused and reconfigured
	 * through setCfg and updateData.
	 */
	private  RechargeFragment rebateFragment;

	/**
	 * Taken from the rebate response before initPayPrice runs, because it decides the tier prices
	 * and which tier is flagged.
	 */
	private boolean firstPaid = false;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3001:
					TipsHelper.showSideTipsById(getContext(), "xy_tips_network_error");
					break;
				case 3030:
					TipsHelper.showSideTipsById(getContext(),"xy_tips_coupons_disable_try_later");
					break;
				case 2029:
					String msgText = (String) msg.obj;
					// An empty or missing message text falls back to the network error tip.
					if (TextUtils.isEmpty(msgText))
						msgText = FormatUtils.getString(getContext(),"xy_tips_network_error");
					TipsHelper.showSideTips(getContext(), msgText);
					break;
				case 1989: {
					String wxPayInfo = (String) msg.obj;
					Intent i = IntentFactory.getH5ChargeWebIntent(getContext(), wxPayInfo, SdkConfig.orderId);
					startActivityForResult(i, 0x1);
				}
				break;
				case 2002: {
					Intent intent = IntentFactory.getPingPPIntent(getContext(), (String) msg.obj);
					startActivityForResult(intent, 1);
				}
				break;
				case -18:
					TipsHelper.showSideTipsById(getContext(),"xy_tips_unauthenticated_never_pay");
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is read. Missing extras or an empty pay_result shows
		// nothing, and any unknown value gets the same toast as fail.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getExtras() != null) {
				String payResult = data.getExtras().getString("pay_result");
				if (!TextUtils.isEmpty(payResult)) {
					switch (payResult) {
						case "success":
							onSuccess();
							break;
						case "fail":
							Toast.makeText(getContext(), "支付失败，请重新尝试", Toast.LENGTH_LONG).show();
							break;
						case "cancel":
							Toast.makeText(getContext(), "取消支付", Toast.LENGTH_LONG).show();
							break;
						case "invalid":
							Toast.makeText(getContext(), "未安装支付插件", Toast.LENGTH_LONG).show();
							break;
						default:
							Toast.makeText(getContext(), "支付失败，请重新尝试", Toast.LENGTH_LONG).show();
							break;
					}
				}
			}
		}
	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onActionChecked(int position) {
		// Unchecks every pay mode except the one at position, so at most one stays checked before
		// the tier selection is recomputed.
		for (int i = 0; i < actionItems.size(); i++) {
			if (i != position) {
				actionItems.get(i).setChecked(false);
			}
		}
		checkItemSelected();
	}

	@Override
	public void onChecked(int position) {
		// Unchecks every tier except the one at position, keeping the tiers single-choice so
		// checkItemSelected finds at most one.
		for (int i = 0; i < priceItems.size(); i++) {
			if (i != position) {
				priceItems.get(i).setChecked(false);
			}
		}
		checkItemSelected();
	}

	@Override
	protected int layoutId() {
		return ResourceUtils.getLayId(context, "sdk_fragment_user_pay");
	}

	@Override
	protected void getParameter(Bundle bundle) {

	}

	@Override
	protected void initView(View rootView) {
		this.rootView = rootView;
		TextView phoneNum = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_phone"));
		TextView unit = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb"));
		TextView unit2 = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_rmb"));
		payMsgLayout = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_pay_msg"));
		payDescription = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_description"));
		TextView payActionLabel = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_charge_rebate"));
		amountText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_amount"));
		ImageView ivInfo = rootView.findViewById(ResourceUtils.getWidgetId(context, "xyb_info"));

		// 充值返利tab
		LinearLayout llTab = rootView.findViewById(ResourceUtils.getWidgetId(context, "ll_tab"));
		TextView monthOfferTab = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_month"));
		TextView fanLiChongZhiTab = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_tab_xyb"));
		View splitLine = rootView.findViewById(ResourceUtils.getWidgetId(context, "split_line"));
		ensureButton = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_ensure"));
		TextView bill = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_bill"));
		// 支付方式：0 微信，1 支付宝，2 弹出支付宝/银联选择
		for (int i = 0; i < 3; i++) {
			// Views pay_action_1 to pay_action_3 map to positions 0 to 2 and pay modes 3, 1 and
			// -1; startPayTask passes this mode to doPay.
			PayActionItemView actionItem = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_action_" + (i + 1)));
			actionItem.setPosition(i);
			actionItem.setPayMode(i == 0 ? 3 : (i == 1 ? 1 : -1));
			actionItem.setListener(this);
			actionItems.add(actionItem);
		}
	}

	@Override
	protected void initData() {
		initPayInfo();

		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a pay mode checked on this page the tier is paid directly.
				for (PayActionItemView actionItem : actionItems) {
					// The tier test sits inside the loop, so without a tier no checked pay mode
					// starts a payment, and the branch below needs a tier as well.
					if (selectedPriceItem != null && actionItem.isChecked()) {
						startPayTask(selectedPriceItem, actionItem);
						return;
					}
				}
				// Otherwise nothing happens until a tier is selected and a listener is attached.
				if(fragmentChangeListener != null && selectedPriceItem != null) {
					// isFirst reaches only the reuse path through setCfg; a new instance is
					// configured by newInstance alone.
					boolean isFirst = AppState.rebateStatus == 0;
					// The price is in yuan and is cut to int for RechargeFragment, while
					// getRealRebate compares it in cents with the festival stages.
					float rebate = getRealRebate(selectedPriceItem.getPrice());
					if (rebateFragment == null){
						rebateFragment = RechargeFragment.newInstance(AppState.currentLevel, rebateType, (int) selectedPriceItem.getPrice(), rebate);
						rebateFragment.setIndex(getIndex() + 1);
						rebateFragment.setFragmentChangeListener(fragmentChangeListener);
					}else {
						rebateFragment.setCfg(AppState.currentLevel, rebateType, (int) selectedPriceItem.getPrice(), rebate, isFirst);
						rebateFragment.updateData();
					}
					fragmentChangeListener.onFragmentShow(rebateFragment);
				}
			}
		});

		// 先获取充值返利配置，再获取等级信息，之后初始化充值档位
		ApiClient.getRechargeRebate(new ResultCallback<RebateResultBean>() {

			@Override
			public void onSuccess(RebateResultBean rebateResultBean) {
				// Stored before getLevelInfo is requested, so initPayPrice later builds the tiers
				// from it.
				firstPaid = rebateResultBean.isUserFirstPaid();
				SdkConfig.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ApiClient.getLevelInfo(new ResultCallback<LevelResultBean>() {

							@Override
							public void onSuccess(final LevelResultBean levelResultBean) {
								SdkConfig.activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										int percentage = (int) getRebateRate();
										String rechargeHint = "您当前等级是VIP" + AppState.currentLevel + "，可享受+" + percentage + "%充值返利";
										amountText.setText(getAmount());
										// 节日返利有效时默认使用节日返利
										if (!AppState.isFestivalRebateInvalid()){
											rebateType = 0;
										}
										// rebateType is settled first so updateRebate shows the
										// right mode, and initPayPrice must fill priceItems before
										// updateRebate and the get(0) call read it.
										initPayPrice();
										updateTipsUI();
										updateRebate();
										priceItems.get(0).setChecked(true);
									}
								});
							}

							@Override
							public void onFailure(int code, String msg) {
								TipsHelper.showSideTipsById(context, "xy_tips_network_error");
							}
						});
					}
				});
			}

			@Override
			public void onFailure(int code, String msg) {
				TipsHelper.showSideTipsById(context, "xy_tips_network_error");
			}
		});
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected String logTag() {
		return PayFragment.class.getSimpleName();
	}

	@Override
	public void onSuccess() {
		// Posts its work to the UI thread so it can be called from any thread; it is also reached
		// from onActivityResult on success.
		SdkConfig.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), "充值成功", Toast.LENGTH_LONG).show();
				// Unchecks all tiers, then refetches the account and updates amountText on the UI
				// thread; a failed fetch leaves the old amount shown.
				for (PayPriceItemView item : priceItems) {
					item.setChecked(false);
				}
				clearPayMsg();
				ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
					@Override
					public void onSuccess(AccountResultBean accountInfo) {
						SdkConfig.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								amountText.setText(getAmount());
							}
						});
					}

					@Override
					public void onFailure(int code, String msg) {
						
					}
				});
			}
		});
	}

	@Override
	public void updateData() {

	}

	private void clearPayMsg() {
		payMsgLayout.setVisibility(View.GONE);
		payDescription.setVisibility(View.GONE);
	}

	private String getAmount() {
		// AppState.amount is in cents, and zero or a negative value shows as 0; for example, 12345
		// becomes 123.45 before FormatUtils formats it.
		int amount = AppState.amount;
		double result = 0.0;
		if (amount > 0)
			result = amount / 100.0;
		return FormatUtils.getUnsignedAmount(result);
	}

	private void initPayInfo() {
		paymentInfo = new PaymentInfo();
		paymentInfo.setProductName("逍遥币充值");
		paymentInfo.setTradeno("开发者自定义外部订单号");
		paymentInfo.setProductBody("逍遥币充值");
		paymentInfo.setBalance(0);
		paymentInfo.setRoleId("123456");
		paymentInfo.setServerId("123456789");
		paymentInfo.setServerName("逍遥专服");
		paymentInfo.setRoleLevel("10");
		paymentInfo.setRoleName("逍遥君");
		paymentInfo.setVipLevel("1");
	}

	/**
	 * Prices are in yuan. With firstPaid the tiers are 1, 20, 100, 500, 2000; without it they are
	 * 20, 100, 300, 500, 2000; the sixth is 5000 in both. Only the first tier carries the first-paid
	 * flag. Each call appends to priceItems.
	 */
	private void initPayPrice() {
		PayPriceItemView item1 = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_1"));
		item1.setPosition(0);
		item1.setListener(this);
		priceItems.add(item1);
		// Only this tier gets setFirstPaid, and startPayTask reads that flag to choose the
		// first-paid custom info.
		item1.setPrice(firstPaid ? 1 : 20);
		item1.setFirstPaid(firstPaid);

		PayPriceItemView item2 = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_2"));
		item2.setPosition(1);
		item2.setListener(this);
		priceItems.add(item2);
		item2.setPrice(!firstPaid ? 100 : 20);

		PayPriceItemView item3 = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_3"));
		item3.setPosition(2);
		item3.setListener(this);
		priceItems.add(item3);
		item3.setPrice(!firstPaid ? 300 : 100);

		PayPriceItemView item4 = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_4"));
		item4.setPosition(3);
		item4.setListener(this);
		priceItems.add(item4);
		item4.setPrice(500);

		PayPriceItemView item5 = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_5"));
		item5.setPosition(4);
		item5.setListener(this);
		priceItems.add(item5);
		item5.setPrice(2000);

		PayPriceItemView item6 = rootView.findViewById(ResourceUtils.getWidgetId(context, "pay_item_6"));
		item6.setPosition(5);
		item6.setListener(this);
		priceItems.add(item6);
		item6.setPrice(5000);
	}

	private void updateTipsUI() {
	}

	private void startPayTask(PayPriceItemView priceItem, PayActionItemView payItem) {
		// Set before the order is sent, so the bill is marked for reload whatever the payment
		// outcome.
		AppState.setReloadBill(true);
		// 充值点击统计
		StatisticsReporter.clickStatistics(getContext(), "charge", "14", "");
        PaymentTask paymentTask = new PaymentTask(handler);
		// updatePayInfo must run first because it sets the custom info from rebateType, which the
		// first-paid check below may then replace. For example, rebateType 1 with the flagged 1
		// yuan tier gives amount 100 and newuser_recharge_privilege.
		updatePayInfo((int) priceItem.getPrice());
		// 非节日返利且为首充档位时使用首充返利
		if (rebateType != 0 && priceItem.isFirstPaid())
			paymentInfo.setCustomInfo("newuser_recharge_privilege");
		paymentTask.doPay(payItem.getPayMode(), paymentInfo);
	}

	/**
	 * 判断当前选中的是哪个item
	 */
	public void checkItemSelected() {
		// Reset before the scan, so the field ends as null when no tier is checked; if several are
		// checked, the lowest position wins.
		selectedPriceItem = null;
		for (int i = 0; i < priceItems.size(); i++) {
			if (priceItems.get(i).isChecked()) {
				selectedPriceItem = priceItems.get(i);
				break;
			}
		}
	}

	/**
	 * 根据选择的充值金额计算实际返利
	 */
	private float getRealRebate(float price){
		// Stage bounds are compared with price*100, so stages hold cents. For example, price 500
		// gives 50000, and a stage with min 10000 and max 100000 returns its own ratio at once.
		// When no stage holds the price, the loop has seen every stage, so result is the highest
		// ratio and largestMaxMoney the highest upper bound.
		float result = 0;
		if (rebateType == 0) {	// 节日阶梯返利
			int largestMaxMoney = 0;
			List<RebateResultBean.Stage> stages = AppState.festivalRebateStages;
			for (RebateResultBean.Stage it : stages) {
				// 记录最大档次上限
				largestMaxMoney = Math.max(largestMaxMoney, it.getMaxmoney());
				// 寻找最大折扣值
				result = Math.max(result, it.getRebateratio());
				// 充值金额落在当前档次内则直接取该档次折扣
				if (price * 100 >= it.getMinmoney() && price * 100 < it.getMaxmoney()) {
					return it.getRebateratio();
				}
			}
			// 充值金额不低于最大档次上限则取最大折扣，否则取等级折扣
			if (price * 100 >= largestMaxMoney) {
				return result;
			}
			// A price below the largest upper bound that falls in no stage, such as one under the
			// lowest minimum, gets the level rate instead.
			result = getRebateRate();
		}else{
			result = getRebateRate();
		}
		return result;
	}

	/**
	 * 根据返利类型返回订单的自定义信息
	 */
	private String getRequestedRebateType() {
		// rebateType 1 gives month_recharge_privilege, and any other value, festival mode 0
		// included, gives recharge_rebate.
		return (rebateType == 1) ? "month_recharge_privilege" : "recharge_rebate";
	}

	private void updatePayInfo(int price) {
		paymentInfo.setCustomInfo(getRequestedRebateType());
		// Converts yuan to cents; for example, 20 becomes 2000.
		paymentInfo.setAmount(price * 100);
	}

	/**
	 * 返利折扣值获取
	 */
	public float getRebateRate() {
		// Returns the shared ratio only when rebateStatus is 0 and the ratio is not negative, and
		// 0 in every other case; for example, status 0 with ratio 5 returns 5.0.
		if (AppState.rebateStatus == 0) {
			int sharedRate = AppState.rebateRatio;
			if (sharedRate >= 0) return sharedRate;
		}
		return 0;
	}

	/**
	 * 更新各充值档位的返利显示
	 */
	private void updateRebate() {
		// Every tier gets the same level rate and the current mode; festival stage ratios are not
		// applied here.
		for (PayPriceItemView payItem : priceItems) {
			payItem.setRebateMode(rebateType);
			payItem.setRebate(getRebateRate());
		}
	}

	public interface ActionClickListener {
		void actionClick(int payType, int priceInItem);
	}
}
