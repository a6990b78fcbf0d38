/*
 * Shows one coupon's details. The rate or amounts, the name and the end date come from the list
 * screen's intent extras, and the games the coupon applies to are fetched through ApiClient with
 * the ticket id. The handler's reply case builds limitText and appsText, then posts message 1 to
 * fill every view. The failure case posts message 2, which puts the retry text in the apps line.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsDetailDialog extends Activity{
	private String category;
	private int reduceAmount;
	private int overAmount;
	private String rate;
	private String name;
	private String validity;
	private DecimalFormat priceFormat;
	private String parent;
	private String limitText;
	private String appsText;
	private TextView titleView;
	private TextView rateView;
	private TextView validityView;
	private TextView appsView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_coupons_detail_dialog"));
		Intent intent = getIntent();
		String ticketId = intent.getStringExtra("ticketId");
		category = intent.getStringExtra("category");
		name = intent.getStringExtra("name");
		rate = intent.getStringExtra("rate");
		// The list screen writes these extras from optInt and optLong values, so they are digit
		// strings. enddate is in seconds and is multiplied by 1000 for Date.
		reduceAmount = Integer.parseInt(intent.getStringExtra("reduceamount"));
		overAmount = Integer.parseInt(intent.getStringExtra("overamount"));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		validity = simpleDateFormat.format(new Date(Long.parseLong(intent.getStringExtra("enddate"))*1000));
		priceFormat = new DecimalFormat("######0.00");
		parent = intent.getStringExtra("parent");
		StatisticsReporter.detailStatistics(this, "coupondetail", parent);
		init();
		// Views are bound first because the reply handler writes to them.
		ApiClient.getCouponsDetail(handler, ticketId);
	}
	
	private void init() {
		titleView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_detail_titile"));
		rateView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_detail_rate"));
		validityView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_validity"));
		appsView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_apps"));
	}
	
	/**
	 * Builds limitText and appsText from limittype. An unknown limittype leaves both empty, and an
	 * unreadable reply or a missing or empty apps list is replaced by the retry text.
	 */
	private void readJsonToCouponsDetail(String str) {
		try {
			JSONObject json = new JSONObject(str);
			limitText = "";
			appsText = "";
			if (json.optString("limittype").equals("whitelist")) {
				limitText = "本折扣券适用于";
				JSONArray apps = json.getJSONArray("apps");
				// Each name but the last gets the comma separator and the last gets the closing
				// phrase, so apps A, B and C give three quoted names with the phrase after C.
				for (int i = 0; i < apps.length(); i++) {
					JSONObject game = (JSONObject)apps.opt(i);
					if (i==apps.length()-1) {
						appsText = appsText + "“"+game.optString("name")+"“云帆官方游戏";
					} else {
						appsText = appsText + "”"+game.optString("name")+"“，";
					}
				}
				if (apps.length()==0) {
					limitText = "未获取到数据，请稍后再试";
					appsText = "";
				}
			} else if (json.optString("limittype").equals("blacklist")) {
				limitText = "本折扣券适用于除";
				JSONArray apps = json.getJSONArray("apps");
				for (int i = 0; i < apps.length(); i++) {
					JSONObject game = (JSONObject)apps.opt(i);
					if (i==apps.length()-1) {
						appsText = appsText + "”"+game.optString("name")+"“以外的云帆官方游戏";
					} else {
						appsText = appsText + "”"+game.optString("name")+"“，";
					}
				}
				if (apps.length()==0) {
					limitText = "未获取到数据，请稍后再试";
					appsText = "";
				}
			} else if (json.optString("limittype").equals("full")) {
				limitText = "本折扣券适用于所有云帆官方游戏";
				appsText = "";
			}
		} catch (JSONException e) {
			limitText = "未获取到数据，请稍后再试";
			appsText = "";
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted only after readJsonToCouponsDetail has set limitText and appsText, which this
			// case joins into the apps line.
			case 1:
				handler.sendEmptyMessage(4);
				if (category.equals("discount")) {
					// The first two digits of rate give "85" as "8.5" followed by 折; a single digit
					// is read as 0.N, so "5" becomes "0.5".
					if (rate.length() == 1) rate = "0" + rate;
					rateView.setText(rate.substring(0, 1)+"."+rate.substring(1, 2)+"折");
				} else if (category.equals("coupon")) {
					// Amounts are cents: overAmount 10000 and reduceAmount 1500 show 100.00 and
					// 15.00.
					rateView.setText("满"+priceFormat.format(overAmount/100.0)+"减"+priceFormat.format(reduceAmount/100.0));
				}
				titleView.setText(name);
				validityView.setText("有效期至"+ validity);
				appsView.setText(limitText + appsText);
				break;
			case 2023:	// coupon detail response
				String resString = (String)msg.obj;
				readJsonToCouponsDetail(resString);
				handler.sendEmptyMessage(1);
				break;
			case 3026:	// coupon detail request failed
				handler.sendEmptyMessage(2);
				break;
			case 2:
				handler.sendEmptyMessage(4);
				// Only the apps line is filled here; the title, rate and validity views keep
				// whatever the layout gave them.
				appsView.setText("未获取到数据，请稍后再试");
				break;
			default:
				break;
			}
		}
		
	};
}
