/*
 * Shows the user's orders. loadData shows the loading state, asks ApiClient.getBill for the
 * orders, and then, on the UI thread, either fills the list through showBill or shows an error or
 * empty state. initView must run before initData and loadData, because both use the views it looks
 * up. updateData runs the whole request again, but only while isPrepared is true.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorretra.xysdk.bean.BillResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单: the user's orders, newest first, reloaded each time the page is shown.
 */
public class BillFragment extends BaseFragment {
    private TextView backButton;
    private TextView titleView;
    private ListView billListView;
    private LoadingView loadingView;

    /**
     * The page takes no parameters, so the fragment gets an empty argument bundle.
     */
    public static BillFragment newInstance() {
        Bundle args = new Bundle();
        BillFragment fragment = new BillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutId() {
        // Layouts and widgets are looked up by resource name through ResourceUtils, so every name
        // used on this page must match a resource that ships with the SDK.
        return ResourceUtils.getLayId(context, "xy_fragment_bill");
    }

    @Override
    protected String logTag() {
        return BillFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        billListView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_bill"));
        loadingView = view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only asks the listener to hide this page; if no listener is set,
                // a tap does nothing.
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(BillFragment.this);
                }
            }
        });
        titleView.setText(FormatUtils.getString(context, "xy_title_bill"));
    }

    @Override
    protected void loadData() {
        loadingView.showLoading();
        ApiClient.getBill(new ResultCallback<BillResultBean>() {
            @Override
            public void onSuccess(final BillResultBean result) {
                // View work is posted through SdkConfig.activity because Android views may only be
                // touched on the UI thread.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBill(result.getData());
                    }
                });
            }

            @Override
            public void onFailure(final int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        billListView.setVisibility(View.GONE);
                        // Failure code 1 shows the error state; any other code shows the same
                        // no-orders state as an empty result.
                        if (1 == code) {
                            loadingView.showError();
                        } else {
                            loadingView.showNoData("xy_no_bill", "xy_no_welfare");
                        }
                    }
                });
            }
        });
    }

    private void showBill(List<BillResultBean.Info> list) {
        // A null or empty list hides the ListView and shows the no-orders state instead of setting
        // an empty adapter.
        if (list == null || list.isEmpty()) {
            billListView.setVisibility(View.GONE);
            loadingView.showNoData("xy_no_bill", "xy_no_welfare");
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (BillResultBean.Info info : list) {
            Map<String, String> row = new HashMap<>();
            // The name cell holds two lines: the product name, then the order time formatted to
            // the minute by FormatUtils.
            row.put("name", info.getProductname() + "\n" + FormatUtils.getDateMin(info.getTime()));
            // The amount is divided by 100.0 before formatting, so 1250 becomes 12.5. 元 is
            // appended, then the paid text when status is 1, or the unpaid text for any other
            // status.
            row.put("value", FormatUtils.getUnsignedAmount(info.getAmount() / 100.0) + "元 "
                    + FormatUtils.getString(context, info.getStatus() == 1 ? "xy_bill_paid" : "xy_bill_unpaid"));
            rows.add(row);
        }
        // Every load builds a new SimpleAdapter, which maps the name and value keys onto tv_name
        // and tv_value in each row.
        billListView.setAdapter(new SimpleAdapter(context, rows, ResourceUtils.getLayId(context, "xy_item_text_row"),
                new String[]{"name", "value"},
                new int[]{ResourceUtils.getWidgetId(context, "tv_name"), ResourceUtils.getWidgetId(context, "tv_value")}));
        billListView.setVisibility(View.VISIBLE);
        // The loading view is dismissed only after the list is visible, so the page is never
        // blank.
        loadingView.dismiss();
    }

    @Override
    public void updateData() {
        // If isPrepared is false the call is ignored; otherwise the orders are requested again.
        if (isPrepared) {
            loadData();
        }
    }
}
