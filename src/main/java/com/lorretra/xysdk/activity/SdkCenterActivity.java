/*
 * Hosts the SDK's full-screen center screen, where the launching intent's "type" extra picks a
 * first fragment that slides in from the left inside the left container. Fragments report back
 * through onFragmentShow and onFragmentHide. The activity tracks the visible page in
 * currentFragment and keys each shown page by its getIndex value, so hiding a page can step back
 * to the one with the next lower index. Hiding the index-0 page or tapping the right-hand area
 * goes through closeCenterView, which finishes and, for host packages other than one fixed name,
 * brings back the small floating window.
 */
package com.lorretra.xysdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.DeviceUtils;
import com.lorretra.xysdk.listener.FragmentChangeListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.fragment.BaseFragment;
import com.lorretra.xysdk.fragment.PayFragment2;
import com.lorretra.xysdk.fragment.UserCenterFragment2;
import com.lorretra.xysdk.view.FloatWindowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkCenterActivity extends FragmentActivity implements FragmentChangeListener {
    // 当前显示的fragment
    private BaseFragment currentFragment;
    /**
     * Value of the "type" extra: 0 opens the user center, 1 the payment center, 2 the user center
     * with nextPages; -1 when the extra is absent.
     */
    private int pageType;
    private ArrayList<String> nextPages;
    /**
     * Shown fragments keyed by getIndex; a later fragment with the same index replaces the earlier
     * entry.
     */
    private final HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    private FrameLayout leftContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getIntent().getIntExtra("type", -1);
        nextPages = getIntent().getStringArrayListExtra("nextPage");
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayId(this, "xy_main_layout"));
        initView();
        // 展示滑动的动画
        animateShow();
    }

    private int leftContainerId;

    private void initView() {
        leftContainerId = ResourceUtils.getWidgetId(this, "container_left");
        leftContainer = findViewById(leftContainerId);
        LinearLayout mRight = findViewById(ResourceUtils.getWidgetId(this, "container_right"));
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCenterView();
            }
        });
        // The right-hand area serves as a tap-to-close margin only in landscape; in portrait it
        // takes no space.
        if (!DeviceUtils.isLandscape(this)) {
            mRight.setVisibility(View.GONE);
        } else {
            mRight.setVisibility(View.VISIBLE);
        }
        // Any other type, including the -1 default, adds no fragment and leaves the left container
        // empty.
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
        BaseFragment userCenterFragment = UserCenterFragment2.newInstance(nextPages);
        userCenterFragment.setFragmentChangeListener(this);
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
        switchFragment(fragment);
        currentFragment = fragment;
        // Recorded after switching so onFragmentHide can find the previous page by index.
        fragments.put(fragment.getIndex(), fragment);
    }

    @Override
    public void onFragmentHide(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(fragment).commit();
        int fragmentIndex = fragment.getIndex();
        // Index 0 is treated as the root page, so hiding it closes the whole screen.
        if (fragmentIndex == 0) {
            currentFragment = null;
            closeCenterView();
        } else {
            // Otherwise the page one index lower becomes current, e.g. hiding index 3 returns to
            // index 2; for index 1 both branches look up key 0. If nothing is stored under that
            // key, currentFragment becomes null and the next back press finishes.
            if (fragmentIndex == 1) {
                currentFragment = fragments.get(0);
            } else {
                currentFragment = fragments.get(fragmentIndex - 1);
            }
            if (currentFragment != null) {
                // The revealed page gets updateData before it is seen again, since hide and show
                // reuse the same instance.
                currentFragment.updateData();
            }
        }
    }

    /**
     * 关闭用户中心的所有view
     */
    private void closeCenterView() {
        finish();
        // Finishing comes first; the small floating window is then recreated on SdkConfig.activity
        // for every host package except the one compared here.
        if (!"com.lorretra.market".equals(getApplicationContext().getPackageName())) {
            FloatWindowManager.createSmallWindow(SdkConfig.activity);
        }
    }

    private void switchFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first show adds the fragment to the left container with a back-stack entry; later
        // shows only unhide the existing instance.
        if (!fragment.isAdded()) {
            transaction.add(leftContainerId, fragment);
            transaction.addToBackStack(null);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same hide path a fragment would use; with no current page it finishes
        // without restoring the floating window.
        if (currentFragment != null) {
            onFragmentHide(currentFragment);
        } else {
            finish();
        }
    }
}
