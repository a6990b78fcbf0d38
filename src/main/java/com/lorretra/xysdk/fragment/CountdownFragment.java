/*
 * Gives subclasses a countdown that ticks once per second. startTimer replaces any running
 * CountDownTimer and forwards each tick to onTimerTick and the end to onTimerFinish. The listener
 * from setFragmentChangeListener is stored both in the base class and in listener.
 */
package com.lorretra.xysdk.fragment;

import android.os.CountDownTimer;

import com.lorretra.xysdk.listener.FragmentChangeListener;

/**
 * 带倒计时的页面：startTimer开始倒计时，每秒回调onTimerTick，结束时回调onTimerFinish。
 */
public abstract class CountdownFragment extends BaseFragment {
    protected FragmentChangeListener listener;
    private CountDownTimer timer;

    @Override
    public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener) {
        super.setFragmentChangeListener(fragmentChangeListener);
        listener = fragmentChangeListener;
    }

    protected void startTimer(long millis) {
        // Cancelling first keeps at most one timer running.
        cancelTimer();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The field is cleared before onTimerFinish runs, so that method may start a new
                // timer or cancel freely.
                timer = null;
                onTimerFinish();
            }
        };
        timer.start();
    }

    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected abstract void onTimerFinish();

    protected abstract void onTimerTick(long millisUntilFinished);
}
