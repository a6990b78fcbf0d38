/*
 * Detail page for one member privilege, picked by its index into AppState.getPrivilegesList(); it
 * shows the privilege name and the level from which it applies. The index arrives in the argument
 * bundle and can later be replaced through setPosition, which lets one instance be pointed at
 * another privilege. Nothing is fetched, because updateData only reads the cached list.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * One member privilege: its name and the level from which it applies.
 */
public class PrivilegeFragment extends BaseFragment {
    private TextView backButton;
    private TextView titleView;
    private TextView nameView;
    private TextView descView;
    private int position;

    public static PrivilegeFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        PrivilegeFragment fragment = new PrivilegeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPosition(int position) {
        this.position = position;
        // When isPrepared is false, only the index is stored, and the updateData call in initData
        // later reads the stored value.
        if (isPrepared) {
            updateData();
        }
    }

    @Override
    protected void getParameter(Bundle arguments) {
        super.getParameter(arguments);
        position = arguments.getInt("position");
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_privilege");
    }

    @Override
    protected String logTag() {
        return PrivilegeFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        nameView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
        descView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_desc"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(PrivilegeFragment.this);
                }
            }
        });
        titleView.setText(FormatUtils.getString(context, "xy_title_privilege"));
        // The name and level are filled straight from the cached list, so loadData has nothing to
        // fetch.
        updateData();
    }

    @Override
    protected void loadData() {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateData() {
        // position must be a valid index into the privileges list, because List.get throws
        // IndexOutOfBoundsException otherwise.
        LevelListResultBean.PrivilegesInfo info = AppState.getPrivilegesList().get(position);
        nameView.setText(info.getName());
        // For a privilege with level 5, the text is "V5" followed by the from-level suffix string.
        descView.setText("V" + info.getLevel() + FormatUtils.getString(context, "xy_privilege_from_level"));
    }
}
