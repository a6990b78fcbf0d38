/*
 * Exposes the static entry points a game calls to start the SDK, log in, pay, open the user
 * center, manage a floating window, log out and query game booking and download lists. Every
 * method reads or writes the shared static fields in SdkConfig, AccountManager and RechargeCache,
 * so the order of calls matters: initSDK fills those fields first and starts background init and
 * pay-list requests. Network work runs on plain threads and reports back through messageHandler on
 * the main looper, which sets sdkInitialized and fires the game's listeners. Most other entry
 * points return early until sdkInitialized (and often loggedIn) is true.
 */
package com.lorretra.xysdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.RechargeCache;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.SuccessCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SystemProps;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.view.FloatWindowManager;
import com.lorretra.xysdk.view.HintDialog;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.common.PayItemRegistry;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYSDK {
	
	/**
	 * Type value for logoutAccount that, like SDK_SWITCH_ACCOUNT, turns off auto-login before the
	 * server logout; it is also passed back to the game in the logout callback.
	 */
	public static final String SDK_LOGOUT_ACCOUNT = "SDK_LOGOUT_ACCOUNT";
	public static final String SDK_SWITCH_ACCOUNT = "SDK_SWITCH_ACCOUNT";
	
	/**
	 * Loading dialog shown by initSDK and dismissed by messageHandler on any message; it is kept
	 * across calls and rebuilt only when the owning activity changes.
	 */
	private static HintDialog hintDialog;
	
	/**
	 * Bound to the main looper, so messages sent from the init and logout worker threads run their
	 * listener callbacks and UI work on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler messageHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			// Every message, success or failure, ends the loading state, so the dialog is
			// dismissed before the switch on the message code.
			if ( hintDialog != null){
				hintDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// Set before the listener runs so a listener that calls straight into
				// showLoginView or showPayView already passes checkInitStatus.
				SdkConfig.sdkInitialized = true;
				// A NullPointerException here, such as from an unset initListener or thrown inside
				// it, is only logged; the QR code check and statistics below still run.
				try{
					SdkConfig.initListener.onSDKInitFinished(200, "SDK初始化成功");
				}catch (NullPointerException e) {
					Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: NullPointerException");
				}
				IntentFactory.checkAndShowQrCode();
				StatisticsReporter.loginStatistics(SdkConfig.activity, "1", "init_complete");
				break;
			case 2:
				SdkConfig.initListener.onSDKInitFinished(201, "SDK初始化失败，请检查appid和appsecret是否正确");
				break;
			// Sent by both logout methods after the server request; msg.obj carries the logout
			// type string, which is passed to the game's logout callback.
			case 3:
				//清除所有第三方账号登录信息
				AccountManager.resetThirdPartyInfo();
				AccountManager.setLastLoginUserName("");
				SdkConfig.onLoginoutCallback(200, msg.obj.toString());
				StatisticsReporter.loginStatistics(SdkConfig.activity, "5", "logout");
				break;
			// Codes 2 and 5 report init failure to the game; a message code 404 from a failed
			// logout request falls to default and only dismisses the dialog.
			case 5:
				SdkConfig.initListener.onSDKInitFinished(201, "SDK初始化失败，请检查网络");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on a worker thread started by initSDK; it reads channel, lorretraChannel and roVersion,
	 * which initSDK sets before starting this thread.
	 */
	private static Runnable initRequest = new Runnable() {
		
		@Override
		public void run() {
			try {
				// A TreeMap keeps the keys sorted, so the map handed to getSign and getAddr has a
				// fixed key order whatever order put is called in.
				TreeMap<String, String> treeMap = new TreeMap<String, String>();
				treeMap.put("appid", SdkConfig.gameParamInfo.getAppid());
				treeMap.put("channel", SdkConfig.channel);
				treeMap.put("hostchannel", SdkConfig.lorretraChannel);
				treeMap.put("version", SdkConfig.roVersion);
				// The sign covers only appid, channel, hostchannel and version; clientversion is
				// added after signing, so it is sent but not part of the signed set.
				treeMap.put("sign", SdkToolUtils.getSign(treeMap, SdkConfig.gameParamInfo.getAppsecret()));				
				treeMap.put("clientversion", String.valueOf(XYSDK.getVersion()));
	
				String initResult = HttpUtils.requestHttps(new URI(SdkConfig.initUrl), SdkToolUtils.getAddr(treeMap));
				// The response fields are read only when parseHttpResponse returns true;
				// messageHandler is passed in along with the body.
				boolean check = SdkToolUtils.parseHttpResponse(messageHandler, initResult, true);
				if(check){
					JSONObject jsonObject = new JSONObject(initResult);
					SdkConfig.gameName = jsonObject.optString("name");
					SdkConfig.syncFtInfo(jsonObject);
					// optInt and optString return 0 and an empty string for missing keys instead
					// of throwing, so a partial response still reaches message 1.
					SdkConfig.durationControl = jsonObject.optInt("durationctrl");
					SdkConfig.deviceType = SdkToolUtils.getDeviceType(jsonObject.optString("path"));
					// Message 1 is sent only after all SdkConfig fields above are written, so code
					// run by the init listener sees them filled in.
					Message msg = messageHandler.obtainMessage();
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}
				
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs in parallel with initRequest, so PayItemRegistry.items may still hold its previous
	 * value when init success is reported.
	 */
	private static Runnable payListRequest = new Runnable() {
		//获取支付方式,失败时使用默认支付方式
		@Override
		public void run() {
			try {
				TreeMap<String, String> treeMap = new TreeMap<String, String>();
				treeMap.put("appid", SdkConfig.gameParamInfo.getAppid());
				treeMap.put("channel", SdkConfig.channel);
				treeMap.put("hostchannel", SdkConfig.lorretraChannel);
				treeMap.put("version", SdkConfig.roVersion);
				// Same request and sign layout as initRequest, sent to payListUrl.
				treeMap.put("sign", SdkToolUtils.getSign(treeMap, SdkConfig.gameParamInfo.getAppsecret()));				
				treeMap.put("clientversion", String.valueOf(XYSDK.getVersion()));
	
				String payListResult = HttpUtils.requestHttps(new URI(SdkConfig.payListUrl), SdkToolUtils.getAddr(treeMap));
				// A null or empty body, an empty array and any exception all fall back to
				// PayItemRegistry.initPayitemList.
				if (payListResult != null && !"".equals(payListResult)) {
					JSONArray jsonArray = new JSONArray(payListResult);
					if (jsonArray.length() == 0) { //如果从服务器获取的支付方式为空，则使用预设
						PayItemRegistry.initPayitemList();
					} else { //如果支付方式不为空
						ArrayList<PayItem> tempArrayList = new ArrayList<PayItem>();
						int countValidItem = 0;
						for (int i = 0; i < jsonArray.length(); i++) {
							// getString and getInt throw on a missing name or device key; the
							// catch below then replaces the whole list with the defaults, even if
							// earlier entries parsed.
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							String name = jsonObject.getString("name");
							int device = jsonObject.getInt("device");
							PayItem payItem = null;		
							Context context = SdkConfig.activity.getApplicationContext();
							// Only these five names get an icon and an item; any other name leaves
							// payItem null and the entry is skipped.
							if ("支付宝".equals(name)) payItem = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_alipay"), name, device);
							else if ("支付宝扫码支付".equals(name)) payItem = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_pay_icon"), name, device);
							else if ("银联手机支付".equals(name)) payItem = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_unionpay"), name, device);
							else if ("微信支付".equals(name)) payItem = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_wechatpay"), name, device);
							else if ("微信扫码支付".equals(name)) payItem = new PayItem(ResourceUtils.getDrawableId(context, "xysdk_wechat_qr"), name, device);
							if (payItem != null) {
								tempArrayList.add(payItem);
								// countValidItem always equals tempArrayList.size(), since only
								// non-null items are added; for example, three entries with one
								// unknown name give an array of length 2.
								countValidItem++;
							}
						}
						//把ArrayList转化为Array
						PayItemRegistry.items = new PayItem[countValidItem];
						for (int i = 0; i < tempArrayList.size(); i++) {
							if (tempArrayList.get(i) != null) {
								PayItemRegistry.items[i] = tempArrayList.get(i);
							}
						}
					}
				} else {
					PayItemRegistry.initPayitemList();
				}
			} catch (Exception e) {
				PayItemRegistry.initPayitemList();
				e.printStackTrace();
			}
		}
	};

	/**
	 * 获取SDK版本号
	 */
	public static int getVersion(){
		// Sent as the clientversion parameter in the init, pay-list, logout and install-record
		// requests.
		return 556;
	}
	
	
	/*SDK接口*/

	/*
	 * 功能：初始化SDK
	 * 参数：
	 *     activity - Activity的实例，游戏主Activity的实例
	 *     gameParamInfo - 游戏参数信息对象，其中appid和appsecret需要在参数中传入
	 *     initListener - SDK初始化结果回调接口的实例
	 *     loginListener - SDK登录结果回调接口的实例
	 *     注：initListener和loginListener不能传null，需要分别传入实现相应接口的类的实例
	 */
	public static void initSDK(Activity activity, GameParamInfo gameParamInfo, InitCallbackListener initListener, LoginCallbackListener loginListener){
		// Everything before the two threads start must stay in this order, because the worker
		// threads read gameParamInfo, channel, lorretraChannel and roVersion from SdkConfig.
		AppState.init();
		
		SdkConfig.activity = activity;

		// Clears init and login state from any earlier session, so entry points return early until
		// the new init request succeeds.
		SdkConfig.sdkInitialized = false;
		SdkConfig.gameName = "";
		SdkConfig.loggedIn = false;
		SdkConfig.userName = "";
		SdkConfig.phoneNumber = "";
		SdkConfig.floatWindowShown = false;
		SdkConfig.keyPartA = "7326bdef6e0480f988cf2be4477773ff98febf3f0203010001";
		SdkConfig.keyPartB = "bb4ac2a8d710dfacb99b9c330203010001";

		SdkConfig.loginListener = loginListener;
		SdkConfig.initListener = initListener;
		SdkConfig.gameUserInfo = new GameUserInfo();
		SdkConfig.gameParamInfo = gameParamInfo;
		SdkConfig.channel = SdkToolUtils.getChannel(activity);

		// Third-party login data is cleared on every init; checkLoginToken later reads the
		// auto-login settings from AccountManager to decide how to sign in again.
		AccountManager.resetThirdPartyInfo();
		SdkConfig.initGlobalVariables(activity);
		SdkConfig.lorretraChannel = SdkToolUtils.getLorretraChannel();
		SdkConfig.roVersion = SdkToolUtils.getRoVersion();
		// Falls back to 320 when the system property is absent; a non-numeric value would make
		// parseInt throw here, before the requests start.
		SdkConfig.lcdDensity = Integer.parseInt(SystemProps.getprop("ro.sf.lcd_density", "320"));
			
		//初始化ToastUtils的图标资源值
		ToastUtils.experienceIconId = ResourceUtils.getIdByName(activity.getApplicationContext(), "drawable", "xysdk_experience_small");
		ToastUtils.pointsIconId = ResourceUtils.getIdByName(activity.getApplicationContext(), "drawable", "xysdk_points_small");
		ToastUtils.couponIconId = ResourceUtils.getIdByName(activity.getApplicationContext(), "drawable", "xysdk_coupon_small");
		//显示正在初始化的小对话框
		if ( hintDialog == null || hintDialog.getOwnerActivity() != activity ){
			hintDialog = new HintDialog(activity, "XYSDKHintDialogTransparent");
			hintDialog.setOwnerActivity(activity);
		}
		hintDialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_CENTER, "");
		
		//统计初始化流程
		StatisticsReporter.loginStatistics(activity, "0", "init_sdk");

		//请求初始化，结果交给messageHandler处理
		new Thread(initRequest).start();
		//获取银联等可支付通道
		new Thread(payListRequest).start();
		//加密密码串
		AccountManager.encryptPassWord();

		//自定义动画
		activity.overridePendingTransition( ResourceUtils.getAnimId(activity, "xy_fade_in"),  ResourceUtils.getAnimId(activity, "xy_fade_out"));

		//启动下载服务
		Intent intent = new Intent(activity, DownloadService.class);
        // Starting the service and then binding it keeps it alive after unbinding until exitSDK
        // calls stopService.
        activity.startService(intent);
        activity.bindService(intent, SdkConfig.downloadServiceConnection, Context.BIND_AUTO_CREATE);
	}

    /*
     * 功能：初始化SDK
     * 参数：
     *      activity - Activity的实例，游戏主Activity的实例
     *      gameParamInfo - 游戏参数信息对象，其中appid和appsecret需要在参数中传入
     *      initListener - SDK初始化结果回调接口的实例
     *      loginListener - SDK登录结果回调接口的实例
     *      initFlag - 初始化参数
     *      注：initListener和loginListener不能传null，需要分别传入实现相应接口的类的实例
     */
    public static void initSDK(Activity activity, GameParamInfo gameParamInfo, InitCallbackListener initListener, LoginCallbackListener loginListener, int initFlag){
		// Calls the base initSDK first and sets initFlag afterwards, so initFlag is written after
		// both request threads have already started.
		initSDK(activity, gameParamInfo, initListener, loginListener);
        SdkConfig.initFlag = initFlag;
    }

    /*
     * 功能：初始化SDK
     * 参数：
     *      activity - Activity的实例，游戏主Activity的实例
     *      gameParamInfo - 游戏参数信息对象，其中appid和appsecret需要在参数中传入
     *      initListener - SDK初始化结果回调接口的实例
     *      loginListener - SDK登录结果回调接口的实例
     *      initFlag - 初始化参数
     *      signStateListener - 签到状态回调接口的实例
     */
    public static void initSDK(Activity activity, GameParamInfo gameParamInfo, InitCallbackListener initListener, LoginCallbackListener loginListener, int initFlag, SignStateChangeListener signStateListener){
		// Same order as the five-argument overload, with the sign-state listener stored last.
		initSDK(activity, gameParamInfo, initListener, loginListener);
        SdkConfig.initFlag = initFlag;
		SdkConfig.signStateListener = signStateListener;
    }
	
	/*
	 * 功能：显示登录界面
	 * 参数：
	 *     context - 上下文，游戏主Activity的实例
	 */
	public static void showLoginView(Context context) {
		// Does nothing, without logging, until init has succeeded.
		if (checkInitStatus(context)) {
			// Resets AppState again before each login screen, as initSDK does.
			AppState.init();
			// loginContext is also set by checkLoginToken; the last caller wins.
			SdkConfig.loginContext = context;
			Intent intent = new Intent(context, LoginDialog.class);
			intent.putExtra("parent","game");
			context.startActivity(intent);
		}
	}

	/*
	 * 功能：显示登录界面
	 * 参数：
	 *     parent - 用来指示启动登录界面的SDK内模块，为空时按game处理
	 *     requestCode - 用来指示登录的请求代码
	 */
	public static void showLoginView(Activity activity, String parent, int requestCode) {
		if (checkInitStatus(activity)) {
			AppState.init();
            SdkConfig.loginContext = activity;
            Intent intent = new Intent(activity, LoginDialog.class);
            // A null or empty parent is sent as "game", matching the single-argument overload.
            intent.putExtra("parent", TextUtils.isEmpty(parent) ? "game" : parent);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	/*
	 * 功能：显示充值界面
	 * 参数：
	 *     context - 上下文，游戏主Activity的实例
	 *     paymentInfo - 支付信息对象，传入订单参数
	 *     payListener - 支付结果回调接口的实例，向该对象通过API接口通知支付状态
	 */
	public static void showPayView(Context context, PaymentInfo paymentInfo, PayCallbackListener payListener) {
		// Returns early before init or login; the debug message for the login check is the same as
		// the one for init.
		if (!checkInitStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______showPayView()");
			return;
		}
		if (!checkLoginStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______showPayView()");
			return;
		}
		// Null customInfo and tradeno are replaced with empty strings so later code that reads
		// them does not get null.
		if(paymentInfo.getCustomInfo() == null){
			paymentInfo.setCustomInfo("");
		}
		if(paymentInfo.getTradeno() == null){
			paymentInfo.setTradeno("");
		}
			
		//为了防止出现支付过程中从cache读出的是之前未清除的数据，需要在每次支付之前清除Cache
		RechargeCache.status = "0";
		RechargeCache.tradeNo = "";
		RechargeCache.channelType = -1;
		RechargeCache.retryCount = -1;
		RechargeCache.lastError = -1;
		RechargeCache.productTag = "";
		RechargeCache.verified = false;
		// The listener and order are kept in SdkConfig for the payment screens to read; a second
		// showPayView call replaces them.
		SdkConfig.payListener = payListener;
		SdkConfig.paymentInfo = paymentInfo;
		Intent intent;
		// When ID verification is needed, the order details go to IDActivity; otherwise
		// SdkCenterActivity opens directly in pay mode (type 1).
		if (SdkConfig.needVerifyId()) {
			intent = new Intent(context, IDActivity.class);
			intent.putExtra("parent", "game");
			intent.putExtra("type", 1);
			intent.putExtra("subject", paymentInfo.getProductName());
			intent.putExtra("body", paymentInfo.getProductBody());
			intent.putExtra("price", paymentInfo.getAmount());
		} else {
			intent = new Intent(context, SdkCenterActivity.class);
			intent.putExtra("type", 1);
		}

		context.startActivity(intent);
	}
	
	/*
	 * 功能：显示个人中心（页面）
	 * 参数：
	 *     context - 上下文，游戏主Activity的实例
	 */
	public static void showUserView(Context context) {
		Intent intent = new Intent(context, SdkCenterActivity.class);
		intent.putExtra("type", 0);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/*
	 * 功能：显示个人中心（页面）
	 * 参数：
	 *     context - 上下文，游戏主Activity的实例
	 *     pages - ArrayList<String>，需要直接跳转到某个页面（page）时使用
	 */
	public static void showUserView(Context context, ArrayList<String> pages) {
		Intent intent = new Intent(context, SdkCenterActivity.class);
		// Type 2 tells SdkCenterActivity to read the nextPage list and go straight to those pages.
		intent.putExtra("type", 2);
		intent.putStringArrayListExtra("nextPage", pages);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	//退出SDK
	public static void exitSDK(Context context){
		if (!checkInitStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______exitSDK()");
			return;
		}
		// Unbinding only when a binder is present avoids unbinding a connection that never
		// connected.
		if ( SdkConfig.downloadServiceBinder != null ){
			SdkConfig.activity.unbindService(SdkConfig.downloadServiceConnection);
			SdkConfig.activity.stopService(new Intent(SdkConfig.activity, DownloadService.class));
		}
		// Clears the state initSDK set; later entry points return early until initSDK runs again.
		SdkConfig.sdkInitialized = false;
		SdkConfig.gameName = "";
		SdkConfig.loggedIn = false;
		SdkConfig.userName = "";
		SdkConfig.phoneNumber = "";

		SdkConfig.payListener = null;

		SdkConfig.initListener = null;
		SdkConfig.loginListener = null;

		SdkConfig.gameUserInfo = null;
		SdkConfig.gameParamInfo = null;
		SdkConfig.channel = null;

		AccountManager.resetThirdPartyInfo();
	}
	
	public static String getUserName(){
		return SdkConfig.userName;
	}
	
	/**
	 * Needs both init and login; floatWindowCreated makes a second call a no-op until
	 * cancelFloatWindow clears it.
	 */
	public static void createFloatWindow(Activity activity){
		if (!checkInitStatus(activity)) {
			if (SdkToolUtils.isApkDebugable(activity)){
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______createFloatWindow()");
			}
			return;
		}
		if (!checkLoginStatus(activity)) {
			if (SdkToolUtils.isApkDebugable(activity)){
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______createFloatWindow()");
			}
			return;
		}
		if(SdkConfig.floatWindowCreated){
			if (SdkToolUtils.isApkDebugable(activity))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: Float window is already created_______createFloatWindow()");
			return;
		}
		SdkConfig.floatWindowCreated = true;
		SdkConfig.floatWindowShown = true;
		FloatWindowManager.initFloatWindowManager();
	}
	
	/**
	 * Shows the small window again after hideFloatWindow; smallWindowShowing guards against adding
	 * it twice.
	 */
	public static void showFloatWindow(Activity activity){
		if(!SdkConfig.floatWindowCreated){
			if (SdkToolUtils.isApkDebugable(activity))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: Float window is not created yet, please call createFloatWindow() first_______showFloatWindow()");
			return;
		}
		//避免showFloatWindow()多次调用的情况
		if(!FloatWindowManager.smallWindowShowing){
			FloatWindowManager.createSmallWindow(activity);
			SdkConfig.floatWindowShown = true;
		}
	}
	
	public static void hideFloatWindow(Activity activity){
		if(!SdkConfig.floatWindowCreated){
			if (SdkToolUtils.isApkDebugable(activity))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: Float window is not created yet, please call createFloatWindow() first_______hideFloatWindow()");
			return;
		}
		// Removes both windows but leaves floatWindowCreated set, so showFloatWindow can bring it
		// back without createFloatWindow.
		FloatWindowManager.removeSmallWindow(activity);
		FloatWindowManager.removeBigWindow(activity);
		SdkConfig.floatWindowShown = false;
		
	}
	
	/**
	 * Unlike hideFloatWindow, clears floatWindowCreated, so the next show needs createFloatWindow
	 * first.
	 */
	public static void cancelFloatWindow(Activity activity){
		if (!checkInitStatus(activity)) {
			if (SdkToolUtils.isApkDebugable(activity)) {
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______cancelFloatWindow()");
			}
			return;
		}
		if (!checkLoginStatus(activity)) {
			if (SdkToolUtils.isApkDebugable(activity)) {
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______cancelFloatWindow()");
			}
			return;
		}
		// Reached when init and login passed but no window exists; the logged text is the same as
		// the login message.
		if(!SdkConfig.floatWindowCreated){
			if (SdkToolUtils.isApkDebugable(activity))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______cancelFloatWindow()");
			return;
		}
		SdkConfig.floatWindowCreated = false;
		SdkConfig.floatWindowShown = false;
		//注销界面元素
		FloatWindowManager.removeBigWindow(activity);
		FloatWindowManager.removeSmallWindow(activity);	
	}

	/**
	 * Local state is cleared at once; the server request and the game's logout callback (message
	 * 3) follow on a worker thread.
	 */
	public static void logoutAccount(Context context,String type){
		if (!checkInitStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______logoutAccount()");
			return;
		}
		if (!checkLoginStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______logoutAccount()");
			return;
		}
		
		// Any other type string skips the auto-login and third-party reset but still logs out.
		if(SDK_SWITCH_ACCOUNT.equals(type) || SDK_LOGOUT_ACCOUNT.equals(type)){
			AccountManager.setAccountAutoLogin();
			AccountManager.setAutoLogin(false);
			AccountManager.clearAllThirdPartyInfo();
		}
		// The name is captured before userName is cleared so the server request still names the
		// account being logged out.
		final String username = SdkConfig.userName;
		SdkConfig.loggedIn = false;
		SdkConfig.userName = "";
		SdkConfig.phoneNumber = "";
		
		new Thread(new Runnable() {
			public void run() {
				Message msg = messageHandler.obtainMessage();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "logout"));
					params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
					params.add(new BasicNameValuePair("channel", SdkConfig.channel));
					params.add(new BasicNameValuePair("hostchannel", SdkConfig.lorretraChannel));
					params.add(new BasicNameValuePair("username", username));
					// The sign is computed over the five parameters added so far; property and
					// clientversion are added afterwards and are not covered by it.
					params.add(new BasicNameValuePair("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret())));
					params.add(new BasicNameValuePair("property", SdkConfig.deviceType));
					params.add(new BasicNameValuePair("clientversion", String.valueOf(XYSDK.getVersion())));
					HttpUtils.requestHttp(new URI(SdkConfig.logoutUrl), params);
					// On success the type string rides in msg.obj to case 3, which passes it to
					// onLoginoutCallback.
					msg.obj = type;
					msg.what = 3;
					messageHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 404;
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 功能：注销游戏账号
	 * 参数：
	 *     context - 上下文，游戏主Activity的实例
	 *     type - 注销类型，有两个类型，一个是SDK_SWITCH_ACCOUNT，切换账号，另一个是SDK_LOGOUT_ACCOUNT，退出账号
	 *     flag - 标记，传入2000时先置为登录状态再注销
	 */
	public static void logoutAccount(Context context,String type, int flag){
		// Flag 2000 forces loggedIn to true so the login check in logoutAccount passes even when
		// the SDK thinks no one is logged in.
		if (flag == 2000) {
			SdkConfig.loggedIn = true;
		}
		logoutAccount(context, type);
	}

	/**
	 * Same flow as logoutAccount, but only turns off auto-login without clearing third-party info,
	 * and calls successCallback on the worker thread after message 3 is queued.
	 */
	public static void logoutAccountInner(Context context,String type, final SuccessCallback successCallback){
		if (!checkInitStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: SDK is not initialized yet_______logoutAccount()");
			return;
		}
		if (!checkLoginStatus(context)) {
			if (SdkToolUtils.isApkDebugable(context))
				Log.d("XYSDK_DEBUG", "XYSDK_DEBUG: User is not login yet_______logoutAccount()");
			return;
		}

		if(SDK_SWITCH_ACCOUNT.equals(type) || SDK_LOGOUT_ACCOUNT.equals(type)){
			AccountManager.setAutoLogin(false);
		}
		final String username = SdkConfig.userName;
		SdkConfig.loggedIn = false;
		SdkConfig.userName = "";
		SdkConfig.phoneNumber = "";

		new Thread(new Runnable() {
			public void run() {
				Message msg = messageHandler.obtainMessage();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "logout"));
					params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
					params.add(new BasicNameValuePair("channel", SdkConfig.channel));
					params.add(new BasicNameValuePair("hostchannel", SdkConfig.lorretraChannel));
					params.add(new BasicNameValuePair("username", username));
					params.add(new BasicNameValuePair("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret())));
					params.add(new BasicNameValuePair("property", SdkConfig.deviceType));
					params.add(new BasicNameValuePair("clientversion", String.valueOf(XYSDK.getVersion())));
					HttpUtils.requestHttp(new URI(SdkConfig.logoutUrl), params);
					msg.obj = type;
					msg.what = 3;
					messageHandler.sendMessage(msg);
					// successCallback runs on the worker thread, not the main looper, and is not
					// called when the request throws.
					successCallback.success();
				} catch (Exception e) {
					// The failure path does not call successCallback, so callers see only the 404
					// message.
					msg.what = 404;
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	
	//判断是否已经登录
	public static boolean checkLoginStatus(){
		return SdkConfig.loggedIn;
	}
	private static boolean checkLoginStatus(Context context) {
        if (SdkConfig.loggedIn) {
            return true;
        } else {
            return false;
        }
    }
	private static boolean checkInitStatus(Context context) {
		if (SdkConfig.sdkInitialized) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Package-private so SDK code such as checkLoginToken's callbacks can change login state
	 * without going through logout.
	 */
	static void setLoginInvalid(){
		SdkConfig.loggedIn = false;		
	}

	static void setLoginValid(){
		SdkConfig.loggedIn = true;		
	}

	public static boolean checkReChargeOpen(){
		return SdkConfig.rechargeOpen;
	}
	
	public static String getPhoneNumber(){
		return SdkConfig.phoneNumber;
	}
	/**
	 * Returns at once when auto-login is off; otherwise it starts a network login whose result
	 * comes back through callbacks.
	 */
	public static void checkLoginToken(final Activity activity) {
		//此处需要访问网络判断是否可以自动登录
		if (!AccountManager.isAutoLogin()) {
			return;
		}
		SdkConfig.loginContext = activity;
		final int loginType = AccountManager.getAutoLoginType();
		// Types 1 and 2 use the stored third-party token and open id; any other value logs in with
		// the first saved account name and password.
		if (loginType == 1 || loginType == 2) {
			String openToken = AccountManager.getThirdPartyToken(loginType);
			String openId = AccountManager.getThirdPartyOpenId(loginType);
			String accountType = AccountManager.getThirdPartyLoginType(loginType);
			ApiClient.thirdPartyLogin(openToken, openId, accountType, new ThirdPartyLoginCallback(activity, accountType));
		} else {
			ApiClient.accountLogin(AccountManager.getFirstName(), AccountManager.getFirstPassword(), new ResultCallback<String>() {
				@Override
				public void onSuccess(final String data) {
					//执行自动登录成功回调
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject =new JSONObject(data);
								// A parse failure is only printed, and the bind-phone check below
								// still runs on whatever base info SdkConfig already holds.
								SdkConfig.syncBaseInfo(jsonObject);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							// When a phone must be bound, login stays invalid until the bind
							// dialog finishes; otherwise login is set valid before the game's
							// callback fires.
							if(SdkConfig.isShowBindPhoneDialog()){
								IntentFactory.showBindPhoneDialog(activity, "Account", "login", AccountManager.accountLoginType, true);
								//清除当前的登录状态
								XYSDK.setLoginInvalid();
							}else{
								XYSDK.setLoginValid();//置为登录状态
								SdkConfig.onLoginCallback(200);		
							}
							
						}
					});				
				}

				@Override
				public void onFailure(int code, String msg) {
					//自动登录失败，置为非登录状态
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed auto-login only clears the flag; the game's login listener
							// is not called.
							XYSDK.setLoginInvalid();		
						}
					});
				}
			});
		}
	}	
	
	/*
	 * 功能：自动下载列表获取接口
	 * 参数：
	 *     context - 上下文，应用的Activity或其他上下文
	 *     gameParamInfo - 应用参数信息对象，其中appid和appsecret需要在参数中传入
	 *     appSign - 应用标识
	 *     resultCallback - 执行结果回调
	 */	
	public static void getAutoDownloadList(final Context context, GameParamInfo gameParamInfo, String appSign, ResultCallback resultCallback){
		// Overwrites the shared gameParamInfo, channel and lorretraChannel, replacing values set
		// by initSDK, before ApiClient sends the request.
		SdkConfig.gameParamInfo = gameParamInfo;
		SdkConfig.channel = SdkToolUtils.getChannel(context);
		SdkConfig.lorretraChannel = SdkToolUtils.getLorretraChannel();
		ApiClient.getGameAutoDownloadList(appSign, resultCallback);
	}

	/*
	 * 功能：游戏预约列表获取接口
	 * 参数：
	 *     context - 上下文，应用的Activity或其他上下文
	 *     gameParamInfo - 应用参数信息对象，其中appid和appsecret需要在参数中传入
	 *     pageSize - 一页的游戏数量
	 *     pageNum - 需要获取的页号
	 *     callBack - 执行结果回调
	 */
	public static void getBookingList(final Context context, GameParamInfo gameParamInfo, int pageSize, int pageNum, String session, ResultCallback callBack){
		// Calls the full overload with refresh set to false.
		getBookingList(context, gameParamInfo, pageSize, pageNum, session, callBack, false);
	}
	public static void getBookingList(final Context context, GameParamInfo gameParamInfo, int pageSize, int pageNum, String session, ResultCallback callBack, boolean refresh){
		// Like getAutoDownloadList, writes the shared config fields first; note that ApiClient
		// takes pageNum before pageSize.
		SdkConfig.gameParamInfo = gameParamInfo;
		SdkConfig.channel = SdkToolUtils.getChannel(context);
		SdkConfig.lorretraChannel = SdkToolUtils.getLorretraChannel();
		ApiClient.getGameBookingList(pageNum, pageSize, session, callBack, refresh);
	}

	/*
	 * 功能：预约接口
	 * 参数：
	 *     resultCallback - 执行结果回调
	 */
	public static void bookGame(String subject, ResultCallback resultCallback){

		// Sends no appid or channel setup of its own, so it uses whatever SdkConfig holds from an
		// earlier init or list call.
		ApiClient.bookGame(subject, resultCallback);
	}

	/*
	 * 功能：游戏预约状态查询接口
	 * 参数：
	 *     context - 上下文，应用的Activity或其他上下文
	 *     gameParamInfo - 应用参数信息对象，其中appid和appsecret需要在参数中传入
	 *     resultCallback - 执行结果回调
	 */
	public static void getGameBookStatus(final Context context, GameParamInfo gameParamInfo, String gameId, String subject, String packageName, ResultCallback resultCallback){
		// Sets the same shared config fields as the list calls before querying status.
		SdkConfig.gameParamInfo = gameParamInfo;
		SdkConfig.channel = SdkToolUtils.getChannel(context);
		SdkConfig.lorretraChannel = SdkToolUtils.getLorretraChannel();
		ApiClient.getGameBookStatus(gameId, subject, packageName, resultCallback);
	}

	/*
	 * 功能：我预约的游戏接口
	 * 参数：
	 *     context - 上下文，应用的Activity或其他上下文
	 *     callBack - 执行结果回调
	 */
	public static void getUserBooked(final Context context, String userName, ResultCallback callBack){
		// Passes the given userName straight through; it does not read SdkConfig.userName.
		ApiClient.getUserBooked(userName, callBack);
	}
	
	/*
	 * 功能：我下载的游戏接口
	 * 参数：
	 *     context - 上下文，应用的Activity或其他上下文
	 *     callBack - 执行结果回调
	 */
	public static void getUserGames(final Context context, String userName, ResultCallback callBack){
		ApiClient.getUserGame(userName, callBack);
	}
	
	/*
	 * 功能：下载游戏
	 * 参数：
	 *     gameId - 应用ID
	 */
	public static void downloadGame(String gameId){
		ApiClient.downloadGame(gameId);
	}
	
	/*
	 * 功能：记录游戏安装接口
	 * 参数：
	 *     packageName - 游戏包名
	 *     appName - 应用名称
	 */
	public static void recordInstalledApp(final String appName, final String packageName){
		// Fire-and-forget: runs on its own thread, ignores the response and only prints
		// exceptions.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// This list is used only to compute the sign; the request body is the JSON map
					// built below.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appid", SdkConfig.gameParamInfo.getAppid()));
					params.add(new BasicNameValuePair("appname", appName));
					params.add(new BasicNameValuePair("channel", SdkConfig.channel));
					params.add(new BasicNameValuePair("clienttype", "mobile"));
					params.add(new BasicNameValuePair("hostchannel", SdkConfig.lorretraChannel));
					params.add(new BasicNameValuePair("packagename", packageName));
					params.add(new BasicNameValuePair("password", AccountManager.getFirstPassword()));
					params.add(new BasicNameValuePair("username", SdkConfig.userName));

					HashMap<String, String> jsonparams = new HashMap<String, String>();
					jsonparams.put("appid", SdkConfig.gameParamInfo.getAppid());
					jsonparams.put("appname", appName);
					jsonparams.put("channel", SdkConfig.channel);
					jsonparams.put("clienttype", "mobile");
					jsonparams.put("clientversion", String.valueOf(XYSDK.getVersion()));
					jsonparams.put("hostchannel", SdkConfig.lorretraChannel);
					jsonparams.put("packagename", packageName);
					jsonparams.put("password", AccountManager.getFirstPassword());
					jsonparams.put("username", SdkConfig.userName);
					// The sign covers the eight list entries, while the JSON also carries
					// clientversion, which is outside the signed set.
					jsonparams.put("sign", SdkToolUtils.getContentSignature(params, SdkConfig.gameParamInfo.getAppsecret()));
					Gson gson = new Gson();
					// Gson turns the HashMap into a flat JSON object; HashMap gives no fixed key
					// order in the output.
					String jsonString = gson.toJson(jsonparams);
					HttpUtils.postJson(SdkConfig.recordAppUrl, jsonString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
