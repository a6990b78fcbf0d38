/*
 * Shows points records in a RecyclerView via BaseListAdapter: onCreate inflates a BillHolder per
 * row, onBind passes each record to it, and the holder writes description, formatted time and
 * signed points.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

/**
 * One row per points record: what it was for, when, and the points gained or spent.
 */
public class PointBillAdapter extends BaseListAdapter<PointBillResultBean.BillInfo> {

    protected Context context;

    protected LayoutInflater inflater;

    /**
     * Starts with no items; rows arrive later through addAll.
     */
    public PointBillAdapter(Context context) {
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, PointBillResultBean.BillInfo data, List<Object> payload) {
        // Only BillHolder instances come from onCreate, so the check just skips foreign holders.
        if (holder instanceof BillHolder) {
            ((BillHolder) holder).setData(data, position, payload);
        }
    }

    @Override
    protected BaseListAdapter<PointBillResultBean.BillInfo>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        return new BillHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_point_bill"), parent, false));
    }

    class BillHolder extends BaseListAdapter<PointBillResultBean.BillInfo>.BaseViewHolder {
        TextView nameView;
        TextView timeView;
        TextView pointsView;

        public BillHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_name"));
            timeView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_time"));
            pointsView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_points"));
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void setData(@NonNull PointBillResultBean.BillInfo data, int position, List<Object> payload) {
            nameView.setText(data.getDesc());
            // Time text comes from FormatUtils.getDateTime on each bind.
            timeView.setText(FormatUtils.getDateTime(data.getTime()));
            // Only positive values get an explicit plus; negatives already carry their minus from
            // the int to string step, and zero shows plain. Example: 50 gives +50, -20 gives -20,
            // 0 gives 0.
            pointsView.setText((data.getPoints() > 0 ? "+" : "") + data.getPoints());
        }
    }
}
