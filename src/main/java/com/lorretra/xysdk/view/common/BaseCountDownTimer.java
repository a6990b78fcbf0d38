/*
 * Passes the total time and the tick interval, both in milliseconds, to CountDownTimer; subclasses
 * supply onTick and onFinish.
 */
package com.lorretra.xysdk.view.common;

import android.os.CountDownTimer;

/** The SDK's countdown timer (resend buttons, tip timeouts): onTick/onFinish on the main thread. */
public abstract class BaseCountDownTimer extends CountDownTimer {
    public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
