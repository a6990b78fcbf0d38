/*
 * Shows the point bill as a paged list. initData sets up the adapter, spacing and title, and
 * registers loadData as the load-more callback. Each request sends the number of rows already in
 * the adapter as its offset, and a successful page is appended on the UI thread. The loading,
 * totalCount and allLoaded fields together decide whether another page may be requested.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.adapter.ItemSpacingDecoration;
import com.lorretra.xysdk.adapter.PointBillAdapter;
import com.lorretra.xysdk.view.LoadRecyclerView;

public class PointBillFragment extends BaseFragment {

    private TextView titleText;
    LoadRecyclerView recyclerView;
    PointBillAdapter adapter;

    private boolean loading;

    /**
     * -1 until the first successful page; after that it holds the count reported by the server.
     */
    private int totalCount = -1;
    private boolean allLoaded = false;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_coupons");
    }

    @Override
    protected void getParameter(Bundle bundle) {

    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(ResourceUtils.getWidgetId(context, "rcv_coupons"));
        titleText = (TextView) rootView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
    }

    @Override
    protected void initData() {
        adapter = new PointBillAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getContext(),
                getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "xy_new1600_common_padding_10")),
                LinearLayoutManager.VERTICAL));
        titleText.setText(getResources().getString(ResourceUtils.getStringID(getContext(), "xy_integral_detail")));
        recyclerView.setLoadingData(new LoadRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // totalCount stays -1 until the first successful page. After that, paging stops once
        // allLoaded is set. While a page is on its way no other is asked for.
        if (loading || totalCount != -1 && allLoaded) return;
        loading = true;
        // The offset is the adapter's current row count as a string; for example, 20 after two
        // pages of 10.
        ApiClient.getPointBill("" + adapter.getLstData().size(), new ResultCallback<PointBillResultBean>() {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Cleared on failure so a later load-more can retry the same offset.
                loading = false;
            }

            @Override
            public void onSuccess(final PointBillResultBean pointBill) {
                super.onSuccess(pointBill);
                // A response with a nonzero rc appends nothing and leaves totalCount and allLoaded
                // unchanged; it only releases the loading flag.
                if (pointBill.getRc() == 0) {
                    totalCount = pointBill.getCount();
                    // Paging ends when a page is empty or its size is not a multiple of count. For
                    // example, count 10 with 7 rows sets allLoaded, while 10 rows keeps paging.
                    if (pointBill.getData().isEmpty() ||
                            pointBill.getData().size() % totalCount != 0)
                        allLoaded = true;
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addAll(pointBill.getData());
                        }
                    });
                }
                loading = false;

            }
        });
    }

    @Override
    public void updateData() {
    }

    @Override
    protected String logTag() {
        return PointBillFragment.class.getSimpleName();
    }
}
