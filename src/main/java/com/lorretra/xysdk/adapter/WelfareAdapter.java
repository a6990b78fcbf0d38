/*
 * Binds welfare list rows: each row layout is inflated once, its child views are cached in a
 * ViewHolder stored as the view tag, and every call to getView rebinds the item's icon, name, date
 * range, description and action button. The button's drawable, text color, label and click
 * behavior are chosen from the item type and, for type 3, from its status and code. Some clicks
 * open a market detail page or a web view directly through IntentFactory with SdkConfig.activity.
 * Others are forwarded to the OnWelfareActionListener given to setListener, and nothing happens
 * while no listener is set. The three color resource ids are resolved once in the constructor and
 * reused for every row.
 */
package com.lorretra.xysdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.IntentFactory;

/**
 * Welfare Adapter
 */
public class WelfareAdapter extends ContextListAdapter<WelfareInfoBean> {
    /**
     * Stay -1 until the constructor resolves them by name; updateDesc and updateBtn pass them to
     * getColor.
     */
    private int whiteColorId = -1;
    private int blueColorId = -1;
    private int orangeColorId = -1;
    /**
     * Read when a click happens rather than when the row is bound, so a listener set after the
     * rows are shown still receives clicks.
     */
    private OnWelfareActionListener listener;

    public WelfareAdapter(Context context) {
        super(context);
        // Resolving the ids once here avoids a name lookup for every bound row.
        whiteColorId = ResourceUtils.getColorId(context, "xy_white");
        blueColorId = ResourceUtils.getColorId(context, "xy_common_blue");
        orangeColorId = ResourceUtils.getColorId(context, "xy_common_orange");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final WelfareInfoBean bean = getItem(position);

        // A null view means no recycled row is available; inflating with attachToRoot false gives
        // the row the parent's layout params without adding it to the parent.
        if (view == null) {
            int layId = ResourceUtils.getLayId(context, "xy_item_welfare");
            view = inflater.inflate(layId, parent, false);
            holder = new ViewHolder();
            holder.icon = view.findViewById(ResourceUtils.getWidgetId(context, "iv_icon"));
            holder.nameText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
            holder.dateText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_date"));
            holder.descText = view.findViewById(ResourceUtils.getWidgetId(context, "tv_desc"));
            holder.actionButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn"));
            view.setTag(holder);
        } else {
            // A recycled row keeps whatever the previous item set, which is why every property is
            // bound again below for each item.
            holder = (ViewHolder) view.getTag();
        }

        holder.icon.setBackgroundResource(getIconBg(bean.getType()));
        holder.nameText.setText(bean.getName());

        // Joins the two strings around a dash, so the values "A" and "B" display as "A - B".
        holder.dateText.setText(getDate(bean.getStartDate(), bean.getEndDate()));
        updateDesc(position, holder.descText, bean.getDesc());
        updateBtn(holder.actionButton, bean);

        return view;
    }

    private String getDate(String startDate, String endDate) {
        return startDate + " - " + endDate;
    }

    private void updateDesc(int position, TextView textView, String desc) {
        if (textView == null) return;

        // An empty or null description hides the view; a non-empty one makes it visible again,
        // since the row may have been hidden by an earlier item.
        if (TextUtils.isEmpty(desc)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(desc);
            int colorId = blueColorId;
            // Alternates by row parity: position 0 is blue, 1 is orange, 2 is blue again.
            if (position % 2 != 0) colorId = orangeColorId;
            textView.setTextColor(context.getResources().getColor(colorId));
        }
    }

    private void updateBtn(TextView textView, WelfareInfoBean bean) {
        if (textView == null) return;

        // Clears the listener a recycled button may still carry, so a branch that sets no listener
        // cannot fire the previous row's action.
        textView.setOnClickListener(null);

        // Copied into final locals so the anonymous click listeners below can capture them.
        final String status = bean.getStatus();
        final String code = bean.getCode();
        final String url = bean.getUrl();
        final String method = bean.getMethod();
        final int type = bean.getType();

        switch (type) {
            case 1://活动
                textView.setBackgroundResource(ResourceUtils.getDrawableId(context, "xy_orange_btn_selector"));
                textView.setTextColor(context.getResources().getColor(whiteColorId));
                textView.setText(FormatUtils.getString(context, "xy_btn_participate"));

                // An activity row gets a click handler only when it has a URL.
                if (!TextUtils.isEmpty(url)) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "detail" parses an id and a source from the URL and opens the market
                            // detail page with fixed source tags. "activity" and "activityEx" open
                            // the URL in the default web view. Any other method does nothing.
                            if ("detail".equals(method)) {
                                String id = FormatUtils.parseId(url);
                                String from = FormatUtils.parseFrom(url);
                                IntentFactory.startMarketAppDetails(SdkConfig.activity, id, from, "sdkwelfare", "1");
                            } else if ("activity".equals(method) || "activityEx".equals(method)) {
                                IntentFactory.startDefWebView(SdkConfig.activity, url);
                            }
                        }
                    });
                }
                break;
            case 2://优惠券
                textView.setBackgroundResource(ResourceUtils.getDrawableId(context, "xy_green_btn_selector"));
                textView.setTextColor(context.getResources().getColor(whiteColorId));
                textView.setText(FormatUtils.getString(context, "xy_btn_check"));

                // Coupon rows are always clickable and only delegate to the listener.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onCouponClick();
                    }
                });
                break;
            case 3://礼包
                // The button copies the code only when a code is present and the status is "1"; an
                // empty code with status "1" falls through to neither branch.
                if (!TextUtils.isEmpty(code) && "1".equals(status)) {//已领取
                    textView.setBackgroundResource(ResourceUtils.getDrawableId(context, "xy_blue_btn_selector"));
                    textView.setTextColor(context.getResources().getColor(whiteColorId));
                    textView.setText(FormatUtils.getString(context, "xy_btn_copy_gift_code"));

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onCopyGiftClick(code);
                        }
                    });
                } else if ("0".equals(status)) {//未领取
                    textView.setBackgroundResource(ResourceUtils.getDrawableId(context, "xy_light_blue_btn_selector"));
                    textView.setTextColor(context.getResources().getColor(blueColorId));
                    textView.setText(FormatUtils.getString(context, "xy_btn_click_receive"));

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is read from the bean at click time and must be non-empty
                            // before it is passed on.
                            if (listener != null && !TextUtils.isEmpty(bean.getId())) {
                                listener.onReceiveGiftClick(bean.getId());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns -1 for any type other than 1, 2 or 3.
     */
    private int getIconBg(int type) {
        int res = -1;
        switch (type) {
            case 1:
                res = ResourceUtils.getDrawableId(context, "xy_icon_mini_activity");
                break;
            case 2:
                res = ResourceUtils.getDrawableId(context, "xy_icon_mini_coupon");
                break;
            case 3:
                res = ResourceUtils.getDrawableId(context, "xy_icon_mini_gift");
                break;
        }
        return res;
    }

    public void setListener(OnWelfareActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the child views found once at inflation, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView dateText;
        private TextView descText;
        private TextView actionButton;
    }

    /**
     * Implemented by the screen that owns the list; it receives the gift code to copy, the gift id
     * to claim, or a bare coupon click.
     */
    public interface OnWelfareActionListener {
        void onCopyGiftClick(String code);

        void onReceiveGiftClick(String id);

        void onCouponClick();
    }
}
