/*
 * Lists member privileges under a fixed header row, mapping each row to ContextListAdapter's items
 * with an offset of one.
 */
package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * Member privileges. Row 0 is the list header; row n shows privilege n-1.
 */
public class PrivilegeAdapter extends ContextListAdapter<LevelListResultBean.PrivilegesInfo> {

    public PrivilegeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // The extra count is the header, so even an empty list shows one row.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(ResourceUtils.getLayId(context, "xy_item_text_row"), parent, false);
        }
        TextView name = view.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
        TextView value = view.findViewById(ResourceUtils.getWidgetId(context, "tv_value"));
        if (position == 0) {
            name.setText(FormatUtils.getString(context, "xy_title_privilege"));
            // Cleared because views are recycled; a reused privilege row would otherwise keep its
            // level text.
            value.setText("");
        } else {
            // Position 1 reads item 0, so the last row reads the last item.
            LevelListResultBean.PrivilegesInfo info = getItem(position - 1);
            name.setText(info.getName());
            // Level 3 is shown as V3.
            value.setText("V" + info.getLevel());
        }
        return view;
    }
}
