/*
 * Shows the member level rules as a list with one row per level: the level name, marked when it is
 * the user's current level, and the growth that level needs. The rows come from AppState's cached
 * level list and current level rather than from a request, so loadData does nothing and initData
 * fills the list directly through updateData. The back button asks the fragment change listener to
 * hide this page.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员等级规则: each level with the growth it needs, from the level list MemberFragment loaded.
 */
public class LevelFragment extends BaseFragment {
    private TextView backButton;
    private TextView titleView;
    private ListView levelListView;

    public static LevelFragment newInstance() {
        Bundle args = new Bundle();
        LevelFragment fragment = new LevelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_level");
    }

    @Override
    protected String logTag() {
        return LevelFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        levelListView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_levels"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(LevelFragment.this);
                }
            }
        });
        titleView.setText(FormatUtils.getString(context, "xy_member_rules"));
        updateData();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (LevelListResultBean.LevelInfo info : AppState.getLevelList()) {
            Map<String, String> row = new HashMap<>();
            // Take a level of 3 with growth 500 that equals AppState.currentLevel: the name reads
            // "V3" plus the current-level text, and the value reads the growth label followed by
            // 500. Other levels get no suffix.
            row.put("name", "V" + info.getLevel() + (info.getLevel().equals(AppState.currentLevel)
                    ? FormatUtils.getString(context, "xy_current_level") : ""));
            row.put("value", FormatUtils.getString(context, "xy_growth_value") + info.getGrowth());
            rows.add(row);
        }
        // A new adapter is set on every call, so calling updateData again rebuilds the whole list
        // from AppState. The "name" and "value" keys pair with the tv_name and tv_value ids by
        // their position in the two arrays.
        levelListView.setAdapter(new SimpleAdapter(context, rows, ResourceUtils.getLayId(context, "xy_item_text_row"),
                new String[]{"name", "value"},
                new int[]{ResourceUtils.getWidgetId(context, "tv_name"), ResourceUtils.getWidgetId(context, "tv_value")}));
    }
}
