/*
 * Shows coupons in a RecyclerView list built on BaseListAdapter, and has static helpers that other
 * screens can reuse to format a coupon's value, spend threshold and expiry date. The adapter
 * starts with no list; onCreate inflates one row layout whose name is resolved at runtime. onBind
 * passes each bean to the row holder. The holder's setData fills in the value and condition text
 * through updateValueAndConditions, then the name, expiry date and usage scope.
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

import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter2 extends BaseListAdapter<CouponBaseBean> {
    /**
     * Puts the already formatted amount into a fixed Chinese spend-threshold phrase, so the caller
     * chooses the decimal format.
     */
    public static String getConditions(String money) {
        return "满" + money + "元可用";
    }

    /**
     * Joins the localized validity-period prefix from the string resources with the date that
     * FormatUtils produces from the timestamp.
     */
    public static String getTime(long timestamp, Context context) {
        return FormatUtils.getString(context, "xy_prefix_period_validity") + FormatUtils.getDate(timestamp);
    }

    @SuppressLint("SetTextI18n")
    public static void updateValueAndConditions(TextView textValue, TextView textConditions, TextView textTag, CouponBaseBean couponBean) {
        if (textValue != null && textConditions != null) {
            if (CouponBaseBean.CATEGORY_DISCOUNT.equals(couponBean.getCategory())) {
                String rate = String.valueOf(couponBean.getRate());
                // Reads the rate as digits and inserts a point after the first one, so it needs at
                // least two digits. For example, 85 gives "8.5折", and 850 also gives "8.5" because
                // later digits are dropped.
                textValue.setText(rate.substring(0, 1) + "." + rate.substring(1, 2) + "折");
                textTag.setVisibility(View.GONE);

                textConditions.setVisibility(View.GONE);
            } else if (CouponBaseBean.CATEGORY_COUPON.equals(couponBean.getCategory())) {
                // Amounts are stored in hundredths. Pattern "0.##" drops trailing zeros, so 1050
                // shows as "10.5" and 2000 shows as "20".
                double money = couponBean.getReduceamount() / 100d;
                double limit = couponBean.getOveramount() / 100d;
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                String moneyText = decimalFormat.format(money);
                String limitText = decimalFormat.format(limit);
                textValue.setText(moneyText);
                textConditions.setText(getConditions(limitText));

                // These views are shown again on purpose, because a recycled holder may still have
                // them hidden by the discount branch.
                textConditions.setVisibility(View.VISIBLE);
                textTag.setVisibility(View.VISIBLE);
            }
        }
    }

    protected Context context;

    protected LayoutInflater inflater;

    public CouponAdapter2(Context context) {
        // No list at construction; rows appear only once data is handed to the base adapter.
        super(null);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void onBind(RecyclerView.ViewHolder holder, int position, CouponBaseBean data, List<Object> payload) {
        // Only rows built by onCreate are bound; any other holder type is ignored.
        if (holder instanceof CouponHolder) {
            ((CouponHolder) holder).setData(data, position, payload);
        }
    }

    @Override
    protected BaseListAdapter<CouponBaseBean>.BaseViewHolder onCreate(ViewGroup parent, int viewType) {
        return new CouponHolder(inflater.inflate(ResourceUtils.getLayId(context, "xy_item_coupons_new"), parent, false));
    }

    class CouponHolder extends BaseListAdapter<CouponBaseBean>.BaseViewHolder {
        TextView tvName;
        TextView tvDate;
        TextView textValue;
        TextView textConditions;
        TextView textTag;
        TextView tvUse;

        /**
         * Each view is looked up by name once per holder, so later binds can reuse the references.
         */
        public CouponHolder(View itemView) {
            super(itemView);
            textValue = itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_money"));
            textTag = itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_money_tag"));
            textConditions = itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_money_description"));
            tvName = itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
            tvUse = itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_use"));
            tvDate = itemView.findViewById(ResourceUtils.getWidgetId(context, "tv_date"));
        }

        @Override
        @SuppressLint("SetTextI18n")
        protected void setData(@NonNull CouponBaseBean data, int position, List<Object> payload) {
            // Sets the value and conditions first, then the plain text fields. Every bind
            // overwrites name, date and scope, so recycled rows show nothing stale in those views.
            updateValueAndConditions(textValue, textConditions, textTag, data);
            tvName.setText(data.getName());
            tvDate.setText(getTime(data.getEnddate(), context));
            tvUse.setText(FormatUtils.getCouponsInfo(context, data.getLimittype(), data.getApps()));
        }
    }
}
