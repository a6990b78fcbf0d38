/*
 * Shows a result summary after a payment or a recharge, in a portrait or landscape layout, and
 * closes from either of two close areas or the back key. onCreate binds the views in init, queues
 * a first redraw as message 1, and asks ApiClient for rebate, account and, in some cases, coupon
 * data. Each reply arrives on handler: rebate and coupon replies update AppState or ticketCount
 * and queue another redraw, while the account reply shows a toast. A redraw recomputes the texts
 * from SdkConfig.paymentInfo, RechargeCache, AppState and ticketCount. onDestroy notifies
 * SdkConfig.payListener for purchases and clears the AppState rebate fields.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.RechargeCache;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends Activity{
	private int orientation;
	private TextView paySuccessText,rebateMoneyText,purseText,expiryDateText,userNameText,productNameText,productMoneyText,rechargeRebateText,xybRuleText,rechargeProductText,couponsCountText;
	private LinearLayout splitLine3,splitLine2,splitLine0,registerOutLayout,userNameLayout,productNameLayout,rechargeProductLayout,purseLayout,rechargeLayout,closeLayout, couponsNotifyLayout;
	
	/**
	 * Read from the SuccessMode extra; "RechargeActivity" selects the recharge summary and any
	 * other value the purchase summary, and onDestroy calls the pay listener only when this is
	 * non-null and not RechargeActivity.
	 */
	private String successMode;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String jsonStr;
			JSONObject jsonObj;
			switch(msg.what){
				case 1:
					//刷新支付成功界面
					if(successMode != null && "RechargeActivity".equals(successMode)){
						paySuccessText.setText("充值成功");
						userNameLayout.setVisibility(View.GONE);
						purseLayout.setVisibility(View.VISIBLE);
						productNameLayout.setVisibility(View.GONE);
						rechargeProductLayout.setVisibility(View.VISIBLE);
						double count = SdkConfig.paymentInfo.getAmount()/100.0;
						rechargeProductText.setText(decimalFormat.format(count) +"个逐酷币");
						splitLine3.setVisibility(View.VISIBLE);
						splitLine0.setVisibility(View.GONE);
						productMoneyText.setText("￥"+count);
						purseText.setText(decimalFormat.format(count) +"个逐酷币");
					}else{
						userNameText.setText(SdkConfig.paymentInfo.getRoleName());
						productNameText.setText(SdkConfig.paymentInfo.getProductName());
						// Discounted price: a rate of 0 means a fixed cut, so 1000 - 200 gives ￥
						// 8.0; otherwise it is a percentage, so 1000 * (80 / 100.0) / 100.0 also
						// gives ￥ 8.0.
						if(RechargeCache.discountEnabled){
							if(RechargeCache.discountRate == 0){
								productMoneyText.setText("￥ "+(SdkConfig.paymentInfo.getAmount()-RechargeCache.discountAmount)/100.0);
							}else{
								productMoneyText.setText("￥ "+SdkConfig.paymentInfo.getAmount()*(RechargeCache.discountRate/100.0)/100.0);
							}
						}else{
							productMoneyText.setText("￥"+SdkConfig.paymentInfo.getAmount()/100.0);
						}
					}
					// A rebate of zero or less, including the -1 that onDestroy leaves, hides the
					// rebate row; the wallet then shows the plain amount in both known modes and
					// 0.00 for any other mode.
					if(AppState.rebateAmount <= 0){
						splitLine2.setVisibility(View.GONE);
						rechargeLayout.setVisibility(View.GONE);
						double count = 0;
						if("RechargeActivity".equals(successMode)){
							count = SdkConfig.paymentInfo.getAmount()/100.0;
						}else if("PayActivity".equals(successMode)){
							count = SdkConfig.paymentInfo.getAmount()/100.0;
						}
						purseText.setText(decimalFormat.format(count) +"个逐酷币");
					}else{
						rechargeLayout.setVisibility(View.VISIBLE);
						splitLine2.setVisibility(View.VISIBLE);
						double count = AppState.rebateAmount/100.0;
						rebateMoneyText.setText(decimalFormat.format(count)+"个逐酷币");
						if(!TextUtils.isEmpty(AppState.rebateExpiry)){
							expiryDateText.setVisibility(View.VISIBLE);
							expiryDateText.setText("(有效期至"+AppState.rebateExpiry+")");
						}else{
							expiryDateText.setVisibility(View.GONE);
						}
						//根据网络接口看返利类型
						if("pay_rebate".equals(AppState.rebateType)){
							rechargeRebateText.setText("支付返利");
							xybRuleText.setVisibility(View.VISIBLE);
						}else{
							rechargeRebateText.setText("充值返利");
							double count1 = (SdkConfig.paymentInfo.getAmount()+AppState.rebateAmount)/100.0;
							purseText.setText(decimalFormat.format(count1)+"个逐酷币");
						}
					}

					// Only a positive count shows the notice, and no later redraw hides it again.
					if (ticketCount>0){
						couponsNotifyLayout.setVisibility(View.VISIBLE);
						couponsCountText.setText(ticketCount+"");
					}
					break;
				case 2004:
					//账户信息结果
					try {
						// A malformed account reply is dropped without any message and, unlike the
						// other replies, queues no redraw.
						jsonStr = (String)msg.obj;
						jsonObj = new JSONObject(jsonStr);
						// Snapshots taken before the update let the toast report the change; for
						// example, 500 coins before and 700 after gives 200.
						final int coinsBefore = AppState.amount;
						final int couponsBefore = AppState.couponCount;
						AppState.handleAccountInfoResult(jsonObj);
						ToastUtils.XYToast(PaySuccessActivity.this, "支付成功", AppState.amount - coinsBefore, AppState.couponCount - couponsBefore, ticketCount);
					} catch (JSONException e) {

					}
					break;
				case 2011:
					//返利结果
					try {
						jsonStr = (String)msg.obj;
						jsonObj = new JSONObject(jsonStr);
						AppState.handleRebateResult(jsonObj);
					} catch (JSONException e) {

					}
					// The redraw is queued even when parsing fails, so the page still refreshes
					// from whatever AppState holds.
					handler.sendEmptyMessage(1);
					break;
				case 2028:
					//获取优惠券数量
					try{
						jsonStr = (String)msg.obj;
						jsonObj = new JSONObject(jsonStr);
						// optInt yields 0 when count is missing, which keeps the coupon notice
						// hidden.
						ticketCount = jsonObj.optInt("count");

					} catch (JSONException e) {

					}
					handler.sendEmptyMessage(1);
					break;
				case 3012:
					// This case parses nothing and only queues a redraw.
					handler.sendEmptyMessage(1);
					break;
			}
		}
	};
	private DecimalFormat decimalFormat;
	/**
	 * Stays -1 until a count arrives from the intent extra or the coupon reply.
	 */
	private int ticketCount = -1;

	public void init(){
		// Must exist before the first message-1 redraw runs; the pattern always prints two
		// decimals and at least one integer digit, so 0.5 becomes 0.50.
		decimalFormat = new DecimalFormat("######0.00");
		paySuccessText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_pay_success"));
		rebateMoneyText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_rebate_money"));
		purseText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_userpurse"));
		expiryDateText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_expiry_date"));
		userNameText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_name"));
		productNameText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_product_name"));
		productMoneyText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_product_money"));
		rechargeRebateText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_rebate"));
		xybRuleText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_xyb_rule"));
		rechargeProductText = (TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_product_name"));
		
		splitLine3 = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_split_line3"));
		splitLine2 = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_split_line2"));
		splitLine0 = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_split_line0"));
		rechargeLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_layout"));
		purseLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_userpurse_layout"));
		registerOutLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_register_out"));
		
		userNameLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_user_name_layout"));
		productNameLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_product_name_layout"));
		rechargeProductLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_recharge_product_layout"));
		closeLayout = (LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_paysuccess_close"));
		couponsNotifyLayout = ((LinearLayout)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_notify")));
		couponsCountText = ((TextView)this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_count")));


		registerOutLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		closeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		successMode = intent.getStringExtra("SuccessMode");
		orientation = getResources().getConfiguration().orientation;
		
		// Portrait has its own layout, while landscape and undefined share the landscape one; init
		// follows because its view lookups need the content view.
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
				setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_pay_success_dialog_portrait"));
		}else if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED){
				setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_pay_success_dialog_landscape"));
		}
		init();
		handler.sendEmptyMessage(1);
		// Coupon count: XYPAY reads it from the ticketCount extra (0 if absent) and redraws; a
		// recharge without XYPAY fetches nothing and leaves -1; every other case asks ApiClient.
		if("XYPAY".equals(intent.getStringExtra("paytype")) || "RechargeActivity".equals(successMode)){
			if("XYPAY".equals(intent.getStringExtra("paytype"))){
				ticketCount = intent.getIntExtra("ticketCount",0);
				handler.sendEmptyMessage(1);
			}
			
		}else{
			ApiClient.getCouponsForPay(handler);
		}
		
		// Replies to these requests come back as messages on handler and are parsed by the cases
		// above.
		ApiClient.getRebateResult(handler);
		ApiClient.getAccountInfo(handler);
		AppState.payResultShown = true;
		AppState.rebateResultShown = true;
		AppState.accountResultShown = true;
		AppState.couponResultShown = true;
	}
	
	@Override
	protected void onDestroy() {
		// The callback fires only for purchases; recharges and a missing mode skip it.
		if(successMode != null && !"RechargeActivity".equals(successMode)){
			SdkConfig.payListener.onPayFinished(202);
		}
		// The rebate is consumed when the page closes, so every redraw of this page keeps it and
		// the next page's first draw takes the no-rebate branch.
		AppState.rebateAmount = -1;
		AppState.rebateType = null;
		AppState.rebateExpiry = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the page; auto-repeat events, with a repeat count above 0,
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (event.getRepeatCount() == 0){
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode,event);
	}
}
