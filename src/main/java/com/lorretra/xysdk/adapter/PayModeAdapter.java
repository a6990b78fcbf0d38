/*
 * Builds the list of pay modes once in the constructor, keeping mode number, icon and label in
 * three parallel lists that always share an index. Optional coin pay comes first, then registry
 * items allowed on this device whose description maps to a known mode. The grid shows them and
 * marks selectPosition as activated; callers move it with updateSelectPosition and read the chosen
 * mode with getSelectPayMode.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.common.PayItemRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式grid：逍遥币支付（可选）与支付方式列表中本设备可用的方式，第一项默认选中
 */
public class PayModeAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    // 支付方式编号：0 逍遥币，1 支付宝，2 支付宝扫码，3 微信H5，4 微信扫码，5 银联
    private final List<Integer> payModes = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private int selectPosition = 0;

    public PayModeAdapter(boolean showXyPay, Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        if (showXyPay) {
            addPayMode(0, ResourceUtils.getDrawableId(context, "xy_ic_pay_xyb"), FormatUtils.getString(context, "xy_pay_mode_xyb"));
        }
        // The registry list is filled lazily the first time any adapter needs it.
        if (PayItemRegistry.items == null) {
            PayItemRegistry.initPayitemList();
        }
        for (PayItem item : PayItemRegistry.items) {
            // device 1 只在手机上显示，2 只在模拟器上显示
            if (item == null || (item.getWhere() == 1 && SdkConfig.isEmulator()) || (item.getWhere() == 2 && !SdkConfig.isEmulator())) {
                continue;
            }
            // A description outside the mapping yields -1 and the item is left out silently, so
            // the labels must match exactly.
            int payMode = getPayMode(item.getDesc());
            if (payMode > 0) {
                addPayMode(payMode, item.getResId(), item.getDesc());
            }
        }
    }

    /**
     * Only returns 1 to 5 or -1; 0 is never produced here, so coin pay can only enter through
     * showXyPay.
     */
    private static int getPayMode(String name) {
        if ("支付宝".equals(name)) return 1;
        if ("支付宝扫码支付".equals(name)) return 2;
        if ("微信支付".equals(name)) return 3;
        if ("微信扫码支付".equals(name)) return 4;
        if ("银联手机支付".equals(name)) return 5;
        return -1;
    }

    private void addPayMode(int payMode, int icon, String name) {
        payModes.add(payMode);
        icons.add(icon);
        names.add(name);
    }

    public void updateSelectPosition(int position) {
        // No bounds check; a position past the end makes getSelectPayMode return -1 and no cell
        // appears activated.
        selectPosition = position;
        notifyDataSetChanged();
    }

    /** 选中的支付方式编号，无可用方式时为-1 */
    public int getSelectPayMode() {
        // With no modes at all, position 0 is not below size 0, so -1 comes back instead of an
        // exception.
        return selectPosition < payModes.size() ? payModes.get(selectPosition) : -1;
    }

    @Override
    public int getCount() {
        return payModes.size();
    }

    @Override
    public Integer getItem(int position) {
        return payModes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_pay_mode"), parent, false);
        }
        ImageView iconView = convertView.findViewById(ResourceUtils.getWidgetId(context, "iv_pay_mode"));
        TextView nameView = convertView.findViewById(ResourceUtils.getWidgetId(context, "tv_pay_mode"));
        iconView.setImageResource(icons.get(position));
        nameView.setText(names.get(position));
        // Reset on every bind so a recycled cell does not stay activated after the selection
        // moves.
        convertView.setActivated(position == selectPosition);
        return convertView;
    }
}
