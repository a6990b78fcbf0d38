/*
 * The real-name page of the older user centre. It fills a generic entry layout with the back
 * button, the title, one row name and the row's value. The value shows the real-name status from
 * SdkConfig.userInfo. Tapping the row opens AuthDialog, and this fragment listens to it. Both
 * success callbacks refresh the value. Nothing is fetched from the network, so loadData is empty.
 */
package com.lorretra.xysdk.fragment;

import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.AuthDialog;

/**
 * 实名认证 page of the older user center: the real-name status; tapping the row opens AuthDialog.
 */
public class AuthFragment extends BaseFragment implements AuthListener {
    private TextView backButton;
    private TextView titleView;
    private TextView nameView;
    private TextView valueView;
    private AuthDialog authDialog;

    @Override
    protected int layoutId() {
        // It reuses the shared entry layout, so the ids looked up in initView must exist there.
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_entry");
    }

    @Override
    protected String logTag() {
        return AuthFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        nameView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_name"));
        valueView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_value"));
        view.findViewById(ResourceUtils.getWidgetId(context, "container_entry")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and reused, with this fragment as its listener. The
                // isShowing check stops a double tap from showing it twice.
                if (authDialog == null) {
                    authDialog = new AuthDialog(getContext());
                    authDialog.setListener(AuthFragment.this);
                }
                if (!authDialog.isShowing()) {
                    authDialog.show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The back button does nothing until a fragmentChangeListener is set. When set, it asks
        // that listener to hide this page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(AuthFragment.this);
                }
            }
        });
        // The title and the row name use the same string.
        titleView.setText(FormatUtils.getString(context, "xy_title_auth"));
        nameView.setText(FormatUtils.getString(context, "xy_title_auth"));
        updateData();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
        // SdkConfig.userInfo must already be set when this page is built, because it is read here
        // without a null check.
        valueView.setText(FormatUtils.getString(context,
                SdkConfig.userInfo.isRealNameAuth() ? "xy_authorized" : "xy_unauthorized"));
    }

    @Override
    public void onAuthSuccess() {
        updateData();
    }

    @Override
    public void onChangeSuccess() {
        updateData();
    }
}
