/*
 * Closes the forget-password fragment when the success tip ends: onTipsFinished walks from task
 * through its callback to the fragment and asks that fragment's own change listener to hide it.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.callback.TipsCallback;

/**
 * Closes the forget-password page once the success tip has finished.
 */
class ResetPasswordSuccessCallback implements TipsCallback {

    final ResetPasswordResultTask task;

    ResetPasswordSuccessCallback(ResetPasswordResultTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onTipsFinished() {
        ForgetPasswordFragment fragment = task.callback.fragment;
        fragment.fragmentChangeListener.onFragmentHide(fragment);
    }
}
