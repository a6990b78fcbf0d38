/*
 * Lists VIP ticket entitlements in a RecyclerView on BaseListAdapter. For each ticket a row shows
 * the type label, its number and unit, the spend threshold, and how many tickets are issued per
 * week or month. The adapter starts with no list. onBind hands each TicketInfo to the holder,
 * whose setData writes all the text.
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

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.tools.ImageLoaderManager;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

public class TicketAdapter2 extends BaseListAdapter<LevelListResultBean.TicketInfo> {

    protected Context context;

    protected LayoutInflater inflater;

    public TicketAdapter2(Context context, int vip) {
        // Starts with no list, so nothing shows until data reaches the base adapter. The context
        // is kept for looking up the layout by name.
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
        ImageLoaderManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, LevelListResultBean.TicketInfo data, List<Object> payload) {
        if (holder instanceof TicketHolder) {
            ((TicketHolder) holder).setData(data, position, payload);
        }
    }

    @Override
    protected BaseListAdapter<LevelListResultBean.TicketInfo>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        return new TicketHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_counpons"), parent, false));
    }

    class TicketHolder extends BaseListAdapter<LevelListResultBean.TicketInfo>.BaseViewHolder {
        TextView typeOneView;
        TextView typeTwoView;
        TextView numberView;
        TextView countView;
        TextView overView;

        public TicketHolder(View itemView) {
            super(itemView);
            // Views are resolved through the row's own context, unlike CouponAdapter2, which uses
            // the adapter's context.
            typeOneView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_type1"));
            typeTwoView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_type2"));
            numberView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_number"));
            countView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_count"));
            overView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_over"));
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void setData(@NonNull LevelListResultBean.TicketInfo data, int position, List<Object> payload) {
            // Categories are compared as literal strings. Any other category leaves the type,
            // number and unit views as the recycled row had them.
            if (data.getCategory().equals("discount")) {
                typeOneView.setText("折扣券");
                // The rate is shown as a raw number with a "%" unit, with none of the digit
                // splitting that CouponAdapter2 does.
                numberView.setText("" + data.getRate());
                typeTwoView.setText("%");
            } else if (data.getCategory().equals("coupon")) {
                typeOneView.setText("满减券");
                // The amount is scaled down by 100 before display, the same scale CouponAdapter2
                // uses for reduce and over amounts.
                numberView.setText("" + (data.getReduceamount() / 100));
                typeTwoView.setText("元");
            }
            // A zero threshold shows the no-threshold label; any other value shows the scaled
            // amount inside the spend-threshold phrase.
            if (data.getOveramount() == 0) {
                overView.setText("无门槛");
            } else {
                overView.setText("满" + (data.getOveramount() / 100) + "可用");
            }
            // Type 0 means weekly and any other type means monthly. For example, type 0 with count
            // 2 gives "每周2张".
            countView.setText("每" + (data.getType() == 0 ? "周" : "月") + data.getCount() + "张");
        }
    }
}
