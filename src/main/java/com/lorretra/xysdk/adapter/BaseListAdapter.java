/*
 * Holds its own copy of the items and forwards RecyclerView's create and bind calls to onCreate
 * and onBind, always passing the item at that position.
 */
package com.lorretra.xysdk.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter over a list: subclasses create their holders (onCreate) and bind an item (onBind). */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned list; getLstData exposes it directly, so edits made through that reference need a
     * manual notify to show.
     */
    private final List<T> lstData = new ArrayList<T>();

    public BaseListAdapter(List<T> data) {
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
        // With clear and null data the list ends empty; either way every row is refreshed by
        // notifyDataSetChanged.
        if (clear) {
            lstData.clear();
        }
        if (data != null) {
            lstData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return lstData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The no-payload bind passes an empty list, so onBind never sees a null payload.
        onBind(holder, position, lstData.get(position), new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        onBind(holder, position, lstData.get(position), payloads);
    }

    protected abstract BaseListAdapter<T>.BaseViewHolder onCreate(ViewGroup parent, int viewType);

    protected abstract void onBind(RecyclerView.ViewHolder holder, int position, T data, List<Object> payload);

    /**
     * Inner class, so each holder is tied to its adapter instance and subclasses can read adapter
     * fields such as listeners.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void setData(@NonNull T data, int position, List<Object> payload);
    }
}
