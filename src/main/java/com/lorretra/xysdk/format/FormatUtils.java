/*
 * Formats values for display: dates from millisecond or second timestamps, signed and unsigned
 * two-decimal amounts, masked 11-character phone numbers, and coupon scope text assembled from
 * string resources looked up by name. It also turns the base parameter map from ApiClient into
 * JSON and pulls "from=" and "id=" values out of comma-separated key strings. Every method is
 * static, and amountFormat is the only shared state.
 */
package com.lorretra.xysdk.format;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class FormatUtils {
    /**
     * The pattern keeps exactly two decimals and at least one integer digit, so 5 becomes "5.00"
     * and 0.5 becomes "0.50".
     */
    static DecimalFormat amountFormat = new DecimalFormat("######0.00");

    /**
     * Takes milliseconds, unlike getDate, getDateMin and getDateTime, which take seconds; the
     * output uses the device's default time zone.
     */
    public static String convertTimestampToDateString(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(ts));
    }

    /**
     * The sign is added here because getUnsignedAmount formats the absolute value: -3.5 gives "-"
     * + "3.50", and 0 gives "0.00" with no sign.
     */
    public static String getAmount(double amount) {
        String sign = "";
        if (amount > 0) {
            sign = "+";
        } else if (amount < 0) {
            sign = "-";
        }
        return sign + getUnsignedAmount(amount);
    }

    /**
     * For "whitelist" and "blacklist", the names are quoted and comma-joined between two resource
     * strings, so names A and B give start + "“A”,“B”" + end. "full" returns one resource string,
     * and an empty type or an empty or null list returns "".
     */
    public static String getCouponsInfo(Context context, String supporttype, List<CouponBaseBean.Name> list) {
        String result = "";
        if (TextUtils.isEmpty(supporttype))
            return result;
        String start = "";
        String end = "";
        switch (supporttype) {
            case "whitelist":
                start = getString(context, "xy_tips_coupons_support_white_list_1");
                end = getString(context, "xy_tips_coupons_support_white_list_2");
                break;
            case "blacklist":
                start = getString(context, "xy_tips_coupons_support_black_list_1");
                end = getString(context, "xy_tips_coupons_support_black_list_2");
                break;
            case "full":
                result = getString(context, "xy_tips_coupons_support_all");
                break;
            default:
                break;
        }
        // "full" has already set result, so its list is ignored. For an unknown type, start and
        // end stay empty, so a non-empty list yields only the quoted names.
        if (!supporttype.equals("full")) {
            if (list != null && !list.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    builder.append("“").append(list.get(i).getName()).append("”");
                    if (i != list.size() - 1)
                        builder.append(",");
                }
                result = start + builder.toString() + end;
            }
        }
        return result;
    }

    public static String getDate(long second) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        // The argument is in seconds and is multiplied by 1000 in long arithmetic to get the
        // milliseconds Date expects.
        return format.format(new Date(second * 1000));
    }

    public static String getDateMin(long second) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(new Date(second * 1000));
    }

    public static String getDateTime(long second) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDateFormat.format(new Date(second * 1000));
    }

    public static String getMaskPhoneNumber(String mobilePhone) {
        String tmp = "";
        // Only an 11-character value is masked, keeping the first three and last four characters,
        // so "abcdefghijk" gives "abc****hijk". Any other length, or null, returns "".
        if (!TextUtils.isEmpty(mobilePhone) && mobilePhone.length() == 11) {
            tmp = mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7);
        }
        return tmp;
    }

    public static String getString(Context context, String name) {
        // Resolves the resource id from its name at runtime through ResourceUtils, so callers pass
        // plain string keys.
        return context.getResources().getString(ResourceUtils.getStringID(context, name));
    }

    public static String getUnsignedAmount(double amount) {
        return amountFormat.format(Math.abs(amount));
    }

    /**
     * TreeMap iterates keys in sorted order, so the JSON fields come out alphabetically.
     */
    public static String getUserInfo() {
        TreeMap<String, String> map = ApiClient.getBaseMap();
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * 获得from=后的值
     */
    public static String parseFrom(String key) {
        // Returns what follows "from=" in the first comma-separated segment that starts with it,
        // so "id=7,from=home" gives "home". The prefix check is exact, so a segment with a leading
        // space is not matched, and no match returns "".
        if (!TextUtils.isEmpty(key)) {
            String[] strs = key.split(",");
            for (String str : strs) {
                if (str.startsWith("from=")) {
                    return str.replace("from=", "");
                }
            }
        }
        return "";
    }

    public static String parseId(String key) {
        // Works the same way as parseFrom but for "id=", so "id=7,from=home" gives "7".
        if (!TextUtils.isEmpty(key)) {
            String[] strs = key.split(",");
            for (String str : strs) {
                if (str.startsWith("id=")) {
                    return str.replace("id=", "");
                }
            }
        }
        return "";
    }
}
