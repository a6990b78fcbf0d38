/*
 * Turns any view into a tab title. The view is placed in this frame filling it, and each
 * PagerTitleView callback is passed unchanged to one OnPagerTitleChangeListener. That listener
 * does the selection and scroll effects. Without a listener the title never changes as tabs are
 * selected or scrolled.
 */
package com.lorretra.xysdk.custom.indicator.builtin.navigator.title;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorretra.xysdk.custom.indicator.builtin.navigator.base.PagerTitleView;

/** A tab title made of any view; its listener does the selection effects. */
public class CommonPagerTitleView extends FrameLayout implements PagerTitleView {
    private OnPagerTitleChangeListener listener;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    /**
     * The old views are removed first, so the frame only ever holds the latest content view,
     * stretched to its full size.
     */
    public void setContentView(View view) {
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces any earlier listener, and null turns the effects off; each callback below checks it
     * first.
     */
    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (listener != null) {
            listener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (listener != null) {
            listener.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (listener != null) {
            listener.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (listener != null) {
            listener.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    /**
     * Mirrors PagerTitleView, so one implementation can drive any content view.
     */
    public interface OnPagerTitleChangeListener {
        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
    }
}
