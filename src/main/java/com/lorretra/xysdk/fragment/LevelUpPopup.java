/*
 * Level-up notice popup: the new level travels in the argument bundle, is read back in
 * getParameter and is shown in a formatted message. The OK button asks the fragment change
 * listener to hide the popup, and nothing else is loaded or refreshed.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 升级通知弹框
 */
public class LevelUpPopup extends BaseFragment {
    private int level;

    public static LevelUpPopup newInstance(LevelUpBaseBean.Info info) {
        Bundle bundle = new Bundle();
        // Only the level int is kept from info, under the "level" key that getParameter reads
        // back.
        bundle.putInt("level", info.getLevel());
        LevelUpPopup f = new LevelUpPopup();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_level_up");
    }

    @Override
    protected String logTag() {
        return LevelUpPopup.class.getName();
    }

    @Override
    protected void getParameter(Bundle bundle) {
        level = bundle.getInt("level");
    }

    @Override
    protected void initView(View rootView) {
        TextView levelText = rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_level"));
        // The level is put into the xy_float_level_up format string with String.format, so that
        // string must hold a placeholder that accepts an int.
        levelText.setText(String.format(FormatUtils.getString(context, "xy_float_level_up"), level));
        rootView.findViewById(ResourceUtils.getWidgetId(context, "btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentChangeListener.onFragmentHide(LevelUpPopup.this);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void updateData() {
    }
}
