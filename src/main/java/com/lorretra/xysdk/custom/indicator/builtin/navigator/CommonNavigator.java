/*
 * Builds one title view per adapter item in a horizontal LinearLayout and tracks which one is
 * selected. build runs on setAdapter and on every data change the adapter reports, and it
 * recreates all the titles. onPageSelected and onPageScrolled only call state methods on the
 * existing title views. adjustMode is read only in build, so it must be set before setAdapter to
 * take effect.
 */
package com.lorretra.xysdk.custom.indicator.builtin.navigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorretra.xysdk.custom.indicator.builtin.navigator.base.NavigatorAdapter;
import com.lorretra.xysdk.custom.indicator.builtin.navigator.base.PagerTitleView;

import java.util.ArrayList;
import java.util.List;

/** A row of tab titles from a NavigatorAdapter; in adjust mode the tabs share the width equally. */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private final List<PagerTitleView> titles = new ArrayList<PagerTitleView>();
    private NavigatorAdapter adapter;
    private boolean adjustMode;
    /**
     * Kept across rebuilds; build resets it to 0 only when the new item count no longer reaches
     * it.
     */
    private int selectedIndex;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public NavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        // Rebuilds every time the adapter reports a change, such as a new number of tabs.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                build();
            }
        });
        build();
    }

    private void build() {
        titleContainer.removeAllViews();
        titles.clear();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView title = adapter.getTitleView(getContext(), i);
            // Width 0 with weight 1 splits the row evenly, so three tabs on a 900 px row get 300
            // px each; otherwise each tab takes its own width.
            LinearLayout.LayoutParams params = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The adapter must return PagerTitleView objects that are also Views, or this cast
            // fails.
            titleContainer.addView((View) title, params);
            titles.add(title);
        }
        // For example, with tab 3 selected and a new count of 2, the selection falls back to tab
        // 0.
        if (selectedIndex >= count) {
            selectedIndex = 0;
        }
        // Every title is new, so each one gets an explicit selected or deselected state.
        for (int i = 0; i < count; i++) {
            if (i == selectedIndex) {
                titles.get(i).onSelected(i, count);
            } else {
                titles.get(i).onDeselected(i, count);
            }
        }
    }

    public void onPageSelected(int index) {
        // A repeated or out-of-range index is ignored, and the current selection stays as it is.
        if (index == selectedIndex || index >= titles.size()) {
            return;
        }
        titles.get(selectedIndex).onDeselected(selectedIndex, titles.size());
        titles.get(index).onSelected(index, titles.size());
        selectedIndex = index;
    }

    /** Between page position and position + 1, offset of the way: the left tab is left, the right one entered. */
    public void onPageScrolled(int position, float offset) {
        // Nothing happens on the last page or when the pager rests exactly on a page (offset 0).
        // For position 1 and offset 0.3, tab 1 gets onLeave and tab 2 gets onEnter, both with 0.3.
        if (position + 1 >= titles.size() || offset <= 0) {
            return;
        }
        titles.get(position).onLeave(position, titles.size(), offset, true);
        titles.get(position + 1).onEnter(position + 1, titles.size(), offset, true);
    }
}
