/*
 * Finishes in onCreate with no payment screen, unlike the real Ping++ activity, which runs the
 * chosen channel.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ SDK's PaymentActivity (com.pingplusplus:pingpp-android, not served by any
 * registry here). The caller starts it for a result with the charge in EXTRA_CHARGE; it answers
 * RESULT_OK with "pay_result" = "cancel" (unpaid), unless a test's own call to setNextResult gave
 * another answer ("success", "fail", "invalid") for the next payment only.
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String nextResult = "cancel";

    /** The answer of the next payment only; later payments answer "cancel" again. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", nextResult);
        nextResult = "cancel";
        setResult(RESULT_OK, data);
        finish();
    }
}
