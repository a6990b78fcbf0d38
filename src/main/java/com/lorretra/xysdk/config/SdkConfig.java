/*
 * Keeps the SDK's global settings in static fields that the rest of the SDK reads directly. The
 * server URLs are built from one base when the class loads, and again in initGlobalVariables.
 * syncFtInfo then copies the switches from the init reply. syncBaseInfo copies the user from the
 * login reply, updates the real-name bits and passes the same JSON to AppState. syncFtInfo
 * overwrites verifyFlags completely, so it must run before syncBaseInfo, or the verified bit that
 * syncBaseInfo sets is lost.
 */
package com.lorretra.xysdk.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.GameUserInfo;
import com.lorretra.xysdk.InitCallbackListener;
import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.PayCallbackListener;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.SignStateChangeListener;

import org.json.JSONObject;

/**
 * The SDK's global state: the game's parameters and listeners, the logged-in user, switches from the
 * init reply and the server addresses.
 */
public class SdkConfig {
    // Server addresses
    /** Base of every server URL: the Java system property xysdk.server, else the SDK's own host. */
    public static String serverUrl;
    public static String appPath;
    public static String initUrl;
    public static String payListUrl;
    public static String logoutUrl;
    public static String recordAppUrl;
    public static String statisticsUrl;
    public static String payUrl;
    public static String xyPayUrl;
    public static String checkAccountUrl;
    public static String sendSmsUrl;
    public static String apiUrl;
    public static String payStatusUrl;
    public static String protocolUrl;
    public static String disclaimerUrl;
    /** Session token of the logged-in user, from the login reply (syncBaseInfo); ApiClient sends it. */
    public static String token = "";

    /** (Re)builds every server URL from the xysdk.server setting. */
    public static void initServerUrls() {
        // The base is joined to each path with no separator, so a value given in xysdk.server must
        // end with a slash.
        serverUrl = System.getProperty("xysdk.server", "https://account.sdk.example/");
        appPath = "sdk";
        initUrl = serverUrl + "sdk/init.php";
        payListUrl = serverUrl + "sdk/paylist.php";
        // Ends in "?" so callers can append a query string directly; logoutUrl and checkAccountUrl
        // point at the same script without it.
        apiUrl = serverUrl + "api.php?";
        logoutUrl = serverUrl + "api.php";
        checkAccountUrl = serverUrl + "api.php";
        sendSmsUrl = serverUrl + "sms.php";
        payUrl = serverUrl + "pay/order.php";
        xyPayUrl = serverUrl + "pay/xypay.php";
        payStatusUrl = serverUrl + "pay/status.php";
        statisticsUrl = serverUrl + "stat.php";
        recordAppUrl = serverUrl + "market/record.php";
        protocolUrl = serverUrl + "web/agreement.html";
        disclaimerUrl = serverUrl + "web/disclaimer.html";
    }

    static {
        // Runs when the class loads, so the URLs are never null even before initGlobalVariables
        // builds them again.
        initServerUrls();
    }

    // Certificate pin parts; only the key tails (keyPartA/keyPartB) are set, by XYSDK.initSDK.
    public static String pinKeyOnePart1 = "";
    public static String pinKeyOnePart2 = "";
    public static String pinKeyTwoPart1 = "";
    public static String pinKeyTwoPart2 = "";
    public static String keyPartA = "";
    public static String keyPartB = "";

    // The game
    public static Activity activity;
    public static Context appContext;
    public static Context loginContext;
    public static GameParamInfo gameParamInfo;
    public static GameUserInfo gameUserInfo;
    public static InitCallbackListener initListener;
    public static LoginCallbackListener loginListener;
    public static SignStateChangeListener signStateListener;
    public static PayCallbackListener payListener;
    public static PaymentInfo paymentInfo;
    public static String channel;
    public static String lorretraChannel;
    public static String roVersion;
    public static String gameName;
    public static String deviceType;
    public static String deviceInfo;
    public static int initFlag;
    public static int durationControl;
    public static int lcdDensity;
    public static int baseWidth;
    public static String demoKey = "";

    // Switches from the init reply (syncFtInfo)
    public static boolean sdkInitialized;
    public static boolean rechargeOpen;
    public static boolean qqLoginEnabled;
    public static boolean wechatLoginEnabled;
    public static boolean userNameRegisterHidden;
    public static boolean qrDownEnabled;
    public static String wxPayAppId;
    /** Real-name state: 1 = check on, 2 = check forced, 4 = the user is verified. */
    public static int verifyFlags;

    // Pages and payment
    public static boolean payModes = true;
    public static boolean couponsEnabled = true;
    public static boolean rebateEnabled = true;
    public static boolean creditsExchangeEnabled = true;
    public static int couponType;
    public static int couponFilter;
    public static int couponAmount;
    public static int couponsParam = 0;
    public static int couponsHistoryType = 1;
    public static String orderId = "";
    public static String h5ChargeTitle = "充值";

    // The logged-in user
    public static boolean loggedIn;
    public static boolean thirdPartyLogin;
    public static boolean bindPhoneRequired;
    public static String userName = "";
    public static String phoneNumber = "";
    public static String currentAccount = "";
    public static UserInfo userInfo = new UserInfo();

    // Float window and download service
    public static boolean floatWindowCreated;
    public static boolean floatWindowShown;
    public static IBinder downloadServiceBinder;
    /**
     * Holds the binder only while the service is connected; it is null before the first connection
     * and after a disconnect.
     */
    public static ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadServiceBinder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadServiceBinder = null;
        }
    };

    public static void initGlobalVariables(Activity activity) {
        // Built again here so that a xysdk.server property set after class loading takes effect.
        initServerUrls();
        appContext = activity.getApplicationContext();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The width of the shorter screen side in dp, whatever the orientation: a 1080 x 2340
        // screen at density 3.0 gives 1080 / 3.0 = 360.
        baseWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
        // Clears the real-name bits and the flags derived from a login; userName, phoneNumber and
        // token keep their values.
        verifyFlags = 0;
        bindPhoneRequired = false;
        thirdPartyLogin = false;
        currentAccount = "";
    }

    /** Reads the switches of the init reply. */
    public static void syncFtInfo(JSONObject json) {
        int idVerify = json.optInt("idverify");
        // Maps the server's idverify to bits: 2 gives 3 (check on and forced), 1 gives 1, and
        // anything else gives 0. This replaces the whole value, which also clears the verified bit
        // 4.
        verifyFlags = idVerify == 2 ? 3 : (idVerify == 1 ? 1 : 0);
        // Each switch is on only for the exact value 1, and a missing key reads as 0, which turns
        // it off.
        rechargeOpen = json.optInt("recharge") == 1;
        qqLoginEnabled = json.optInt("qqlogin") == 1;
        wechatLoginEnabled = json.optInt("wxlogin") == 1;
        userNameRegisterHidden = json.optInt("hideusernamereg") == 1;
        qrDownEnabled = json.optInt("qrdown") == 1;
        wxPayAppId = json.optString("wxappid");
    }

    /** Reads the user of a login reply (which also carries the account info, see AppState). */
    public static void syncBaseInfo(JSONObject json) {
        userName = json.optString("username");
        token = json.optString("token");
        phoneNumber = json.optString("phonenumber");
        // Shows the phone number as the account when one is present, otherwise the user name.
        currentAccount = TextUtils.isEmpty(phoneNumber) ? userName : phoneNumber;
        // Only bit 4 changes here, so the check bits from syncFtInfo survive. For example,
        // idverify 2 followed by idverified 1 gives 3 | 4 = 7, for which needVerifyId is false and
        // verifyForce is true.
        if (json.optInt("idverified") == 1) {
            verifyFlags |= 4;
        } else {
            verifyFlags &= ~4;
        }
        bindPhoneRequired = json.optInt("needbindphone") == 1;
        // The login reply also serves as the account reply, so this marks AppState's account and
        // level info as loaded.
        AppState.handleAccountInfoResult(json);
    }

    public static boolean isShowBindPhoneDialog() {
        // Asks for a phone only when the server requires one and the user has none stored.
        return bindPhoneRequired && TextUtils.isEmpty(phoneNumber);
    }

    public static boolean needVerifyId() {
        return (verifyFlags & 1) != 0 && !isVerified();
    }

    public static boolean verifyForce() {
        return (verifyFlags & 2) != 0;
    }

    public static boolean isVerified() {
        return (verifyFlags & 4) != 0;
    }

    public static boolean isRechargeModeEnable() {
        return rechargeOpen;
    }

    public static void onLoginCallback(int code) {
        // Only code 200 sets loggedIn; any other code leaves it as it was.
        if (code == 200) {
            loggedIn = true;
        }
        if (loginListener != null) {
            loginListener.onLoginFinished(code);
        }
    }

    public static void onLoginoutCallback(int code, String type) {
        if (loginListener != null) {
            loginListener.onLogoutFinished(code, type);
        }
    }

    public static boolean isEmulator() {
        // Tests build properties that emulator images commonly report, so a true result is likely
        // rather than certain.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    public static boolean isApkInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands a WeChat payment to the XY pay app, which answers with the broadcast "XYSDK_WXPAY_FINISH". */
    public static void wxPay(Activity activity, String appId) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.lorretra.xypay");
        // When the package is not installed there is no launch intent, so nothing is started and
        // the caller gets no sign of it.
        if (intent != null) {
            intent.putExtra("appid", appId);
            intent.putExtra("username", userName);
            activity.startActivity(intent);
        }
    }

    public static class UserInfo {
        /**
         * Reads bit 4 of verifyFlags, which syncBaseInfo sets and which syncFtInfo and
         * initGlobalVariables clear.
         */
        public boolean isRealNameAuth() {
            return isVerified();
        }
    }
}
