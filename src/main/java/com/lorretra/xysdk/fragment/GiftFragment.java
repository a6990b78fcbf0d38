/*
 * Shared welfare-list page. loadData shows the loading state and calls request, whose callbacks
 * pass converted rows to show or a failure code to showFailure. Both switch to
 * SdkConfig.activity's UI thread before touching views. Subclasses replace only titleName and
 * request. Adapter actions come back through the OnWelfareActionListener methods, which copy a
 * gift code, open GiftDetailDialog and mark the row claimed once a code returns, or open a coupon
 * list page one index deeper.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.WelfareAdapter;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.DataConverter;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;

import java.util.List;

/**
 * 礼包 page of the older user center: the gifts in welfare rows, claimed through GiftDetailDialog.
 * EventFragment and CouponsFragment show their own rows on this page by overriding request().
 */
public class GiftFragment extends BaseFragment implements WelfareAdapter.OnWelfareActionListener {
    private TextView backButton;
    private TextView titleView;
    private ListView listView;
    private LoadingView loadingView;
    private WelfareAdapter welfareAdapter;
    /**
     * Raw gift records from this class's own request; onReceiveGiftClick looks up a gift's full
     * details here.
     */
    private List<WelfareGiftBean.Info> giftList;
    /**
     * Created on the first coupon click and reused after that, so the same page instance is shown
     * each time.
     */
    private CouponListFragment couponsFragment;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_welfare_list");
    }

    @Override
    protected String logTag() {
        // Using getClass gives each subclass its own log tag.
        return getClass().getName();
    }

    /**
     * Resource name of the page title; subclasses return their own name.
     */
    protected String titleName() {
        return "xy_title_gift";
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        listView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_welfare"));
        loadingView = view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
        welfareAdapter = new WelfareAdapter(context);
        welfareAdapter.setListener(this);
        listView.setAdapter(welfareAdapter);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(GiftFragment.this);
                }
            }
        });
        // Because titleName is called here, a subclass's override already applies when initData
        // runs.
        titleView.setText(FormatUtils.getString(context, titleName()));
    }

    @Override
    protected void loadData() {
        loadingView.showLoading();
        request();
    }

    protected void request() {
        ApiClient.getWelfareGift(new ResultCallback<WelfareGiftBean>() {
            @Override
            public void onSuccess(WelfareGiftBean result) {
                giftList = result.getData();
                show(DataConverter.WelfareGift2WelfareBeanInfo(giftList));
            }

            @Override
            public void onFailure(int code, String msg) {
                showFailure(code);
            }
        });
    }

    protected void show(final List<WelfareInfoBean> list) {
        SdkConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list hides the ListView and shows the empty state, and the adapter
                // keeps its previous rows.
                if (list.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    loadingView.showNoData("xy_no_welfare", "xy_no_welfare");
                } else {
                    listView.setVisibility(View.VISIBLE);
                    loadingView.dismiss();
                    welfareAdapter.addAll(list, true);
                }
            }
        });
    }

    protected void showFailure(final int code) {
        SdkConfig.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                // Code 1 shows the error state; any other code shows the same empty state as an
                // empty list.
                if (1 == code) {
                    loadingView.showError();
                } else {
                    loadingView.showNoData("xy_no_welfare", "xy_no_welfare");
                }
            }
        });
    }

    @Override
    public void updateData() {
    }

    @Override
    public void onCopyGiftClick(String code) {
        // Uses the android.text ClipboardManager, whose setText places the code on the system
        // clipboard as plain text.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(code);
        TipsHelper.showSideTipsWithNoDim(context, "xy_tips_copy_success");
    }

    @Override
    public void onReceiveGiftClick(final String giftId) {
        // Searches giftList for the tapped id to build the dialog; if no gift matches, no dialog
        // opens.
        for (WelfareGiftBean.Info gift : giftList) {
            if (giftId.equals(gift.getGiftId())) {
                // The validity text is the start date, a dash, then the end date, each formatted
                // by FormatUtils.getDate.
                String validity = FormatUtils.getDate(gift.getStart_date()) + " — " + FormatUtils.getDate(gift.getDate());
                GiftDetailDialog dialog = GiftDetailDialog.newInstance(getActivity(), gift.getName(), giftId,
                        gift.getGame_name(), validity, gift.getContent(), gift.getMethod(), "sdkgift");
                dialog.setOnBtnClickListener(new GiftDetailDialog.OnBtnClickListener() {
                    @Override
                    public void onBtnClick(String code) {
                        for (WelfareInfoBean bean : welfareAdapter.getLstData()) {
                            // Only a non-empty code marks a row as claimed, with status 1 and the
                            // code, and every row with this id is updated.
                            if (giftId.equals(bean.getId()) && !TextUtils.isEmpty(code)) {
                                bean.setStatus("1");
                                bean.setCode(code);
                                welfareAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                // Stops at the first matching gift, so only one dialog opens per tap.
                return;
            }
        }
    }

    @Override
    public void onCouponClick() {
        // If no listener is set, the click does nothing.
        if (fragmentChangeListener != null) {
            if (couponsFragment == null) {
                couponsFragment = CouponListFragment.newInstance();
                // The coupon page gets the next index after this page and the same listener, so it
                // can hide itself through that listener.
                couponsFragment.setIndex(getIndex() + 1);
                couponsFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(couponsFragment);
        }
    }
}
