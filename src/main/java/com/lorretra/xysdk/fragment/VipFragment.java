/*
 * Shows the VIP page: a horizontal strip of level groups, a four-column grid of privileges and a
 * horizontal row of coupons. The page's colors and content follow the level group scrolled into
 * view. initData builds the level adapter for AppState.currentLevel and, on API 23 and later, a
 * scroll listener that repaints the page when the group in focus changes. loadData either
 * refreshes the account first and then restarts through initData and loadData, or fetches the
 * level list, creates the privilege and coupon adapters, paints the first group, and scrolls to
 * the user's group after 200 ms. updateData does nothing, so all refreshing goes through loadData.
 */
package com.lorretra.xysdk.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.SpacingItemDecoration;
import com.lorretra.xysdk.adapter.TicketAdapter2;
import com.lorretra.xysdk.adapter.VipLevelAdapter;
import com.lorretra.xysdk.adapter.VipPrivilegeAdapter;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.constant.ViewConstant;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.GradientView;

import java.util.LinkedList;
import java.util.List;

public class VipFragment extends BaseFragment {

    RecyclerView levelRecycler;

    RecyclerView featureRecycler;

    RecyclerView couponRecycler;

    LinearLayout backgroundLayout;

    TextView titleView;

    TextView ruleView;

    TextView featureView;

    GradientView leftGradient;

    GradientView rightGradient;

    VipLevelAdapter levelAdapter;

    VipPrivilegeAdapter featureAdapter;

    TicketAdapter2 couponAdapter;

    /**
     * Holds the adapter index of the group the page was last painted for. It starts at 0, which
     * matches the first group painted after the level list loads.
     */
    private float lastScrollPosition = 0;

    /**
     * Needs featureAdapter and couponAdapter, which exist only after the level-list answer. The
     * resource names from VIP_INFO are resolved at runtime. setType writes to the ticket objects
     * of the group itself, so the weekly and monthly lists keep those types afterwards.
     */
    private void updateViewColor(ViewConstant.VIP_INFO vipInfo, LevelListResultBean.LevelGroupInfo levelGroupInfo) {
        backgroundLayout.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), vipInfo.getBgID()));
        titleView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), vipInfo.getTextColorID())));
        ruleView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), vipInfo.getTextColorID())));
        featureView.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), vipInfo.getTextColorID())));
        leftGradient.setStartColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), vipInfo.getGradientColorID())));
        rightGradient.setStartColor(getContext().getResources().getColor(ResourceUtils.getColorId(getContext(), vipInfo.getGradientColorID())));

        featureAdapter.setCurrentInfo(levelGroupInfo);

        // Weekly tickets are type 0, monthly tickets type 1
        List<LevelListResultBean.TicketInfo> infos = new LinkedList<>();
        for (LevelListResultBean.TicketInfo ticket : levelGroupInfo.getWeek_tickets()) {
            ticket.setType(0);
            infos.add(ticket);
        }
        for (LevelListResultBean.TicketInfo ticket : levelGroupInfo.getMonth_tickets()) {
            ticket.setType(1);
            infos.add(ticket);
        }
        couponAdapter.addAll(infos, true);
    }

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected String logTag() {
        return VipFragment.class.getSimpleName();
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_vip");
    }

    @Override
    protected void initView(View view) {
        levelRecycler = view.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv"));
        featureRecycler = view.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv_feature"));
        backgroundLayout = view.findViewById(ResourceUtils.getWidgetId(getContext(), "ll_bg"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_title"));
        ruleView = view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_rule"));
        featureView = view.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_feature"));
        couponRecycler = view.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv_coupons"));
        leftGradient = view.findViewById(ResourceUtils.getWidgetId(getContext(), "gradient_left"));
        rightGradient = view.findViewById(ResourceUtils.getWidgetId(getContext(), "gradient_right"));
        // Only the left gradient is reversed; the right one keeps its default direction.
        leftGradient.setLeftToRight(false);
    }

    @Override
    protected void initData() {
        // Without a level, neither the adapter nor the scroll listener is set up. Any other value
        // must parse as an int, or parseInt throws.
        if (AppState.currentLevel == null) {
            return;
        }
        levelAdapter = new VipLevelAdapter(getContext(), Integer.parseInt(AppState.currentLevel));
        levelRecycler.setAdapter(levelAdapter);
        levelRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        List<ViewConstant.VIP_INFO> vipInfoList = new LinkedList<>();
        for (ViewConstant.VIP_INFO vipInfo : ViewConstant.VIP_INFO.values()) {
            vipInfoList.add(vipInfo);
        }

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the page
        // keeps the colors it was first painted with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            levelRecycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Starts from the last visible item and steps back one when its left edge is
                    // past the middle of the strip. For example, with items 2 and 3 visible and
                    // item 3's x greater than half the width, the focus is item 2.
                    float currentPosition = ((LinearLayoutManager) levelRecycler.getLayoutManager()).findLastVisibleItemPosition();
                    int firstVisibleItem = ((LinearLayoutManager) levelRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastVisibleItem = ((LinearLayoutManager) levelRecycler.getLayoutManager()).findLastVisibleItemPosition();
                    View lastVisibleView = ((LinearLayoutManager) levelRecycler.getLayoutManager()).findViewByPosition(lastVisibleItem);
                    int[] location = new int[2];
                    lastVisibleView.getLocationInWindow(location);
                    // The last visible item only counts once it has passed the middle of the list
                    if (firstVisibleItem != lastVisibleItem && location[0] > levelRecycler.getWidth() / 2) {
                        currentPosition--;
                    }
                    if (currentPosition != lastScrollPosition) {
                        lastScrollPosition = currentPosition;
                        // groupui is used as a 1-based index into the VIP_INFO values, so groupui
                        // 1 picks the first value.
                        ViewConstant.VIP_INFO vipInfo = ViewConstant.VIP_INFO.values()[levelAdapter.getLstData().get((int) lastScrollPosition).getGroupui() - 1];
                        updateViewColor(vipInfo, levelAdapter.getLstData().get((int) lastScrollPosition));
                    }
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // When the account is stale, it is fetched first and the level list waits for that answer.
        // Otherwise the level list is requested straight away.
        if (AppState.needUpdateAccount()) {
            ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean result) {
                    // This path rebuilds the level adapter, then asks for the level list as the
                    // other branch does (the account info is current now). An answer that comes
                    // after the page has been left is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    initData();
                    loadData();
                }

                @Override
                public void onFailure(int errorCode, String msg) {

                }
            });
        } else {
            ApiClient.getLevelListNew(new ResultCallback<LevelListResultBean>() {
                @Override
                public void onSuccess(final LevelListResultBean result) {
                    super.onSuccess(result);
                    // The answer can arrive after the page has been left. It is then dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The privilege and coupon adapters are created here rather than in
                            // initData, because they are needed only once group data exists and
                            // are rebuilt on each answer.
                            levelAdapter.addAll(result.getLevelgroup());

                            featureAdapter = new VipPrivilegeAdapter(getContext(), Integer.parseInt(AppState.currentLevel));
                            featureRecycler.setAdapter(featureAdapter);
                            featureRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
                            featureRecycler.addItemDecoration(new SpacingItemDecoration(getContext(),
                                    ResourceUtils.getDimenId(getContext(), "xy_new1600_common_padding_38"),
                                    ResourceUtils.getDimenId(getContext(), "xy_new1600_common_padding_24")));

                            couponAdapter = new TicketAdapter2(getContext(), Integer.parseInt(AppState.currentLevel));
                            couponRecycler.setAdapter(couponAdapter);
                            couponRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                            // The first group is painted with VIP_0 before any scroll has
                            // happened.
                            updateViewColor(ViewConstant.VIP_INFO.VIP_0, levelAdapter.getLstData().get(0));
                            // After 200 ms the strip scrolls to the user's group. On API 23 and
                            // later that scroll fires the listener above, which repaints the page
                            // for that group.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    levelRecycler.smoothScrollToPosition(levelAdapter.getCurrentVIPIndex());
                                }
                            },200);
                        }
                    });

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }
            });
        }
    }

    /**
     * Left empty; this page refreshes only through loadData.
     */
    @Override
    public void updateData() {

    }
}
