/*
 * Loads the message list for the host app and shows it, or an error or empty state in its place.
 * loadData gates the request on the isPrepared and needLoad flags and then calls requestData.
 * requestData shows the loading view and asks ApiClient for the messages of this app's package.
 * The callback switches to the UI thread through SdkConfig.activity, then either fills MsgAdapter
 * or hides the list behind the LoadingView state. initView must have run first, because it creates
 * the list view, the loading view and the adapter.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorretra.xysdk.adapter.MsgAdapter;
import com.lorretra.xysdk.bean.MsgInfoBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.LoadingView;

import java.util.List;

public class MessageFragment extends BaseFragment {

    private ListView messageListView;
    private LoadingView loadingView;

    private MsgAdapter messageAdapter;

    /**
     * Builds the fragment with an empty argument Bundle; getParameter here reads nothing from it.
     */
    public static MessageFragment newInstance() {
        Bundle args = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestData() {
        loadingView.showLoading();
        ResultCallback<MsgInfoBean> callback = new ResultCallback<MsgInfoBean>() {
            @Override
            public void onFailure(final int code, final String msg) {
                // Every view change is posted through runOnUiThread on SdkConfig.activity, so it
                // does not matter which thread calls the callback.
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only failure code 1 counts as a network error; any other failure code
                        // shows the empty view instead.
                        if (1 == code) {
                            // 网络错误
                            showNetworkError();
                        } else {
                            showNoDataView();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final MsgInfoBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<MsgInfoBean.Info> list = result.getMsg();
                        if (list == null || list.isEmpty()) {
                            // 无数据
                            showNoDataView();
                        } else {
                            // 有数据
                            loadingView.dismiss();
                            messageAdapter.addAll(list, true);
                        }
                    }
                });
            }
        };
        // The messages are requested for the package name of the host application, not for any
        // value passed to the fragment.
        ApiClient.getMessage(context.getApplicationContext().getPackageName(), callback);
    }

    private void showNetworkError() {
        messageListView.setVisibility(View.GONE);
        loadingView.showError();
    }

    private void showNoDataView() {
        messageListView.setVisibility(View.GONE);
        loadingView.showNoData("xy_no_message", "xy_no_msg");
    }

    @Override
    protected void getParameter(Bundle arguments) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        messageListView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_msg"));
        loadingView = view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));

        messageAdapter = new MsgAdapter(context);
        messageListView.setAdapter(messageAdapter);
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_message");
    }

    @Override
    protected void loadData() {
        // The request is sent only once isPrepared is true and needLoad is still set. needLoad is
        // then cleared, so later calls to loadData do not fetch again.
        if (!isPrepared || !needLoad) {
            return;
        }
        requestData();
        needLoad = false;
    }

    @Override
    protected String logTag() {
        return MessageFragment.class.getName();
    }

    @Override
    public void updateData() {

    }
}
