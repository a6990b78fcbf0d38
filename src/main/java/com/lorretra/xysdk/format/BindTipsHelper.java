/*
 * Reads and writes small settings in the app's private SharedPreferences. The generic
 * get/set/remove methods work on any file and key. The bind-phone flag and the daily popup
 * counters live in the file "XYSDKTips". All writes use apply, so they are queued and do not block
 * the caller.
 */
package com.lorretra.xysdk.format;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small values kept in SharedPreferences: the remembered accounts (through AccountManager), the "remind me
 * to bind a phone" flag and how often each popup was shown today.
 */
public class BindTipsHelper {
    private static final String TIPS_FILE = "XYSDKTips";
    private static final String KEY_BIND_TIPS = "bind_tips";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        return prefs(context, file).getInt(key, defValue);
    }

    public static void setInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void setString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }

    public static boolean getBindTips(Context context, boolean defValue) {
        return prefs(context, TIPS_FILE).getBoolean(KEY_BIND_TIPS, defValue);
    }

    public static void setBindTips(Context context, boolean show) {
        prefs(context, TIPS_FILE).edit().putBoolean(KEY_BIND_TIPS, show).apply();
    }

    /** Sets how often the popup named key was shown today; -1 means not again today. */
    public static void setShowPopupWindowCountToday(Context context, String key, int count) {
        // The count is stored as "<today>:<count>", so a saved value from another day counts as
        // zero. Storing -1 makes needShowPopupWindowToday refuse the popup for the rest of today.
        prefs(context, TIPS_FILE).edit().putString("popup_" + key, today() + ":" + count).apply();
    }

    /** True, and counted as one more showing, while the popup was shown fewer than maxCount times today. */
    public static boolean needShowPopupWindowToday(Context context, String key, int maxCount) {
        // Example with maxCount 3: a saved "<today>:2" gives count 2, stores "<today>:3" and
        // returns true. The next call reads 3 and returns false. A missing value or one from an
        // earlier day starts at 0.
        String saved = prefs(context, TIPS_FILE).getString("popup_" + key, "");
        int count = 0;
        if (saved.startsWith(today() + ":")) {
            count = Integer.parseInt(saved.substring(saved.indexOf(':') + 1));
        }
        if (count < 0 || count >= maxCount) {
            return false;
        }
        setShowPopupWindowCountToday(context, key, count + 1);
        return true;
    }

    private static String today() {
        // Uses the device's default time zone, so "today" changes at local midnight.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
