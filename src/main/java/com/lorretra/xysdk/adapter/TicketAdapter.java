/*
 * Lists monthly card tickets in a RecyclerView via BaseListAdapter, with each TicketHolder writing
 * value, threshold and a claim button. Button state depends on three adapter-wide inputs, vip,
 * isSecondBenefit and startDate, so the setters for vip and startDate refresh every row. Taps go
 * to TicketListener: onUse for a claimed ticket, onGet otherwise.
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

import com.lorretra.xysdk.bean.MonthlyCardHomeBean;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

/**
 * Monthly card tickets. Members see each ticket's state; a second-benefit ticket can be claimed
 * again three days after the last claim (startDate, in seconds).
 */
public class TicketAdapter extends BaseListAdapter<MonthlyCardHomeBean.MonthlyCardTicket> {

    protected Context context;

    protected LayoutInflater inflater;

    private final boolean isSecondBenefit;

    /**
     * False until setVip is called, so before that every row shows the claim label and routes taps
     * to onGet.
     */
    private boolean vip;

    /**
     * 0 means no last claim, which turns the waiting check off.
     */
    private long startDate;

    private TicketListener listener;

    public TicketAdapter(Context context, String from, boolean isSecondBenefit) {
        super(null);
        this.context = context;
        this.isSecondBenefit = isSecondBenefit;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(TicketListener listener) {
        this.listener = listener;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
        notifyDataSetChanged();
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
        notifyDataSetChanged();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, MonthlyCardHomeBean.MonthlyCardTicket data, List<Object> payload) {
        if (holder instanceof TicketHolder) {
            ((TicketHolder) holder).setData(data, position, payload);
        }
    }

    @Override
    protected BaseListAdapter<MonthlyCardHomeBean.MonthlyCardTicket>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        return new TicketHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_monthly_ticket"), parent, false));
    }

    class TicketHolder extends BaseListAdapter<MonthlyCardHomeBean.MonthlyCardTicket>.BaseViewHolder {
        TextView nameView;
        TextView valueView;
        TextView overView;
        TextView getButton;

        public TicketHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_name"));
            valueView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_value"));
            overView = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "tv_over"));
            getButton = itemView.findViewById(ResourceUtils.getWidgetId(itemView.getContext(), "btn_get"));
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void setData(@NonNull final MonthlyCardHomeBean.MonthlyCardTicket data, int position, List<Object> payload) {
            nameView.setText(data.getName());
            if ("discount".equals(data.getCategory())) {
                valueView.setText("折扣券 " + data.getRate() + "%");
            } else {
                // Integer division truncates: reduceamount 1050 shows as 10, and the same applies
                // to overamount below.
                valueView.setText("满减券 " + (data.getReduceamount() / 100) + "元");
            }
            if (data.getOveramount() == 0) {
                overView.setText("无门槛");
            } else {
                overView.setText("满" + (data.getOveramount() / 100) + "可用");
            }
            // Both states need vip; for non-members the button is always enabled and always calls
            // onGet.
            final boolean claimed = vip && data.getStatus() == 1;
            // Waiting lasts until startDate times 1000 plus 259,200,000 ms: with startDate
            // 1,000,000 s, the button stays disabled until the clock reaches 1,259,200,000 ms.
            boolean waiting = vip && isSecondBenefit && startDate != 0
                    && System.currentTimeMillis() < startDate * 1000 + 3 * 24 * 60 * 60 * 1000L;
            // A claimed ticket wins over waiting, so it stays enabled with the use label even
            // inside the window.
            getButton.setText(claimed ? "去使用" : waiting ? "未到时间" : "领取");
            getButton.setEnabled(claimed || !waiting);
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set after binding; claimed is
                    // captured at bind time.
                    if (listener == null) {
                        return;
                    }
                    if (claimed) {
                        listener.onUse(data);
                    } else {
                        listener.onGet(data, isSecondBenefit);
                    }
                }
            });
        }
    }

    /**
     * onGet also receives isSecondBenefit so one handler can serve both ticket lists.
     */
    public interface TicketListener {
        void onUse(MonthlyCardHomeBean.MonthlyCardTicket ticket);

        void onGet(MonthlyCardHomeBean.MonthlyCardTicket ticket, boolean isSecondBenefit);
    }
}
