/*
 * Connects a ViewPager to a MagicIndicator by forwarding page events from the pager.
 */
package com.lorretra.xysdk.custom.indicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {
    /** Lets the indicator follow the pager. */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        // The listener reports only later changes, so the page already showing is sent once here.
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
