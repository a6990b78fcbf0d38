/*
 * Shows short tips that close by themselves, each in a new TipsDialog. One private helper sets
 * four things: centre or side placement, dimming, the fixed close time and an optional callback.
 * The public methods only choose among these and give the text. The *ById forms look up a string
 * resource by name through ResourceUtils. The error helpers are fixed resource names shown in the
 * centre.
 */
package com.lorretra.xysdk.format;

import android.content.Context;

import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.TipsDialog;

/**
 * Short tips that close by themselves: in the centre of the screen or at its side, with or without dimming
 * behind them; the *ById forms take the name of a string resource.
 */
public class TipsHelper {
    /**
     * Every tip uses this same auto-close time.
     */
    private static final int CLOSE_TIME = 2000;

    private static void show(Context context, String text, boolean center, float dim, TipsCallback callback) {
        // A new dialog is built each time, so two calls in a row show two separate tips.
        new TipsDialog(context, "XYTipsDialog").setDimAmount(dim).setAutoCloseTime(CLOSE_TIME)
                .setShowInCenter(center).setListener(callback).showDialog(text);
    }

    private static String text(Context context, String stringName) {
        // The name is first turned into a resource id and then into text, so a typo in the name
        // only shows up when the tip is shown.
        return context.getString(ResourceUtils.getStringID(context, stringName));
    }

    public static void showCenterTips(Context context, String text) {
        // 0.25f dims what lies behind the tip; the *WithNoDim forms pass 0f, which dims nothing.
        show(context, text, true, 0.25f, null);
    }

    public static void showCenterTipsById(Context context, String stringName) {
        show(context, text(context, stringName), true, 0.25f, null);
    }

    /**
     * The callback goes to the dialog through setListener; the other forms pass null.
     */
    public static void showCenterTipsById(Context context, String stringName, TipsCallback callback) {
        show(context, text(context, stringName), true, 0.25f, callback);
    }

    public static void showCenterTipsWithNoDim(Context context, String stringName) {
        show(context, text(context, stringName), true, 0f, null);
    }

    public static void showSideTips(Context context, String text) {
        show(context, text, false, 0.25f, null);
    }

    public static void showSideTipsById(Context context, String stringName) {
        show(context, text(context, stringName), false, 0.25f, null);
    }

    public static void showSideTipsWithNoDim(Context context, String stringName) {
        show(context, text(context, stringName), false, 0f, null);
    }

    public static void showNetworkConnectError(Context context) {
        showCenterTipsById(context, "xy_tips_network_connect_error");
    }

    public static void showUnknownError(Context context) {
        showCenterTipsById(context, "xy_tips_unknown_error");
    }

    /** The SMS code given was wrong. */
    public static void showSmsError(Context context) {
        showCenterTipsById(context, "xy_tips_sms_code_error");
    }

    public static void showSmsSuccessOrError(Context context, boolean success) {
        // One call covers both outcomes by picking the resource name from the flag.
        showCenterTipsById(context, success ? "xy_tips_send_sms_success" : "xy_tips_send_sms_error");
    }

    public static void showPhoneHasBeenBind(Context context) {
        showCenterTipsById(context, "xy_tips_phone_has_been_bind");
    }

    public static void showPhoneNotExist(Context context) {
        showCenterTipsById(context, "xy_tips_phone_not_exist");
    }

    public static void showBindError(Context context) {
        showCenterTipsById(context, "xy_tips_bind_error");
    }
}
