/*
 * Starts the SDK's other screens. Most go through WebActivity, built by webIntent with the extras
 * url, title and parent, where parent names the caller. Sign-in pages are started for a result.
 * Payment pages get their address from the server's order reply. Phone binding and the QR page are
 * separate activities. The market app is launched by package name, with a download offer when it
 * is missing.
 */
package com.lorretra.xysdk.format;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.DownloadEnsureDialog;
import com.lorretra.xysdk.view.QRDownActivity;
import com.lorretra.xysdk.view.WebActivity;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Opens the SDK's other screens: web pages, phone binding, the QR download page, payment and the market app. */
public class IntentFactory {
    private static final String MARKET_PACKAGE = "com.lorretra.xymarket";

    private static Intent webIntent(Context context, String url, String title, String parent) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("parent", parent);
        if (!(context instanceof Activity)) {
            // Android refuses to start an activity from a non-Activity context without a new task,
            // so the flag is only added then.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The page address of a web-payment order reply: its credential "wx_wap", else its "url"; a reply that is
     * no JSON is the address itself.
     */
    private static String h5Url(String reply) {
        try {
            // Example: {"credential":{"wx_wap":"A"}} gives A, and {"url":"B"} gives B. A reply
            // with neither key gives "", because optString returns "" for a missing key.
            JSONObject json = new JSONObject(reply);
            JSONObject credential = json.optJSONObject("credential");
            String url = credential == null ? "" : credential.optString("wx_wap");
            return url.isEmpty() ? json.optString("url") : url;
        } catch (JSONException e) {
            return reply;
        }
    }

    public static void openXYProtocolWeb(Activity activity, String parent) {
        activity.startActivity(webIntent(activity, SdkConfig.protocolUrl, "用户协议", parent));
    }

    public static void openXYDisclaimerWeb(Context context, String module) {
        // The module is used twice: as the type query on the disclaimer address and as the parent.
        context.startActivity(webIntent(context, SdkConfig.disclaimerUrl + "?type=" + module, "免责声明", module));
    }

    public static void startDefWebView(Activity activity, String url) {
        activity.startActivity(webIntent(activity, url, "", "web"));
    }

    /** The sign-in page answers with result code 2 and the extra "code". */
    public static void openThirdPartyLoginWeb(Activity activity, String url, String parent, int requestCode) {
        // The caller's onActivityResult must check both its requestCode and result code 2.
        activity.startActivityForResult(webIntent(activity, url, "", parent), requestCode);
    }

    /** The QR sign-in page answers with result code 2 and the extras "token" and "openid". */
    public static void openThirdPartyQr(Activity activity, String url, String parent, int requestCode) {
        activity.startActivityForResult(webIntent(activity, url, "", parent), requestCode);
    }

    /** The web-payment page answers RESULT_OK with the extra "pay_result". */
    public static Intent getH5ChargeWebIntent(Context context, String reply, String orderId) {
        // The intent is returned, not started, so the caller picks how to launch it, for example
        // for a result.
        return webIntent(context, h5Url(reply), "", "pay");
    }

    public static void openH5ChargeWeb(Activity activity, String reply, String title) {
        activity.startActivity(webIntent(activity, h5Url(reply), title, "pay"));
    }

    public static Intent getPingPPIntent(Context context, String charge) {
        // The charge string goes to Ping++'s PaymentActivity as its charge extra. No new-task flag
        // is added here.
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        return intent;
    }

    /** After init: the QR download page, when the init reply asks for it. */
    public static void checkAndShowQrCode() {
        // Both values come from SdkConfig's shared state, so this does nothing before init has
        // stored an activity.
        if (SdkConfig.qrDownEnabled && SdkConfig.activity != null) {
            Intent intent = new Intent(SdkConfig.activity, QRDownActivity.class);
            intent.putExtra("parent", "init");
            SdkConfig.activity.startActivity(intent);
        }
    }

    public static void showBindPhoneDialog(Activity activity, String action, String parent, String loginType, boolean force) {
        // Each overload starts from the same intent with action and parent, then adds only the
        // extras its flow needs.
        Intent intent = bindPhoneIntent(activity, action, parent);
        intent.putExtra("login_type", loginType);
        intent.putExtra("force", force);
        activity.startActivity(intent);
    }

    public static void showBindPhoneDialog(Activity activity, String action, String parent, String json) {
        Intent intent = bindPhoneIntent(activity, action, parent);
        intent.putExtra("json", json);
        activity.startActivity(intent);
    }

    public static void showBindPhoneDialog(Activity activity, String action, String parent, String loginType,
                                           String userName, String password) {
        Intent intent = bindPhoneIntent(activity, action, parent);
        intent.putExtra("login_type", loginType);
        intent.putExtra("user_name", userName);
        intent.putExtra("password", password);
        activity.startActivity(intent);
    }

    private static Intent bindPhoneIntent(Activity activity, String action, String parent) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("parent", parent);
        return intent;
    }

    /** The market app's page of an app; without the market app, the offer to download it. */
    public static void startMarketAppDetails(Activity activity, String id, String from, String source, String flag) {
        // The launch intent is null when the market app is not installed, and the user gets the
        // download dialog instead.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(MARKET_PACKAGE);
        if (intent == null) {
            new DownloadEnsureDialog(activity).show();
            return;
        }
        // The extras ride on the market app's launcher intent, so they reach whatever activity it
        // opens.
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        intent.putExtra("source", source);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }
}
