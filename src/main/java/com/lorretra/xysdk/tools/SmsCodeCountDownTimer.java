/*
 * Drives the label of a verification-code button. Each tick shows the remaining whole seconds in
 * grey, and onFinish turns the label green and restores the get-code text. onTick never touches
 * clickability, but onFinish makes the label clickable again, so a caller that disables it before
 * start gets it back when the countdown ends.
 */
package com.lorretra.xysdk.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lorretra.xysdk.format.FormatUtils;

public class SmsCodeCountDownTimer extends CountDownTimer {
    private final Context context;
    private final TextView textView;

    public SmsCodeCountDownTimer(long millisInFuture, long countDownInterval, TextView textView, Context context) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.context = context;
    }

    @Override
    public void onFinish() {
        // A null label is tolerated: the timer still runs but updates nothing.
        if (this.textView != null) {
            this.textView.setTextColor(this.context.getResources().getColor(ResourceUtils.getColorId(this.context, "xy_theme_green")));
            this.textView.setText(FormatUtils.getString(this.context,"xy_btn_get_verification_code"));
            this.textView.setClickable(true);
        }
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onTick(long millisUntilFinished) {
        if (this.textView != null) {
            this.textView.setTextColor(this.context.getResources().getColor(ResourceUtils.getColorId(this.context, "xy_gray")));
            // Integer division truncates, so 59400 ms left shows as 59.
            this.textView.setText("已发送(" + (millisUntilFinished / 1000) + "s)");
        }
    }
}
