/*
 * Lists coupons in a RecyclerView, in one of two modes. Without a select listener it simply shows
 * every coupon. With one it acts as a picker: rows are clickable, the row whose id equals ticketId
 * is highlighted, the no-use button appears, and CATEGORY_COUPON coupons whose overamount exceeds
 * productPrice are left out. The source list comes from syncData, then AppState, then
 * ApiClient.getCoupons, and updateData rebuilds shownCoupons from it. A choice goes to the
 * listener, and the page then closes through its back button.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.adapter.CouponAdapter2;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表：支付页用它选择优惠券（设置了选择监听时，只列出当前价格可用的券），用户中心用它查看我的优惠券
 */
public class CouponListFragment extends BaseFragment {

    private TextView backButton, emptyView, noUseButton;
    private RecyclerView couponsView;
    private CouponAdapter2 couponAdapter;

    private CouponSelectListener selectListener;
    /**
     * The source list, before filtering; null means it has not been loaded yet.
     */
    private List<CouponBaseBean> coupons;
    // 列表中显示的券
    private final List<CouponBaseBean> shownCoupons = new ArrayList<>();
    // 当前选中的券，-1 为未选
    private int ticketId = -1;
    // 商品价格（分），-1 为不按价格筛选
    private int productPrice = -1;

    /**
     * Opens with no coupon preselected and no price filter.
     */
    public static CouponListFragment newInstance() {
        return newInstance(-1, -1);
    }

    public static CouponListFragment newInstance(int ticketId, int productPrice) {
        // Both values go into the arguments, and getParameter copies them back into the fields; -1
        // switches each feature off.
        Bundle args = new Bundle();
        args.putInt("ticket_id", ticketId);
        args.putInt("product_price", productPrice);
        CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface CouponSelectListener {
        void onCouponSelect(CouponBaseBean bean);
    }

    public void setSelectListener(CouponSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Supplying a list here makes loadData skip both AppState and the network.
     */
    public void syncData(List<CouponBaseBean> coupons) {
        this.coupons = coupons;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    @Override
    protected String logTag() {
        return CouponListFragment.class.getName();
    }

    @Override
    protected void getParameter(Bundle args) {
        ticketId = args.getInt("ticket_id", -1);
        productPrice = args.getInt("product_price", -1);
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_coupon_list");
    }

    @Override
    protected void initView(View layoutView) {
        backButton = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        emptyView = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "tv_empty"));
        noUseButton = (TextView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "btn_no_use"));
        couponsView = (RecyclerView) layoutView.findViewById(ResourceUtils.getWidgetId(context, "rv_coupons"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(CouponListFragment.this);
                }
            }
        });
        // The no-use button is shown only in select mode. Tapping it selects null, which resets
        // ticketId to -1 and tells the listener that no coupon is used.
        noUseButton.setVisibility(selectListener == null ? View.GONE : View.VISIBLE);
        noUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelect(null);
            }
        });
        couponAdapter = new CouponAdapter2(context);
        couponsView.setLayoutManager(new LinearLayoutManager(context));
        couponsView.setAdapter(couponAdapter);
        // 选择模式下点击一行即选用该券
        couponsView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // Outside select mode, rows get no click handler and no highlight.
                if (selectListener == null) {
                    return;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped rather than when it is
                        // attached, because a recycled view can hold a different position.
                        int position = couponsView.getChildAdapterPosition(v);
                        if (position >= 0 && position < shownCoupons.size()) {
                            onSelect(shownCoupons.get(position));
                        }
                    }
                });
                int position = couponsView.getChildAdapterPosition(view);
                // A row is highlighted only when its position falls inside shownCoupons and that
                // coupon's id equals ticketId; for example, ticketId 7 highlights only the row
                // holding coupon 7.
                view.setSelected(position >= 0 && position < shownCoupons.size() && shownCoupons.get(position).getId() == ticketId);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    protected void loadData() {
        // Order of lookup: the list from syncData, then AppState's cached list, and the network
        // only when both are null.
        if (coupons == null) {
            coupons = AppState.getCouponsList();
        }
        if (coupons != null) {
            updateData();
            return;
        }
        ApiClient.getCoupons(0, SdkConfig.couponType, new ResultCallback<CouponOwnedInfo>() {
            @Override
            public void onSuccess(CouponOwnedInfo data) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, the list is read from AppState rather than from the
                        // callback's data.
                        coupons = AppState.getCouponsList();
                        updateData();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure coupons stays null, so updateData shows the empty view.
                        updateData();
                    }
                });
            }
        });
    }

    @Override
    public void updateData() {
        // Until initData has created the adapter, this returns without doing anything.
        if (couponAdapter == null) {
            return;
        }
        shownCoupons.clear();
        if (coupons != null) {
            // The price filter applies only in select mode with productPrice at 0 or more. For
            // example, productPrice 5000 drops a CATEGORY_COUPON coupon with overamount 10000 but
            // keeps one with overamount 5000.
            for (CouponBaseBean coupon : coupons) {
                // 满减券只在价格达到门槛时可选
                if (selectListener != null && productPrice >= 0 && CouponBaseBean.CATEGORY_COUPON.equals(coupon.getCategory())
                        && productPrice < coupon.getOveramount()) {
                    continue;
                }
                shownCoupons.add(coupon);
            }
        }
        // A copy is passed so that clearing shownCoupons on the next rebuild cannot change the
        // list handed to the adapter; the empty view follows the filtered count, not the source
        // count.
        couponAdapter.addAll(new ArrayList<>(shownCoupons), true);
        emptyView.setVisibility(shownCoupons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onSelect(CouponBaseBean bean) {
        // ticketId is updated before the listener is told, so the highlight matches the choice if
        // the page is shown again.
        ticketId = bean == null ? -1 : bean.getId();
        if (selectListener != null) {
            selectListener.onCouponSelect(bean);
        }
        // Closing reuses the back button's handler, which hides the page through
        // fragmentChangeListener.
        backButton.performClick();
    }
}
