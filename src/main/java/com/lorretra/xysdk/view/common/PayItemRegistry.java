/*
 * Holds the offered pay methods in a shared static array that stays empty until initPayitemList
 * fills it or other code assigns it.
 */
package com.lorretra.xysdk.view.common;

import android.content.Context;

import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;

/** The pay methods the recharge page offers (device: 0 everywhere, 1 phones only, 2 emulators only). */
public class PayItemRegistry {
    public static PayItem[] items = new PayItem[0];

    /** The default pay methods, used when the server sends none. */
    public static void initPayitemList() {
        // SdkConfig.activity must be set first; its application context is used to look up the
        // icon drawables.
        Context context = SdkConfig.activity.getApplicationContext();
        // Replaces the whole array, so a later call drops any list set before it. The last
        // argument is the device value from the class comment; for example, the two QR methods use
        // 2 (emulators only).
        items = new PayItem[]{
                new PayItem(ResourceUtils.getDrawableId(context, "xysdk_alipay"), "支付宝", 1),
                new PayItem(ResourceUtils.getDrawableId(context, "xysdk_wechatpay"), "微信支付", 1),
                new PayItem(ResourceUtils.getDrawableId(context, "xysdk_unionpay"), "银联手机支付", 1),
                new PayItem(ResourceUtils.getDrawableId(context, "xysdk_pay_icon"), "支付宝扫码支付", 2),
                new PayItem(ResourceUtils.getDrawableId(context, "xysdk_wechat_qr"), "微信扫码支付", 2)
        };
    }
}
