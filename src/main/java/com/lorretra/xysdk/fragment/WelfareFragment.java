/*
 * Welfare page that merges activities, coupons and gift packs into one list. loadData sets three
 * loading flags and starts three loads; coupons come from the AppState cache when it is present.
 * Each load clears its flag on the UI thread and calls checkData, which builds the list only after
 * all three have finished, whether they succeeded or failed. The adapter calls back here to copy a
 * gift code, open the coupon list page, or open a gift detail dialog. When that dialog returns a
 * code, the matching row is updated in place.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorretra.xysdk.adapter.WelfareAdapter;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.DataConverter;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WelfareFragment extends BaseFragment implements WelfareAdapter.OnWelfareActionListener {

    private ListView welfareListView;
    private LoadingView loadingView;
    private WelfareAdapter welfareAdapter;

    private CouponListFragment couponsFragment;

    /**
     * A flag is true while its load is pending. A failure clears it too, so one failed source does
     * not stop the page from rendering.
     */
    private boolean activityLoading = false;
    private boolean couponsLoading = false;
    private boolean giftLoading = false;

    /**
     * The lists start empty and are replaced by each successful result. A failed load leaves its
     * list as it was.
     */
    private List<WelfareActivityBean.Info> activityList = new ArrayList<>();
    private List<CouponBaseBean> couponList = new ArrayList<>();
    private List<WelfareGiftBean.Info> giftList = new ArrayList<>();

    /**
     * The merged list keeps a fixed order: activities, then coupons, then gifts. For example, 2
     * activities, 0 coupons and 1 gift give 3 rows in that order.
     */
    private void checkData() {
        if (activityLoading || couponsLoading || giftLoading) {
            // 数据还未拿完
            return;
        }
        List<WelfareInfoBean> list = new LinkedList<>();
        list.addAll(DataConverter.WelfareActivity2WelfareBeanInfo(activityList));
        list.addAll(DataConverter.CouponsInfo2WelfareBeanInfo(couponList));
        list.addAll(DataConverter.WelfareGift2WelfareBeanInfo(giftList));
        // An empty merged list, or an adapter not yet created in initView, shows the empty state
        // instead.
        if (welfareAdapter == null || list.isEmpty()) {
            // 无数据
            showNoDataView();
        } else {
            // 有数据
            loadingView.dismiss();
            welfareAdapter.addAll(list, true);
        }
    }

    public static WelfareFragment newInstance() {
        Bundle args = new Bundle();
        WelfareFragment fragment = new WelfareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Linear search for the first gift whose id equals giftId. Returns null for an empty list, an
     * empty id, or no match.
     */
    private WelfareGiftBean.Info searchGiftBean(String giftId) {
        // 查找对应的礼包信息
        if (giftList == null || giftList.isEmpty() || TextUtils.isEmpty(giftId)) {
            return null;
        }
        for (WelfareGiftBean.Info info : giftList) {
            if (giftId.equals(info.getGiftId())) {
                return info;
            }
        }
        return null;
    }

    private void showNetworkError() {
        welfareListView.setVisibility(View.GONE);
        loadingView.showError();
    }

    private void showNoDataView() {
        welfareListView.setVisibility(View.GONE);
        loadingView.showNoData("xy_no_welfare", "xy_no_welfare");
    }

    @Override
    protected void getParameter(Bundle arguments) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        welfareListView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_welfare"));
        loadingView = view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));

        welfareAdapter = new WelfareAdapter(context);
        welfareAdapter.setListener(this);
        welfareListView.setAdapter(welfareAdapter);
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_welfare");
    }

    @Override
    protected void loadData() {
        // Same gate as the message page: it needs isPrepared true and needLoad still set.
        if (!isPrepared || !needLoad) {
            return;
        }
        loadingView.showLoading();
        // All three flags are set before any load starts. The cached-coupon branch calls checkData
        // at once, and it must return early while the other two are still pending.
        activityLoading = true;
        couponsLoading = true;
        giftLoading = true;
        ResultCallback<WelfareActivityBean> activityCallback = new ResultCallback<WelfareActivityBean>() {
            @Override
            public void onFailure(int code, final String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityLoading = false;
                        checkData();
                    }
                });
            }

            @Override
            public void onSuccess(final WelfareActivityBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityLoading = false;
                        // The activity list is replaced by whatever getList returns.
                        activityList = result.getList();
                        checkData();
                    }
                });
            }
        };
        ApiClient.getWelfareActivity(context.getApplicationContext().getPackageName(), activityCallback);
        // 优惠券
        List<CouponBaseBean> list = AppState.getCouponsList();
        // Only a null cache leads to a request. A non-null cache, even an empty one, is used
        // directly.
        if (list == null) {
            ResultCallback<CouponOwnedInfo> couponsCallback = new ResultCallback<CouponOwnedInfo>() {
                @Override
                public void onFailure(int code, final String msg) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            couponsLoading = false;
                            checkData();
                        }
                    });
                }

                @Override
                public void onSuccess(final CouponOwnedInfo result) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            couponsLoading = false;
                            couponList = result.getTickets();
                            checkData();
                        }
                    });
                }
            };
            ApiClient.getCoupons(0, SdkConfig.couponType, couponsCallback);
        } else {
            couponsLoading = false;
            couponList = AppState.getCouponsList();
            checkData();
        }
        // 礼包
        ResultCallback<WelfareGiftBean> giftCallback = new ResultCallback<WelfareGiftBean>() {
            @Override
            public void onFailure(int code, final String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        giftLoading = false;
                        checkData();
                    }
                });
            }

            @Override
            public void onSuccess(final WelfareGiftBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        giftLoading = false;
                        giftList = result.getData();
                        checkData();
                    }
                });
            }
        };
        ApiClient.getWelfareGift(giftCallback);
        // needLoad is cleared as soon as the requests go out, not when they finish, so another
        // loadData call does not start a second round.
        needLoad = false;
    }

    @Override
    public void updateData() {

    }

    @Override
    protected String logTag() {
        return WelfareFragment.class.getName();
    }

    @Override
    public void onCopyGiftClick(String text) {
        // Uses the android.text ClipboardManager to put the plain text on the clipboard, then
        // shows a side tip.
        ClipboardManager cmb =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        context.getSystemService(Context.CLIPBOARD_SERVICE);
        TipsHelper.showSideTipsWithNoDim(context, "xy_tips_copy_success");
    }

    @Override
    public void onCouponClick() {
        // Opens the shared coupon list page at index getIndex() + 1. It is created once and reused
        // without a refresh.
        if (fragmentChangeListener != null) {
            if (couponsFragment == null) {
                couponsFragment = CouponListFragment.newInstance();
                couponsFragment.setIndex(getIndex() + 1);
                couponsFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(couponsFragment);
        }
    }

    @Override
    public void onReceiveGiftClick(final String giftId) {
        // An id with no matching gift is ignored without feedback.
        final WelfareGiftBean.Info giftBean = searchGiftBean(giftId);
        if (giftBean == null) {
            return;
        }
        // 弹窗展示礼包信息
        String validity = FormatUtils.getDate(giftBean.getStart_date()) + " — "
                + FormatUtils.getDate(giftBean.getDate());
        GiftDetailDialog dialog = GiftDetailDialog.newInstance(getActivity(), giftBean.getName(),
                giftId, giftBean.getGame_name(),
                validity, giftBean.getContent(), giftBean.getMethod(), "sdkwelfare");
        dialog.setOnBtnClickListener(new GiftDetailDialog.OnBtnClickListener() {
            @Override
            public void onBtnClick(final String code) {
                // An empty code changes nothing. Otherwise only the first row whose id equals
                // giftId gets status "1" and the code, the adapter is told to redraw, and the loop
                // stops there.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                // 设置列表对应的礼包已领号
                for (WelfareInfoBean bean : welfareAdapter.getLstData()) {
                    if (giftId.equals(bean.getId())) {
                        bean.setStatus("1");
                        bean.setCode(code);
                        welfareAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        });
    }
}
