/*
 * Backs a classic list of recharge amounts in yuan through getView. Each row shows the base
 * amount, the coin amount including any rebate, and a colored rebate percentage. getRebateRate
 * picks the percentage in one of two ways, chosen by rebateMode: a festival stage table in
 * AppState, or one global ratio. The rebate applies only while SdkConfig.rebateEnabled is set.
 * selectedPosition chooses which row gets the selected background, and setSelectedPosition redraws
 * the list so the highlight moves.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.List;

public class RechargeAdapter extends ContextListAdapter<Integer> {

    /**
     * Row views are cached in the row's tag, so recycled rows skip the lookups by name.
     */
    private static class RechargeHolder {
        private RelativeLayout container;
        private TextView realIconView;
        private TextView baseIconView;
        private TextView rebateView;
    }

    /**
     * -1 means nothing is selected; getSelectAmount then returns 0.
     */
    private int selectedPosition = -1;
    /**
     * Mode 0 uses the festival stages and mode 1 uses AppState.rebateRatio; any other mode gives
     * no rebate.
     */
    private int rebateMode = 0;

    public RechargeAdapter(List<Integer> data, Context context) {
        super(data, context);
    }

    /**
     * rate is a percentage added on top of the amount. For example, 100 yuan at 10 gives 110
     * coins. A rate of zero or below leaves the amount unchanged.
     */
    public String getAvailableCoin(float rate, int amount) {
        float coin = amount;
        if (rate > 0) {
            coin = amount * (1 + rate / 100);
        }
        return FormatUtils.getUnsignedAmount(coin) + FormatUtils.getString(context, "xy_bi");
    }

    public float getRebateRate(int amount) {
        if (SdkConfig.rebateEnabled) {
            if (rebateMode == 0) {
                // the stage whose [min, max) holds the amount in cents; at or above every stage the highest ratio applies
                int money = amount * 100;
                // maxMoney and maxRate only matter when no stage matches, and then they cover
                // every stage. For example, with stages [0,10000)→5 and [10000,50000)→10, 600 yuan
                // is 60000 and matches no stage, so 10 is returned.
                int maxMoney = 0;
                float maxRate = 0;
                if (!AppState.isFestivalRebateInvalid()) {
                    for (RebateResultBean.Stage stageBean : AppState.festivalRebateStages) {
                        maxMoney = Math.max(maxMoney, stageBean.getMaxmoney());
                        maxRate = Math.max(maxRate, stageBean.getRebateratio());

                        if (money >= stageBean.getMinmoney()
                                && money < stageBean.getMaxmoney()) {
                            return stageBean.getRebateratio();
                        }
                    }
                }
                // With no festival stages, maxMoney stays 0 and the result is maxRate, which is
                // also 0. An amount that falls in a gap between stages, below the highest max,
                // falls through to 0.
                if (money >= maxMoney) {
                    return maxRate;
                }
            } else if (rebateMode == 1) {
                // The global ratio applies only when rebateStatus is 0; a negative ratio is
                // clamped to 0.
                if (AppState.rebateStatus == 0) {
                    if (AppState.rebateRatio < 0) {
                        return 0;
                    } else {
                        return AppState.rebateRatio;
                    }
                }
            }
        }
        return 0;
    }

    public int getSelectAmount() {
        // Returns 0 for no selection or for a stale position after the list shrinks.
        return (selectedPosition < 0 || selectedPosition >= getCount())
                ? 0 : getItem(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_recharge"),
                    parent, false);
            holder = new RechargeHolder();
            holder.container = convertView.findViewById(ResourceUtils.getWidgetId(context, "container"));
            holder.realIconView = convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_real_icon"));
            holder.baseIconView = convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_base_icon"));
            holder.rebateView = convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_rebate"));
            convertView.setTag(holder);
        } else {
            holder = (RechargeHolder) convertView.getTag();
        }
        // The background is set on every call because recycled rows may carry the highlight of
        // another position.
        holder.container.setBackgroundResource(ResourceUtils.getDrawableId(context, selectedPosition == position
                ? "xy_common_item_selected_shape" : "xy_common_item_normal_shape"));
        Integer item = getItem(position);
        holder.baseIconView.setText("( " + item + FormatUtils.getString(context, "xy_yuan") + " )");
        float rebateRate = getRebateRate(item);
        holder.realIconView.setText(getAvailableCoin(rebateRate, item));
        if (rebateRate > 0) {
            int colorOrange = ResourceUtils.getColorId(context, "xy_common_orange");
            int colorBlue = ResourceUtils.getColorId(context, "xy_common_blue");
            // Orange marks a staged festival rebate and blue marks the global ratio.
            holder.rebateView.setTextColor(context.getResources().getColor(rebateMode == 0 ? colorOrange : colorBlue));
            // The float is printed as is, so 10 shows as "+10.0%".
            holder.rebateView.setText("+" + rebateRate + "%");
            holder.rebateView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row layout steady whether or not a rebate is shown.
            holder.rebateView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Does not refresh the list; the caller must trigger a redraw for the new mode to show.
     */
    public void setRebateMode(int mode) {
        rebateMode = mode;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }
}
