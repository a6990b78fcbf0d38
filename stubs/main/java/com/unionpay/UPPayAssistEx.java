/*
 * Returns false only when no installed app handles the market link.
 */
package com.unionpay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the UnionPay SDK's UPPayAssistEx (not served by any registry here), with only the
 * member the SDK calls: it sends the user to the UnionPay payment plugin's store page.
 */
public class UPPayAssistEx {

    public static boolean installUPPayPlugin(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.unionpay.uppay"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
