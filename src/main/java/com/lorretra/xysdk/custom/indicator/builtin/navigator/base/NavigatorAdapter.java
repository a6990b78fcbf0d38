/*
 * Holds the tabs a CommonNavigator shows: their count, one title view per index and one indicator.
 * Observers registered here learn through notifyDataSetChanged that the tabs changed.
 */
package com.lorretra.xysdk.custom.indicator.builtin.navigator.base;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/** Supplies the tabs of a CommonNavigator. */
public abstract class NavigatorAdapter {
    /**
     * Every registered observer stays in this list; nothing here unregisters one.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract PagerIndicator getIndicator(Context context);

    public abstract PagerTitleView getTitleView(Context context, int index);

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /** Rebuilds the tabs. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
