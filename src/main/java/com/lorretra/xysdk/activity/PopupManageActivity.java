/*
 * Hosts a queue of popup fragments in one container and shows one at a time; each fragment reports
 * back through FragmentChangeListener when it closes.
 */
package com.lorretra.xysdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorretra.xysdk.fragment.BaseFragment;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;

/**
 * 登录后的弹框：按PopupManage给出的顺序逐个显示，最后一个关闭后结束。
 */
public class PopupManageActivity extends FragmentActivity implements FragmentChangeListener {
    private final ArrayList<BaseFragment> popups = new ArrayList<>();
    private BaseFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayId(this, "xy_activity_popup_manage"));
        // Takes a copy of the queue at creation, so later changes to the list in PopupManage do
        // not reach this activity.
        popups.addAll(PopupManage.getInstance().getLstFragments());
        showNext();
    }

    private void showNext() {
        if (popups.isEmpty()) {
            finish();
            return;
        }
        BaseFragment fragment = popups.remove(0);
        fragment.setFragmentChangeListener(this);
        onFragmentShow(fragment);
    }

    @Override
    public void onFragmentShow(BaseFragment fragment) {
        current = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtils.getWidgetId(this, "fl_popup_container"), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onFragmentHide(BaseFragment fragment) {
        // Ignores hides from a fragment that is no longer current, so a late or repeated call
        // cannot skip a popup.
        if (fragment != current) {
            return;
        }
        current = null;
        showNext();
    }

    @Override
    public void onBackPressed() {
        if (current != null) {
            onFragmentHide(current);
        }
    }
}
