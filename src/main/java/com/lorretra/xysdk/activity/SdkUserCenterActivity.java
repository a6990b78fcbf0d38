/*
 * Shows the SDK center as a two-pane screen over a tappable background. The UserCenterFragment
 * menu sits in the left container, which slides in on open, and every other fragment opens in the
 * right container. The intent's "type" extra selects the first fragment, and fragments then call
 * onFragmentShow and onFragmentHide to move between pages. Right-hand fragments are tracked by
 * class name in a LinkedHashMap whose contents decide whether the right pane is visible and which
 * page back hides next. Closing through closeCenterView finishes the activity and, for host
 * packages other than one fixed name, brings back the small floating window.
 */
package com.lorretra.xysdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.DeviceUtils;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.fragment.BaseFragment;
import com.lorretra.xysdk.fragment.PayFragment2;
import com.lorretra.xysdk.fragment.UserCenterFragment;
import com.lorretra.xysdk.fragment.UserCenterFragment2;
import com.lorretra.xysdk.view.FloatWindowManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SdkUserCenterActivity extends FragmentActivity implements FragmentChangeListener {
    /**
     * Value of the "type" extra: 0 opens the menu, 1 the payment page, 2 the menu with nextPages;
     * -1 when the extra is absent.
     */
    private int pageType;
    private ArrayList<String> nextPages;
    /**
     * Right-hand fragments keyed by class simple name in insertion order; UserCenterFragment
     * instances are never stored, and a second fragment of the same class overwrites the first
     * one's value under its key.
     */
    private final LinkedHashMap<String, BaseFragment> fragments = new LinkedHashMap<>();

    private FrameLayout leftContainer;
    private RelativeLayout backgroundLayout;
    private FrameLayout rightContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getIntent().getIntExtra("type", -1);
        nextPages = getIntent().getStringArrayListExtra("nextPage");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayId(this, "sdk_main_layout"));
        initView();
        // 展示滑动的动画
        animateShow();
    }

    private int leftContainerId;
    private int rightContainerId;

    private void initView() {
        leftContainerId = ResourceUtils.getWidgetId(this, "container_left");
        leftContainer = findViewById(leftContainerId);
        rightContainerId = ResourceUtils.getWidgetId(this, "container_right");
        rightContainer = findViewById(ResourceUtils.getWidgetId(this, "container_right"));
        // Taps on the background outside both containers close the screen.
        backgroundLayout = findViewById(ResourceUtils.getWidgetId(this, "rl_bg"));
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCenterView();
            }
        });
        // 拦截容器上的点击，避免穿透到背景而关闭
        leftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Container widths follow the current orientation and are set before the first fragment is
        // added.
        setContainerSize();
        // Any other type, including the -1 default, adds no fragment.
        switch (pageType) {
            case 0:
                showUserCenter(null);
                break;
            case 1:
                showPaymentCenter();
                break;
            case 2:
                showUserCenter(nextPages);
                break;
        }
    }

    private void setContainerSize() {
        // Landscape places the panes side by side: the left one at the small dimension, and the
        // right one positioned to its right at the big one.
        if (DeviceUtils.isLandscape(this)) {
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            rightParams.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());
            rightParams.width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId(this, "xy_new1600_user_center_home_width_big"));
            rightContainer.setLayoutParams(rightParams);

            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            leftParams.width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId(this, "xy_new1600_user_center_home_width_small"));
            leftContainer.setLayoutParams(leftParams);
        } else {
            // Portrait drops the side-by-side rule and makes both containers full width, so they
            // cover the same horizontal span.
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            rightParams.removeRule(RelativeLayout.RIGHT_OF);
            rightParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rightContainer.setLayoutParams(rightParams);

            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            leftParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            leftContainer.setLayoutParams(leftParams);
        }
    }

    /**
     * 展示左侧容器滑动的动画
     */
    private void animateShow() {
        // Starts one full container width to the left (-1 relative to self) and slides back to its
        // laid-out position over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(500);
        leftContainer.startAnimation(translateAnimation);
    }

    /**
     * 展示用户中心
     */
    private void showUserCenter(ArrayList<String> nextPages) {
        // Type 2 hands its list on: the menu opens the first page named in it.
        BaseFragment userCenterFragment = new UserCenterFragment();
        userCenterFragment.setFragmentChangeListener(this);
        userCenterFragment.updateNextPage(nextPages);
        onFragmentShow(userCenterFragment);
    }

    /**
     * 展示充值中心
     */
    private void showPaymentCenter() {
        BaseFragment payFragment = PayFragment2.newInstance();
        payFragment.setFragmentChangeListener(this);
        onFragmentShow(payFragment);
    }

    @Override
    public void onFragmentShow(BaseFragment fragment) {
        // Each stored right-hand fragment goes through onFragmentHide before the new one is shown;
        // that call also removes its map entry, may collapse the right container and, for a
        // UserCenterFragment2, closes the screen.
        for (BaseFragment baseFragment : fragments.values()) {
            onFragmentHide(baseFragment);
        }
        switchFragment(fragment);
        // The menu fragment stays out of the map; any other fragment is recorded, and since the
        // map holds at least that entry after put, the right container is made visible.
        if (!(fragment instanceof UserCenterFragment)) {
            fragments.put(fragment.getClass().getSimpleName(), fragment);
            if (fragments.size() >= 1) {
                rightContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFragmentHide(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment).commit();
        // Closes when nothing is stored, as when a fragment hides itself with the right pane
        // already empty, or whenever the hidden fragment is a UserCenterFragment2.
        if (fragments.isEmpty() || fragment instanceof UserCenterFragment2) {
            closeCenterView();
        }
        // Removal is by class name, not by instance. For example, with only PayFragment2 stored,
        // hiding it leaves the map empty and sets the right container to GONE.
        fragments.remove(fragment.getClass().getSimpleName());
        if (fragments.size() == 0) {
            rightContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭用户中心的所有view
     */
    private void closeCenterView() {
        // Finishing comes first; the small floating window is then recreated on SdkConfig.activity
        // for every host package except the one compared here.
        finish();
        if (!"com.lorretra.market".equals(getApplicationContext().getPackageName())) {
            FloatWindowManager.createSmallWindow(SdkConfig.activity);
        }
    }

    private void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            // The menu fragment goes to the left container and every other fragment to the right
            // one; each first add also records a back-stack entry, while later shows only unhide
            // the instance.
            transaction.add(fragment instanceof UserCenterFragment ? leftContainerId : rightContainerId, fragment);
            transaction.addToBackStack(null);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back hides the entry inserted last, since LinkedHashMap iterates in insertion order and
        // re-putting an existing key keeps its place. With entries A then B, back hides B, then A,
        // and a third back finds the map empty and closes the screen.
        if (!fragments.isEmpty()) {
            onFragmentHide((BaseFragment) fragments.values().toArray()[fragments.size() - 1]);
        } else {
            closeCenterView();
        }
    }
}
