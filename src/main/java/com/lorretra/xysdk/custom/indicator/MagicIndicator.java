/*
 * Hosts one CommonNavigator as its only child and forwards the pager's selection and scroll events
 * to it.
 */
package com.lorretra.xysdk.custom.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorretra.xysdk.custom.indicator.builtin.navigator.CommonNavigator;

/** The tab bar above a ViewPager; shows a CommonNavigator and passes the pager's moves on to it. */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
        // Replaces any earlier navigator, so the indicator never shows two rows of tabs.
        removeAllViews();
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onPageSelected(int position) {
        // Events that arrive before setNavigator are dropped; ViewPagerHelper.bind sends the
        // current page once, so the navigator should be set before binding.
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset);
        }
    }
}
