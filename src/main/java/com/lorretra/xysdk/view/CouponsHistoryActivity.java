/*
 * Shows a paged grid of the user's past coupons, fetched through ApiClient with the history type
 * and drawn by the inner adapter as used or expired cards. Results come back on the shared Handler
 * as message codes: the success code parses one JSON page into the coupons list and then posts 1,
 * which attaches or refreshes the grid and decides whether more pages can follow. The failure
 * codes switch to the no-records or no-network view, and code 5 stops both loading animations.
 * Each request sends couponCount as its offset, and the parse of the previous page is what
 * advances it. The layout and the card size depend on the orientation read once in onCreate.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsHistoryActivity extends Activity {
	/**
	 * Formats amounts held in cents as yuan with exactly two decimals, so 1500 cents, divided by
	 * 100, prints as 15.00.
	 */
	private DecimalFormat priceFormat; 
	private DisplayMetrics displayMetrics;
	private CouponsAdapter adapter;
	
	/**
	 * One map per parsed coupon, with string values under keys such as category, rate, overamount,
	 * usedid and enddate; the adapter reads it by position, and its size becomes the paging
	 * offset.
	 */
	private List<Map<String, String>> coupons = new ArrayList<Map<String, String>>();
	
	private GridView couponsList;//优惠券列表
	
	private LinearLayout backButton;//返回按钮
	private LinearLayout noNetworkLayout;//没有网络显示的LinearLayout
	private LinearLayout moreLayout;//查看更多布局
	private TextView moreText;//查看更多text
	private LinearLayout noRecordsLayout;//没有消费记录显示的LinearLayout
	private LinearLayout loadingMoreLayout; //加载更多spinner
	private LinearLayout loadingLayout, bottomLoadingLayout;//加载框
	private ImageView loadingImage, bottomLoadingImage;//加载图片
	private Animation loadingAnimation;//加载动画
	private int orientation;
	private LinearLayout couponsLayout;//我的优惠券button
	
	/**
	 * Set to coupons.size() after each parse and sent as the offset in every ApiClient.getCoupons
	 * call.
	 */
	private int couponCount = 0; //当前已加载的优惠券总数！
	private int fullPageSize = 0; //服务端count：整页的优惠券数
	/**
	 * Number of tickets in the most recent page, compared with fullPageSize to tell whether that
	 * page was the last.
	 */
	private int pageTicketCount = 0;
	private int itemWidth, itemHeight;
	/**
	 * Taken from the "parent" extra; it prefixes every statistics key and is passed on to
	 * CouponsActivity.
	 */
	private String parentId;//父页面名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which runs further down;
		// the fullscreen flag then hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		orientation = getResources().getConfiguration().orientation;
		displayMetrics = new DisplayMetrics();
		priceFormat = new DecimalFormat("######0.00");  
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		parentId = this.getIntent().getStringExtra("parent");
		StatisticsReporter.detailStatistics(CouponsHistoryActivity.this,"couponhistory",parentId);
		/*
		 * 根据横屏、竖屏，调整优惠券的长度和宽度
		 * */
		if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			// A portrait card is about 89% of the screen width, so 1080 px gives 964. In landscape
			// it is half that fraction, so 1920 px gives 857.
			itemWidth = (int) (displayMetrics.widthPixels / 1.12);
		} else if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			itemWidth = (int) (displayMetrics.widthPixels / 2.24);
		}
		// Height keeps a 2.8 to 1 ratio, so a 964 px wide card is 344 px tall.
		itemHeight =  (int) (itemWidth / 2.8);
		/*
		 * 根据横屏、竖屏，加载不同的layout
		 * */
		int layId;
		// init looks up its views in this inflated layout, so it must run after setContentView.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			layId = ResourceUtils.getIdByName(this.getApplicationContext(), "layout", "xysdk_coupons_history_portrait");
			setContentView(layId);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layId = ResourceUtils.getIdByName(this.getApplicationContext(), "layout", "xysdk_coupons_history_landscape");
			setContentView(layId);
		}
		init();
	}
	
	/**
	 * 取消loading动画
	 */
	@Override
	protected void onDestroy() {
		// Asks the handler (code 5) to hide both spinners and clear their animations, but only if
		// the shared animation has started.
		if (loadingAnimation != null && loadingAnimation.hasStarted()) {
			handler.sendEmptyMessage(5);
		}
		super.onDestroy();
	}
	
	/**
	 * 监听后退健
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first key-down of a back press is handled here; repeats from a held key fall
	    // through to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
	       back();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * 请求已过期的优惠券
	 */
	@Override
	protected void onResume() {
		// Shows the center spinner (code 3) and then requests a page starting at couponCount. The
		// handler treats 2022 as success, 3025 as no records and 3001 as a network failure.
		handler.sendEmptyMessage(3);
		ApiClient.getCoupons(handler, couponCount, SdkConfig.couponsHistoryType);
		super.onResume();
	}
	/**
	 * 返回
	 */
	private void back() {
		// Records a click statistic under the parent-prefixed page key before the screen closes.
		StatisticsReporter.clickStatistics(CouponsHistoryActivity.this,parentId + "-couponhistory","98","");
		CouponsHistoryActivity.this.finish();
	}
	
	/**
	 * 组件初始化
	 */
	private void init() {
		// The adapter is created here but is attached to the grid only when the first non-empty
		// page arrives (code 1).
		adapter = new CouponsAdapter();
		
		// Each view id is resolved by name at run time through ResourceUtils, so these strings
		// must match the ids in both orientation layouts.
		moreText = (TextView) this.findViewById(ResourceUtils.getIdByName(this.getApplicationContext(), "id", "xysdk_more_text"));
		backButton = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(this.getApplicationContext(), "id", "xysdk_back_btn"));
		noNetworkLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_no_network"));
		moreLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_more"));
		noRecordsLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_no_records"));
		loadingLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_animation"));
		loadingImage = (ImageView) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_image"));
		bottomLoadingLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_animation_bottom"));
		bottomLoadingImage = (ImageView) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_image_bottom"));
		loadingMoreLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_more_layout"));
		couponsList = (GridView) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_list"));
		couponsLayout = (LinearLayout) this.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_layout"));
		
		// Opens the current-coupons screen with the same parent and finishes this one, so this
		// screen does not stay in the back stack.
		couponsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				StatisticsReporter.clickStatistics(CouponsHistoryActivity.this,parentId + "-couponhistory_coupon","","");
				Intent intent = new Intent(CouponsHistoryActivity.this, CouponsActivity.class);
				intent.putExtra("parent", parentId); //点击我的优惠券，跳到我的优惠券页面
				CouponsHistoryActivity.this.startActivity(intent);
				CouponsHistoryActivity.this.finish(); //关闭当前页面
			}
		});
		
		// Fetches the next page from offset couponCount with the bottom spinner (code 4); the
		// reply goes through the same 2022 path, which appends to coupons.
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreText.setVisibility(View.GONE);
				handler.sendEmptyMessage(4);
				ApiClient.getCoupons(handler, couponCount,SdkConfig.couponsHistoryType);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		// The more/loading footer shows only while the last item is visible. With an empty grid,
		// both getLastVisiblePosition and getCount() - 1 are -1, and the >= 0 check keeps the
		// footer hidden.
		couponsList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if ((view.getLastVisiblePosition() >= 0) && (view.getLastVisiblePosition() == view.getCount() - 1)) {
					moreLayout.setVisibility(View.VISIBLE);
					loadingMoreLayout.setVisibility(View.VISIBLE);
					moreText.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
					loadingMoreLayout.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	/**
	 * 用于规范化消息通知
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 to 5 are internal steps this class posts to itself. The codes 2022, 3025 and
			// 3001 carry results of ApiClient.getCoupons.
			switch(msg.what) {
			case 2022 : //获取优惠券成功
				try {
					// For the success code, msg.obj holds the raw JSON response text.
					String res = (String) msg.obj;
					JSONObject json = new JSONObject(res);
					// A missing "tickets" array throws here, so nothing is added. pageTicketCount is the
					// size of this page only. "count" is the size of a full page, so a shorter page
					// is the last; a missing "count" gives a fullPageSize of 0.
					pageTicketCount = json.getJSONArray("tickets").length();
					fullPageSize = json.optInt("count");
					// Appends this page's tickets to coupons and moves couponCount forward.
					handleCouponsExpiredResult(json);
				} catch (JSONException e) {
				}
				// Code 1 is posted even when parsing failed, so the screen still leaves the
				// loading state. It falls back to no records if nothing has been loaded.
				handler.sendEmptyMessage(1);
				break;
			case 1 : //数据处理完成，刷新列表
				handler.sendEmptyMessage(5);
				// With at least one coupon, the grid is shown and every status layout is hidden;
				// an empty list goes on to code 2.
				if (coupons != null && coupons.size() != 0) {
					handler.sendEmptyMessage(5);
					moreLayout.setVisibility(View.GONE);
					loadingMoreLayout.setVisibility(View.GONE);
					noRecordsLayout.setVisibility(View.GONE); 
					noNetworkLayout.setVisibility(View.GONE); //隐藏没有网络的显示
					couponsList.setVisibility(View.VISIBLE); //显示优惠券列表
					// The adapter is attached once; later pages only notify it of the changed
					// list.
					if (couponsList.getAdapter() == null) {
						couponsList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Detects the last page: with a full page of 10, a page of 4 gives 4 < 10, so
					// the scroll listener is removed and the footer stays hidden from then on. A
					// fullPageSize of 0 never matches, so the listener stays.
					if (coupons.size() < fullPageSize || pageTicketCount < fullPageSize) {
						couponsList.setOnScrollListener(null);
	               	 	moreLayout.setVisibility(View.GONE);
	               	 	loadingMoreLayout.setVisibility(View.GONE);
					}
					break;
				}
				//没有数据时显示无记录
				handler.sendEmptyMessage(2);
				break;
			case 3025 : //获取优惠券失败，显示无记录
				handler.sendEmptyMessage(2);
				break;
			// A network failure shows only the no-network layout; coupons already loaded stay in
			// the list but are hidden.
			case 3001 : //网络请求失败
				handler.sendEmptyMessage(5); 
				noNetworkLayout.setVisibility(View.VISIBLE); //显示没有网络的提示
				couponsList.setVisibility(View.GONE); //隐藏优惠券列表
				noRecordsLayout.setVisibility(View.GONE); 
				break;
			case 2 : //没有记录
				handler.sendEmptyMessage(5); 
				noNetworkLayout.setVisibility(View.GONE); //隐藏没有网络的显示
				couponsList.setVisibility(View.GONE); //隐藏优惠券列表
				noRecordsLayout.setVisibility(View.VISIBLE); 
				break;
			case 3 : //显示加载动画
				// An animation that has already started is neither reloaded nor restarted.
				if (loadingAnimation != null && loadingAnimation.hasStarted()) {
					return;
				}
				loadingLayout.setVisibility(View.VISIBLE);
				Context context = CouponsHistoryActivity.this.getApplicationContext();
				loadingAnimation = AnimationUtils.loadAnimation(context,ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
				loadingImage.startAnimation(loadingAnimation);
				loadingImage.setVisibility(View.VISIBLE);
				break;
			case 4 : //显示底部加载动画
				// The bottom spinner reuses the shared animation once it has started and otherwise
				// loads a fresh one, so the same Animation object can run on both images.
				if (loadingAnimation == null || !loadingAnimation.hasStarted()) {
					Context context1 = CouponsHistoryActivity.this.getApplicationContext();
					loadingAnimation = AnimationUtils.loadAnimation(context1,ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
				}
				bottomLoadingLayout.setVisibility(View.VISIBLE);
				bottomLoadingImage.startAnimation(loadingAnimation);
				bottomLoadingImage.setVisibility(View.VISIBLE);
				break;
			case 5 : //结束加载动画
				// Hides and clears both the center and the bottom spinner, whichever one is
				// running.
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				bottomLoadingLayout.setVisibility(View.GONE);
				bottomLoadingImage.setVisibility(View.GONE);
				bottomLoadingImage.clearAnimation();
				break;
			}
		}
	};
	
	/**
	 * 处理获取优惠券成功的结果
	 */
	public void handleCouponsExpiredResult(JSONObject json) {
		/*
		 *处理优惠券已过期的json数据
		 * */
		try {
			JSONArray jsonArray = json.getJSONArray("tickets");
			JSONObject jsonObject ;
			for (int i = 0; i < jsonArray.length(); i ++) {
				// The opt getters turn a missing number into "0" and a missing string into "", so
				// every map holds all eight keys and the adapter's parseInt calls always get
				// numbers.
				Map<String, String> couponsMap = new HashMap<String, String>();
				jsonObject = (JSONObject) jsonArray.opt(i);
				couponsMap.put("overamount", jsonObject.optInt("overamount") + "");
				couponsMap.put("reduceamount", jsonObject.optInt("reduceamount") + "");
				couponsMap.put("category", jsonObject.optString("category"));
				couponsMap.put("name", jsonObject.optString("name"));
				couponsMap.put("rate", jsonObject.optInt("rate") + "");
				// enddate is kept in seconds since the epoch; getView multiplies it by 1000.
				couponsMap.put("enddate", jsonObject.optLong("enddate") + "");
				// The server's "id" field is stored under the key "ticketid".
				couponsMap.put("ticketid", jsonObject.optInt("id") + "");
				couponsMap.put("usedid", jsonObject.optInt("usedid") + "");
				coupons.add(couponsMap);	
			}
		} catch (JSONException e) {
		}
		// Recomputed from the whole list, even when an exception cut the page short, so it always
		// matches the number of cards shown.
		couponCount = coupons.size();
	}
	/**
	 * Binds each coupon map to a card of fixed size. The category selects the discount or the cash
	 * sub-layout, and usedid selects the used or the expired stamp.
	 */
	class CouponsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String category = coupons.get(position).get("category");
			// A new view is inflated and its children are looked up once, then cached in a
			// ViewHolder tag; a recycled view reuses that holder.
			if (convertView == null) { //第一次加载
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CouponsHistoryActivity.this).inflate(ResourceUtils.getIdByName
						(CouponsHistoryActivity.this.getApplicationContext(), "layout", "xysdk_discount_history_item"), null);
				int discountfontid = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_rate_first");
				holder.rateFirst = (TextView) convertView.findViewById(discountfontid);
				int discountid = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_xysdk_rate_text");
				holder.rateText = (TextView) convertView.findViewById(discountid);
				int reduceAmountId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_reduceamount");
				holder.reduceAmount = (TextView) convertView.findViewById(reduceAmountId);
				int overAmountId =  ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_overamount");
				holder.overAmount = (TextView) convertView.findViewById(overAmountId);
				int couponLayoutId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_coupons_layout_item");
				holder.couponLayout = (LinearLayout)convertView.findViewById(couponLayoutId);
				int discountLayoutId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_discount_layout_item");
				holder.discountLayout = (LinearLayout) convertView.findViewById(discountLayoutId);
				int itemId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_coupons_item");
				holder.itemLayout = (LinearLayout) convertView.findViewById(itemId);
				// Each inflated card is sized to the itemWidth and itemHeight computed in
				// onCreate.
				holder.itemLayout.getLayoutParams().height = itemHeight;
				holder.itemLayout.getLayoutParams().width = itemWidth;
				int validityDateId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_validity_dete");
				holder.validityDate = (TextView) convertView.findViewById(validityDateId);
				int titleId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_coupons_title");
				holder.title = (TextView) convertView.findViewById(titleId);
				int typeId = ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "id", "xysdk_coupons_type");
				holder.typeImage = (ImageView) convertView.findViewById(typeId);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (category.equals("discount")) { //打折卡
				holder.discountLayout.setVisibility(View.VISIBLE);
				holder.couponLayout.setVisibility(View.GONE);
				String rateStr = coupons.get(position).get("rate");
				// "85" shows as "8" + ".5折"; a single digit is read as 0.N, so "5" shows as "0" + ".5折".
				if (rateStr.length() == 1) rateStr = "0" + rateStr;
				holder.rateFirst.setText(rateStr.substring(0, 1));
				holder.rateText.setText("." + rateStr.substring(1, 2) + "折");
				holder.rateFirst.setTextColor(Color.parseColor("#555555"));
				holder.rateText.setTextColor(Color.parseColor("#555555"));
			}else if (category.equals("coupon")) { //优惠券
				holder.discountLayout.setVisibility(View.GONE);
				holder.couponLayout.setVisibility(View.VISIBLE);
				int overAmount = Integer.parseInt(coupons.get(position).get("overamount"));
				int reduceAmount = Integer.parseInt(coupons.get(position).get("reduceamount"));
				// Amounts are in cents: a reduceamount of 500 shows ￥5.00, and an overamount of
				// 10000 shows 消费满100.00元可使用.
				holder.reduceAmount.setText("￥" + priceFormat.format((double)reduceAmount / (double)100));
				holder.overAmount.setText("消费满" + priceFormat.format((double)overAmount / (double)100) + "元可使用");
				holder.reduceAmount.setTextColor(Color.parseColor("#555555"));
				holder.overAmount.setTextColor(Color.parseColor("#555555"));
			}
			//根据usedid状态显示已使用或已过期图标
			String usedid = coupons.get(position).get("usedid");
			// A positive usedid shows the used stamp, and zero or a negative value shows the
			// expired stamp; a missing usedid was stored as "0" during parsing.
			if (usedid != null && usedid.length() != 0) {
				if (Integer.parseInt(usedid) > 0) {
					holder.typeImage.setImageResource(ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(),
							"drawable", "xysdk_coupon_used"));
				} else {
					holder.typeImage.setImageResource(ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(),
							"drawable", "xysdk_coupon_expire"));
				}
			}
			//已过期优惠券的样式
			holder.itemLayout.setBackgroundResource(ResourceUtils.getIdByName(CouponsHistoryActivity.this.getApplicationContext(), "drawable", "xysdk_coupons_expired_bg"));
			//显示优惠券描述
			String describe = coupons.get(position).get("name");
			holder.title.setText(describe);
			//显示优惠券有效期
			String validDate = new SimpleDateFormat("yyyy-MM-dd").
		    		format(new Date(Long.parseLong(coupons.get(position).get("enddate").toString())*1000));
			holder.validityDate.setText("有效期至" + validDate);
			return convertView;
		}
		/**
		 * Caches the child views of one card and is stored as that card's view tag.
		 */
		private class ViewHolder {
			private TextView validityDate, title, rateFirst, rateText; //有效期，标题， 优惠券的数字， "折"
			private ImageView typeImage;
			private LinearLayout itemLayout, discountLayout, couponLayout; //优惠券容器，折扣卡样式容器，现金券样式容器
			private TextView reduceAmount, overAmount; //现金券减免钱数， 消费钱数
		}
	}



}
