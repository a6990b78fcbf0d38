/*
 * Shows the user's games, each row labelled with the download text, and tapping a row calls
 * XYSDK.downloadGame with that game's id. loadData runs only when isPrepared and needLoad are both
 * true. It requests the games for SdkConfig.userName, then on the UI thread either fills the list
 * through showGames or shows an error or empty state. games keeps the list last shown, so tapped
 * positions map back to app ids. updateData does nothing.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.AppBean;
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
 * 下载 tab: the user's games; tapping one downloads it.
 */
public class DownloadFragment extends BaseFragment {
    private ListView gameListView;
    private LoadingView loadingView;
    /**
     * Set only when a non-empty list is shown; row positions index into it directly.
     */
    private List<AppBean.AppInfo> games;

    public static DownloadFragment newInstance() {
        Bundle args = new Bundle();
        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_download");
    }

    @Override
    protected String logTag() {
        return DownloadFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        gameListView = view.findViewById(ResourceUtils.getWidgetId(context, "lv_download"));
        loadingView = view.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
    }

    @Override
    protected void initData() {
        gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter rows were built from games in the same order, so the row position is
                // also the index into games.
                XYSDK.downloadGame(games.get(position).getId());
            }
        });
    }

    @Override
    protected void loadData() {
        // Both flags are BaseFragment state; if either is false, this call makes no request.
        if (!isPrepared || !needLoad) {
            return;
        }
        loadingView.showLoading();
        ApiClient.getUserGame(SdkConfig.userName, new ResultCallback<AppBean>() {
            @Override
            public void onSuccess(final AppBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGames(result.getData());
                    }
                });
            }

            @Override
            public void onFailure(final int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gameListView.setVisibility(View.GONE);
                        // Code 1 shows the error state; any other code shows the no-games state.
                        if (1 == code) {
                            loadingView.showError();
                        } else {
                            loadingView.showNoData("xy_no_game", "xy_no_welfare");
                        }
                    }
                });
            }
        });
        // needLoad is cleared as soon as the request is sent, before its result arrives. Later
        // calls return early whether the request succeeds or fails.
        needLoad = false;
    }

    private void showGames(List<AppBean.AppInfo> list) {
        if (list == null || list.isEmpty()) {
            gameListView.setVisibility(View.GONE);
            loadingView.showNoData("xy_no_game", "xy_no_welfare");
            return;
        }
        // games is replaced only here, when the new list has entries.
        games = list;
        List<Map<String, String>> rows = new ArrayList<>();
        for (AppBean.AppInfo info : list) {
            Map<String, String> row = new HashMap<>();
            row.put("name", info.getName());
            // Every row shows the same download text as its value.
            row.put("value", FormatUtils.getString(context, "xy_btn_download"));
            rows.add(row);
        }
        gameListView.setAdapter(new SimpleAdapter(context, rows, ResourceUtils.getLayId(context, "xy_item_text_row"),
                new String[]{"name", "value"},
                new int[]{ResourceUtils.getWidgetId(context, "tv_name"), ResourceUtils.getWidgetId(context, "tv_value")}));
        gameListView.setVisibility(View.VISIBLE);
        loadingView.dismiss();
    }

    @Override
    public void updateData() {
    }
}
