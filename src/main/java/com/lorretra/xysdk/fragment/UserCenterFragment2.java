/*
 * Builds a user-center screen whose tab strip (a MagicIndicator) is bound to a ViewPager, with
 * five pages when SdkConfig.rechargeOpen is set and four otherwise. initView finds the two
 * widgets. initData then fills the cached parallel lists of titles and pages, sets the pager
 * adapter, builds the navigator and may jump to the recharge tab. Each title view reads the icon
 * and badge lists by tab index and scales its icon and fades its text as the pager scrolls.
 * showNextPage and updateData work on the pages built in initData, and onRefreshTag edits the
 * badge list in place.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.custom.indicator.MagicIndicator;
import com.lorretra.xysdk.custom.indicator.ViewPagerHelper;
import com.lorretra.xysdk.custom.indicator.builtin.navigator.CommonNavigator;
import com.lorretra.xysdk.custom.indicator.builtin.navigator.base.NavigatorAdapter;
import com.lorretra.xysdk.custom.indicator.builtin.navigator.base.PagerIndicator;
import com.lorretra.xysdk.custom.indicator.builtin.navigator.base.PagerTitleView;
import com.lorretra.xysdk.custom.indicator.builtin.navigator.title.CommonPagerTitleView;
import com.lorretra.xysdk.listener.UserCenterListener;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.adapter.CenterPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserCenterFragment2 extends BaseFragment implements UserCenterListener{
    /**
     * Marks a tab with no badge in the tag icon list. It is compared with equals because the list
     * holds boxed Integers.
     */
    private static final Integer noTagId = -1;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private CommonNavigator navigator;
    private List<String> headerTitles;

    /**
     * Pages in tab order. Only entries that are BaseFragment instances are reached by updateData
     * and getPage.
     */
    private List<PageItem> fragments;
    private List<Integer> defIconIds;
    private List<Integer> highLightIconIds;
    /**
     * Holds one badge drawable per tab, or noTagId. onRefreshTag swaps the recharge badge in
     * place.
     */
    private List<Integer> tagIconIds;

    /**
     * Stores the sub-page path in the arguments under the key nextPage.
     */
    public static UserCenterFragment2 newInstance(ArrayList<String> nextPage) {

        Bundle args = new Bundle();
        args.putStringArrayList("nextPage", nextPage);

        UserCenterFragment2 fragment = new UserCenterFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getParameter(Bundle arg) {
        super.getParameter(arg);
    }

    @Override
    protected int layoutId()
    {
        return ResourceUtils.getLayId(context,"xy_fragment_sdk_center");
    }

    @Override
    protected void initView(View rootView)
    {
        magicIndicator = rootView.findViewById(ResourceUtils.getWidgetId(context,"magic_indicator"));
        viewPager = rootView.findViewById(ResourceUtils.getWidgetId(context,"view_pager"));
    }

    @Override
    protected void initData()
    {
        magicIndicator.setBackground(getResources().getDrawable(ResourceUtils.getDrawableId(context,"xy_common_title_bg_shape")));
        // This call fills the cached title and page lists. getCommonNavigator's getCount later
        // reads the headerTitles field directly, so this line must run before initMagicIndicator.
        CenterPagerAdapter adapter = new CenterPagerAdapter(getActivity().getSupportFragmentManager(),getLstHeader(),getLstFragment());
        viewPager.setAdapter(adapter);
        // Keep every page loaded while switching tabs
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);

        initMagicIndicator();

        // Only the first entry picks a tab. Any other value, or an empty or null list, leaves the
        // pager on tab 0.
        if (nextPage != null && !nextPage.isEmpty()) {
            String subPage = nextPage.get(0);
            if (subPage.equals("recharge") && SdkConfig.rechargeOpen) {
                // Index 2 is the recharge tab only when SdkConfig.rechargeOpen is true, because it
                // is inserted after "我的" and "福利". The flag check keeps this jump from landing on
                // "消息" in the four-tab layout.
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void loadData()
    {
        checkNextPage();
    }

    @Override
    protected String logTag() {
        return UserCenterFragment2.class.getName();
    }

    @Override
    protected boolean showNextPage(String subPage, ArrayList<String> nextPage) {
        // Returns false when no page's class simple name equals subPage, for example
        // RechargeFragment2 when recharge is off. Otherwise the rest of the path is passed on to
        // that page.
        BaseFragment fragment = getPage(subPage);
        if (fragment == null) {
            return false;
        }

        fragment.updateNextPage(nextPage);
        return true;
    }

    @Override
    public void updateData() {
        // Passes the refresh on to every page that is a BaseFragment. Before initData builds the
        // list, nothing happens.
        if (fragments != null) {
            for(PageItem fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).updateData();
                }
            }
        }
    }

    private BaseFragment getPage(String tag) {
        // Matches by class simple name, so the tag "WelfareFragment" finds the welfare page, and
        // the first match wins. There is no null check on fragments, so this needs initData to
        // have run.
        for(PageItem item : fragments) {
            if (item instanceof BaseFragment) {
                if (item.getClass().getSimpleName().equals(tag)) {
                    return (BaseFragment) item;
                }
            }
        }

        return null;
    }

    /**
     * Titles, pages, default icons, highlight icons and tag icons are parallel lists read by the
     * same tab index. Each one adds the recharge entry at index 2 only when SdkConfig.rechargeOpen
     * is set. Adding a tab to one list means adding it at the same position in all five. Each list
     * is built once and then cached, so a later change to the flag is not picked up.
     */
    private List<String> getLstHeader() {
        if (headerTitles == null) {
            if (SdkConfig.rechargeOpen) {
                headerTitles = Arrays.asList("我的","福利","充值","消息","下载");
            } else {
                headerTitles = Arrays.asList("我的", "福利", "消息", "下载");
            }
        }

        return headerTitles;
    }

    private List<PageItem> getLstFragment() {
        if (fragments == null) {
            fragments  = new ArrayList<PageItem>();
            BaseFragment userFragment = UserFragment.newInstance();
            userFragment.setFragmentChangeListener(fragmentChangeListener);
            fragments.add(userFragment);
            BaseFragment welfareFragment = WelfareFragment.newInstance();
            welfareFragment.setFragmentChangeListener(fragmentChangeListener);
            fragments.add(welfareFragment);
            if (SdkConfig.rechargeOpen) {
                RechargeFragment2 rechargeFragment = RechargeFragment2.newInstance(false);
                rechargeFragment.setFragmentChangeListener(fragmentChangeListener);
                // The recharge page gets this fragment as its UserCenterListener, which is the
                // route by which onRefreshTag can be called.
                rechargeFragment.setListener(this);
                fragments.add(rechargeFragment);
            }
            fragments.add(MessageFragment.newInstance());
            fragments.add(DownloadFragment.newInstance());
        }

        return fragments;
    }

    private CommonNavigator getCommonNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the field rather than getLstHeader, so it relies on initData having filled
                // it.
                return headerTitles.size();
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                return null;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int position) {
                CommonPagerTitleView simplePagerTitleView = new CommonPagerTitleView(context);
                View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayId(context,"xy_simple_pager_title_layout"),null);
                final ImageView icon = view.findViewById(ResourceUtils.getWidgetId(context,"iv_icon"));
                final ImageView tag = view.findViewById(ResourceUtils.getWidgetId(context,"iv_tag"));
                final View redPoint = view.findViewById(ResourceUtils.getWidgetId(context,"icon_red_point"));
                final TextView title = view.findViewById(ResourceUtils.getWidgetId(context,"tv_title"));
                title.setText(getLstHeader().get(position));
                // Position picks this tab's badge from the parallel tag list. noTagId hides the
                // badge with INVISIBLE, so it still keeps its space.
                Integer tagResId = getTagIconResId().get(position);
                if (noTagId.equals(tagResId)) {
                    tag.setVisibility(View.INVISIBLE);
                } else {
                    tag.setImageResource(tagResId);
                    tag.setVisibility(View.VISIBLE);
                }
                simplePagerTitleView.setContentView(view);
                simplePagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        title.setTextColor(Color.WHITE);
                        icon.setImageResource(getHighLightIconResId().get(index));

                        // Selecting a tab hides its red dot if it is showing.
                        if (redPoint.getVisibility() == View.VISIBLE) {
                            redPoint.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        // 0x7fffffff is white at alpha 127, the level onLeave ends near and
                        // onEnter starts from.
                        title.setTextColor(0x7fffffff);
                        icon.setImageResource(getDefIconResId().get(index));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // The scale shrinks from 1.3 toward 1.0 as the tab is left: leavePercent
                        // 0.5 gives 1.3 - 0.15 = 1.15, and 1.0 gives about 1.00000005. Alpha falls
                        // from 255 toward 128 by the same fraction, so 0.5 gives (int)191.5 = 191.
                        float ratio = 1.3f - 0.29999995f*leavePercent;
                        icon.setScaleX(ratio);
                        icon.setScaleY(ratio);
                        tag.setScaleX(ratio);
                        tag.setScaleY(ratio);

                        title.setTextColor(Color.argb((int) (255 - 127*leavePercent),0xff,0xff,0xff));
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        // Mirrors onLeave: enterPercent 0.5 gives scale 1.15 and alpha (int)190.5
                        // = 190. At 1.0 the scale is about 1.3 and alpha is 254, just below the
                        // full white that onSelected sets.
                        float ratio = 1f + 0.29999995f*enterPercent;
                        icon.setScaleX(ratio);
                        icon.setScaleY(ratio);
                        tag.setScaleX(ratio);
                        tag.setScaleY(ratio);
                        title.setTextColor(Color.argb((int) (127 + 127*enterPercent),0xff,0xff,0xff));
                    }
                });

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects the page at the same index used for all the
                        // parallel lists.
                        viewPager.setCurrentItem(position);
                    }
                });

                return simplePagerTitleView;
            }
        });

        return commonNavigator;
    }

    /**
     * Icons shown by onDeselected. The wallet icon takes index 2 only when recharge is open,
     * matching the title order.
     */
    private List<Integer> getDefIconResId() {
        if (defIconIds == null) {
            defIconIds = new ArrayList<>();

            defIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_my"));
            defIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_pres"));
            if (SdkConfig.rechargeOpen) {
                defIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_wallet"));
            }
            defIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_message"));
            defIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_download"));
        }

        return defIconIds;
    }

    /**
     * Icons shown by onSelected, in the same order as the default icons.
     */
    private List<Integer> getHighLightIconResId() {
        if (highLightIconIds == null) {
            highLightIconIds = new ArrayList<>();

            highLightIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_my_light"));
            highLightIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_pres_light"));
            if (SdkConfig.rechargeOpen) {
                highLightIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_wallet_light"));
            }
            highLightIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_message_light"));
            highLightIconIds.add(ResourceUtils.getDrawableId(context,"xy_user_download_light"));
        }

        return highLightIconIds;
    }

    /**
     * Only the recharge tab gets a badge, the discount drawable. Every other slot holds noTagId.
     */
    private List<Integer> getTagIconResId() {
        if (tagIconIds == null) {
            tagIconIds = new ArrayList<>();

            tagIconIds.add(noTagId);
            tagIconIds.add(noTagId);

            if (SdkConfig.rechargeOpen) {
                tagIconIds.add(ResourceUtils.getDrawableId(context, "xy_tag_discounts"));
            }

            tagIconIds.add(noTagId);
            tagIconIds.add(noTagId);
        }

        return tagIconIds;
    }

    @Override
    public void onRefreshTag() {
        // When AppState reports the festival rebate as invalid, the badge is left as it is.
        if (AppState.isFestivalRebateInvalid()) {
            return;
        }

        Integer discountTagId = ResourceUtils.getDrawableId(context, "xy_tag_discounts");
        int index = getTagIconResId().indexOf(discountTagId);
        // indexOf returns -1 when the discount badge is absent, either because recharge is off or
        // because an earlier call already swapped it, so repeat calls do nothing. Slot 0 always
        // holds noTagId, so the discount badge is never at index 0.
        if (index > 0) {
            getTagIconResId().set(index, ResourceUtils.getDrawableId(context, "xy_tag_surprised"));
            // navigator stays null until initMagicIndicator runs. Before then the changed list is
            // simply read when the titles are first built.
            if (navigator != null && navigator.getAdapter() != null) {
                // Lets the navigator rebuild its title views, and getTitleView reads the updated
                // badge from the list.
                navigator.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void initMagicIndicator() {
        navigator = getCommonNavigator();
        magicIndicator.setNavigator(navigator);
        // Binding comes after the pager has its adapter and the strip has its navigator, so both
        // see the same tab count.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
