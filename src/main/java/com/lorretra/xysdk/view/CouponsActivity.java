/*
 * Shows the user's coupons in a paged grid and lets them open one coupon's details or their coupon
 * history. onCreate sizes the grid items from the screen and picks a portrait or landscape layout.
 * It then shows the centre spinner and passes this activity's handler to ApiClient for the first
 * page. The handler's reply cases parse the tickets into couponList and post message 1, which
 * chooses between the grid, the empty view and the no-network view. Later pages are requested from
 * the "more" button with loadedCount as the offset. Paging stops once a page comes back shorter
 * than the server's page size. Messages 3, 4 and 5 start and stop the centre and bottom loading
 * animations.
 */
package com.lorretra.xysdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity extends Activity{
	private GridView couponsList;
	private LinearLayout historyButton;
	private LinearLayout backButton;
	private LinearLayout moreButton;
	private TextView moreTextView;
	private LinearLayout loadingMoreLayout;
	private LinearLayout noRecordsLayout;
	private LinearLayout loadingAnimationLayout;
	private LinearLayout loadingBottomAnimation;
	private LinearLayout noNetworkLayout;
	private ImageView loadingImage;
	private ImageView loadingBottomImage;
	private Animation loadingAnimation;
	private int orientation;    // 屏幕方向
	private DisplayMetrics displayMetrics;   // 屏幕参数信息
	/**
	 * Number of coupons held so far. handleCouponsResult sets it to couponList.size(), and it is
	 * sent as the offset of the next request.
	 */
	private int loadedCount = 0;
	private int fullPageSize = 0;
	private DecimalFormat priceFormat;
	/**
	 * Pixel size forced onto every grid item in getView, computed once in onCreate.
	 */
	private int itemWidth;
	private int itemHeight;
	private String parentId;
	private int pageTicketCount = 0;
	private CouponsAdapter adapter;
	/**
	 * Grows by one map per ticket across all loaded pages, and every value in it is a string,
	 * numbers included. It backs the adapter, the extras sent on item click and the empty check in
	 * message 1.
	 */
	private ArrayList<Map<String, String>> couponList = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window changes have to come before setContentView, which the orientation branches
		// below call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.orientation = getResources().getConfiguration().orientation;
		this.displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Prices arrive in cents and are shown with exactly two decimals and at least one whole
		// digit, so 500 shows as 5.00 and 5 as 0.05.
		priceFormat = new DecimalFormat("######0.00");
		parentId = getIntent().getStringExtra("parent");
		StatisticsReporter.detailStatistics(this, "coupon", parentId);
		// Items are about 89% of the screen width in portrait and about 45% in landscape, with
		// height equal to width/2.8. A 1080-pixel-wide portrait screen gives 964 by 344, and a
		// 1920-pixel-wide landscape screen gives 857 by 306. Any other orientation value sets no
		// layout.
		if(orientation==Configuration.ORIENTATION_PORTRAIT) {
			itemWidth = (int) (displayMetrics.widthPixels/1.12);
			itemHeight = (int) (itemWidth/2.8);
			setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_coupons_portrait"));
		} else if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
			itemWidth = (int) (displayMetrics.widthPixels/2.24);
			itemHeight = (int) (itemWidth/2.8);
			setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_coupons_landscape"));
		}
		
		// Views must be bound before message 3 is handled, because it touches the loading views.
		// The message is queued, so it runs after onCreate returns.
		init();
		handler.sendEmptyMessage(3);
		// loadedCount is still 0 here, so the first page starts at offset 0.
		ApiClient.getCoupons(handler, this.loadedCount, SdkConfig.couponsParam);
	}
	
	private void init() {
		moreTextView = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_more_text"));
		backButton = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_back_btn"));
		noNetworkLayout = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_no_network"));
		moreButton = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_more"));
		noRecordsLayout = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_no_records"));
		loadingAnimationLayout = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_animation"));
		loadingImage = (ImageView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_image"));
		
		loadingBottomAnimation = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_animation_bottom"));
		loadingBottomImage = (ImageView)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_image_bottom"));
		loadingMoreLayout = (LinearLayout)findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_loading_more_layout"));
		couponsList = (GridView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_list"));
		historyButton = (LinearLayout)findViewById(ResourceUtils.getIdByName(this.getApplicationContext(), "id", "xysdk_coupons_history"));
		historyButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				// Reports the click, opens the history screen with the same parent id and finishes
				// this screen, so it is not left on the back stack.
				StatisticsReporter.clickStatistics(CouponsActivity.this, parentId+"-coupon_couponhistory", "", "");
				Intent intent = new Intent(CouponsActivity.this, CouponsHistoryActivity.class);
				intent.putExtra("parent", parentId);
				startActivity(intent);
				CouponsActivity.this.finish();
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Swaps the "more" text for the bottom spinner (message 4) while the next page is
				// fetched from the current loadedCount.
				moreTextView.setVisibility(View.GONE);
				handler.sendEmptyMessage(4);
				ApiClient.getCoupons(handler, loadedCount ,SdkConfig.couponsParam);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		couponsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The load-more row shows only while the last item is on screen, and an empty grid
				// gives -1 and keeps it hidden. Message 1 removes this listener once the last page
				// has arrived.
				if (view.getLastVisiblePosition() >= 0  && view.getLastVisiblePosition() == view.getCount() - 1){
					moreButton.setVisibility(View.VISIBLE);
					loadingMoreLayout.setVisibility(View.VISIBLE);
					moreTextView.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.GONE);
					loadingMoreLayout.setVisibility(View.GONE);
				}
			}
		});
		couponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the grid position, which equals the couponList index because the adapter
				// maps positions one to one. The detail screen gets every field it shows as extras
				// and fetches only the game list itself. Its parent id gains "-coupon" for
				// statistics.
				String ticketId = couponList.get(arg2).get("ticketid");
				StatisticsReporter.clickStatistics(CouponsActivity.this, parentId+"-coupon_coupondetail", "", arg2+"");
				Intent intent = new Intent(CouponsActivity.this,CouponsDetailDialog.class);
				intent.putExtra("parent", parentId+"-coupon");
				intent.putExtra("ticketId", ticketId);
				intent.putExtra("category", couponList.get(arg2).get("category"));
				intent.putExtra("name", couponList.get(arg2).get("name"));
				intent.putExtra("rate", couponList.get(arg2).get("rate"));
				intent.putExtra("reduceamount", couponList.get(arg2).get("reduceamount"));
				intent.putExtra("overamount", couponList.get(arg2).get("overamount"));
				intent.putExtra("enddate", couponList.get(arg2).get("enddate"));
				startActivity(intent);
				}
		});
		
	}	
	
	
	/**
	 * Shared by the back button and the hardware back key: reports the exit, then closes the
	 * screen.
	 */
	private void back() {
		StatisticsReporter.clickStatistics(CouponsActivity.this, parentId+"-coupon", "98", "");
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Message 5 clears any running loading animation. It is queued, so it runs after
		// super.onDestroy returns.
		if (loadingAnimation!=null && loadingAnimation.hasStarted()) {
			handler.sendEmptyMessage(5);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press calls back(), and repeats of a held key go to the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Exposes couponList to the grid, with the position used as the item id.
	 */
	class CouponsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return couponList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			String category = couponList.get(arg0).get("category");
			// A row is inflated only when the grid offers no recycled view. Its views are looked
			// up once and kept in the tag, and its item layout is forced to itemWidth by
			// itemHeight.
			if (arg1==null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(CouponsActivity.this).inflate(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_discount_item"), null);
				holder.itemLayout = (LinearLayout)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_item"));
				holder.itemLayout.getLayoutParams().height = itemHeight;
				holder.itemLayout.getLayoutParams().width = itemWidth;
				holder.rateFirstView = (TextView)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_rate_first"));
				holder.rateTextView = (TextView)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_xysdk_rate_text"));
				holder.reduceAmountView = (TextView)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_reduceamount"));
				holder.overAmountView = (TextView)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_overamount"));
				holder.validityView = (TextView)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_validity_dete"));
				holder.titleView = (TextView)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_title"));
				holder.couponLayout = (LinearLayout)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_coupons_layout_item"));
				holder.discountLayout = (LinearLayout)arg1.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_discount_layout_item"));
				arg1.setTag(holder);
				
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			holder.titleView.setText(couponList.get(arg0).get("name"));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// enddate is in seconds, so it is multiplied by 1000 for Date's milliseconds.
			String dateString = simpleDateFormat.format(new Date(Long.parseLong(couponList.get(arg0).get("enddate").toString())*1000));
			holder.validityView.setText("有效期至" + dateString);
			// A category other than discount or coupon leaves both layouts as the recycled view
			// had them.
			if (category.equals("discount")) {
				holder.discountLayout.setVisibility(View.VISIBLE);
				holder.couponLayout.setVisibility(View.GONE);
				String rate = couponList.get(arg0).get("rate");
				// The first digit of rate is the whole part and the second the decimal, so "85"
				// shows as "8" and ".5折"; a single digit is read as 0.N, so "5" shows as "0" and ".5折".
				if (rate.length() == 1) rate = "0" + rate;
				holder.rateFirstView.setText(rate.substring(0, 1));
				holder.rateTextView.setText("."+rate.substring(1, 2)+"折");
			} else if (category.equals("coupon")) {
				holder.discountLayout.setVisibility(View.GONE);
				holder.couponLayout.setVisibility(View.VISIBLE);
				// Both amounts are cents: overamount 10000 and reduceamount 1500 show ￥15.00 and
				// 100.00 in the minimum-spend line.
				int overamount = Integer.parseInt(couponList.get(arg0).get("overamount"));
				int reduceamount = Integer.parseInt(couponList.get(arg0).get("reduceamount"));
				holder.reduceAmountView.setText("￥"+priceFormat.format(reduceamount/100.0));
				holder.overAmountView.setText("消费满"+priceFormat.format(overamount/100.0)+"元可用");
			}
			return arg1;
		}
		
		private class ViewHolder {
			private TextView rateFirstView;
			private TextView rateTextView; 
			private TextView reduceAmountView; 
			private TextView overAmountView; 
			private TextView validityView; 
			private TextView titleView;
			private LinearLayout itemLayout; 
			private LinearLayout discountLayout; 
			private LinearLayout couponLayout; 
		}
		
	}
	
	/**
	 * Appends one string map per ticket to couponList. optInt, optString and optLong turn a
	 * missing field into 0 or an empty string, so the numeric values always parse later. A missing
	 * tickets array adds nothing, and loadedCount is set to the total held either way.
	 */
	public void handleCouponsResult(JSONObject json) {
		try {
			JSONArray tickets = json.getJSONArray("tickets");
			for (int i = 0; i < tickets.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject couponJson = (JSONObject) tickets.opt(i);
				map.put("overamount", couponJson.optInt("overamount")+"");
				map.put("reduceamount", couponJson.optInt("reduceamount")+"");
				map.put("category", couponJson.optString("category"));
				map.put("rate", couponJson.optInt("rate")+"");
				map.put("name", couponJson.optString("name"));
				map.put("enddate", couponJson.optLong("enddate")+"");
				map.put("ticketid", couponJson.optInt("id")+"");
				couponList.add(map);
			}
		} catch (JSONException e) {
		}
		loadedCount = couponList.size();
	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2022:	// coupon list response
				// Stops the spinners before parsing. Message 1 is posted even when parsing fails,
				// so the screen still leaves its loading state.
				handler.sendEmptyMessage(5);
				try {
					JSONObject json = new JSONObject((String)msg.obj);
					// pageTicketCount is the size of this page only. fullPageSize is the server's
					// "count", the size of a full page (0 if missing): a shorter page is the last.
					pageTicketCount = json.getJSONArray("tickets").length();
					fullPageSize = json.optInt("count");
					handleCouponsResult(json);
				} catch (JSONException e) {
				}
				handler.sendEmptyMessage(1);
				break;
			case 3001:	// request failed
				handler.sendEmptyMessage(5);
				// Shows only the no-network view, hiding both the grid and the empty view.
				noNetworkLayout.setVisibility(View.VISIBLE);
				couponsList.setVisibility(View.GONE);
				noRecordsLayout.setVisibility(View.GONE);
				break;
			case 3025:	// no coupons
				handler.sendEmptyMessage(2);
				break;
			// Settles the screen after a reply: an empty list shows the no-records view, anything
			// else shows the grid.
			case 1:
				if (couponList.size()==0) {
					moreButton.setVisibility(View.GONE);
					loadingMoreLayout.setVisibility(View.GONE);
					noRecordsLayout.setVisibility(View.VISIBLE);
					noNetworkLayout.setVisibility(View.GONE);
					couponsList.setVisibility(View.GONE);
				} else {
					handler.sendEmptyMessage(5);
					moreButton.setVisibility(View.GONE);
					loadingMoreLayout.setVisibility(View.GONE);
					noRecordsLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.GONE);
					couponsList.setVisibility(View.VISIBLE);
					// The adapter is created once and attached on the first non-empty reply; later
					// pages only notify it.
					if (adapter == null) adapter = new CouponsAdapter();
					if (couponsList.getAdapter() != null) {
						adapter.notifyDataSetChanged();
					} else {
						couponsList.setAdapter(adapter);
					}
					// For example, with a page size of 10, a page of 4 tickets ends paging, while
					// a full page of 10 keeps the listener. When count is missing, fullPageSize is
					// 0, neither test holds, and paging stays on.
					if (couponList.size()<fullPageSize || pageTicketCount<fullPageSize) {
						couponsList.setOnScrollListener(null);
						moreButton.setVisibility(View.GONE);
						loadingMoreLayout.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				handler.sendEmptyMessage(5);
				noNetworkLayout.setVisibility(View.GONE);
				couponsList.setVisibility(View.GONE);
				noRecordsLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				// Starts the centre spinner only when no animation is running, so a repeated
				// message 3 does not restart it.
				if ((loadingAnimation==null || !loadingAnimation.hasStarted())) {
					loadingAnimationLayout.setVisibility(View.VISIBLE);
					loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
					loadingImage.startAnimation(loadingAnimation);
					loadingImage.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				// Reuses a running animation object for the bottom spinner and loads a new one
				// otherwise.
				if ((loadingAnimation==null || !loadingAnimation.hasStarted())) {
					loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), ResourceUtils.getIdByName(getApplicationContext(), "anim", "xysdk_loading_animation"));
				}
				loadingBottomAnimation.setVisibility(View.VISIBLE);
				loadingBottomImage.startAnimation(loadingAnimation);
				loadingBottomImage.setVisibility(View.VISIBLE);
				break;
			case 5:
				// Hides and stops both spinners, whichever one is showing.
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				loadingAnimationLayout.setVisibility(View.GONE);
				loadingBottomAnimation.setVisibility(View.GONE);
				loadingBottomImage.setVisibility(View.GONE);
				loadingBottomImage.clearAnimation();
				break;
			default:
				break;
			}
			
		}
		
	};

}
