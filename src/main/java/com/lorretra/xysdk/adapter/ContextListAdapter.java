/*
 * Base for ListView and GridView adapters that keeps its own copy of the items; subclasses only
 * write getView, using context and the inflater built in the constructor.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A ListView/GridView adapter over a list; subclasses write getView with context and inflater. */
public abstract class ContextListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Owned list; getLstData returns it directly, so changes made through it need
     * notifyDataSetChanged to appear.
     */
    private final List<T> lstData = new ArrayList<T>();

    public ContextListAdapter(Context context) {
        this(null, context);
    }

    public ContextListAdapter(List<T> data, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (data != null) {
            lstData.addAll(data);
        }
    }

    public List<T> getLstData() {
        return lstData;
    }

    public void addAll(List<T> data) {
        addAll(data, false);
    }

    /** Adds the items; clear = true replaces the list. */
    public void addAll(List<T> data, boolean clear) {
        // clear with null data empties the list; every call refreshes the view.
        if (clear) {
            lstData.clear();
        }
        if (data != null) {
            lstData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lstData.size();
    }

    @Override
    public T getItem(int position) {
        return lstData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or cleared.
        return position;
    }
}
