/*
 * Lets a tab title follow both the final selection and each step of a scroll, so a title can
 * change gradually as the pager moves.
 */
package com.lorretra.xysdk.custom.indicator.builtin.navigator.base;

/** A tab title, told when it is selected and while the pager scrolls towards or away from it. */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * The percent says how far the scroll has gone; leftToRight gives the direction of the scroll.
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
