/*
 * Lists the games passed to the constructor in a five-column vertical grid and filters them as the
 * user types in the search view. The full list is handed to the adapter once in initData. Each
 * query change builds a new list of matches from gameList and passes it to the adapter.
 */
package com.lorretra.xysdk.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.adapter.AppAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class XyMonthlyCardSupportDialog extends BaseAlertDialog {

    RecyclerView recyclerView;
    XySearchLayoutView searchLayoutView;
    View btnBack;
    List<AppBean.AppInfo> gameList;

    AppAdapter homeGameAdapter;

    public XyMonthlyCardSupportDialog(Activity activity, List<AppBean.AppInfo> gameList) {
        super(activity);
        this.gameList = gameList;
    }

    @Override
    public String getLayout() {
        return "xy_monthly_support_dialog";
    }

    @Override
    public void initView(Window window) {
        btnBack = window.findViewById(ResourceUtils.getWidgetId(getContext(), "iv_back"));
        searchLayoutView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "search_view"));
        recyclerView = window.findViewById(ResourceUtils.getWidgetId(getContext(), "rcv"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        homeGameAdapter = new AppAdapter(getContext(), "", false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(homeGameAdapter);
        // 添加所支持的游戏
        homeGameAdapter.addAll(gameList);

        searchLayoutView.setListener(new XySearchLayoutView.QueryListener() {

            public void onHide() {

            }

            @Override
            public void onQueryChange(String query) {
                List<AppBean.AppInfo> matches = new ArrayList<>();
                // An empty gameList leaves the adapter untouched.
                if(!gameList.isEmpty()){

                    for (AppBean.AppInfo info: gameList) {
                        // Matching is a case-sensitive substring test on the name: query "Go"
                        // keeps "Gold" but not "gold", an empty query keeps every game with a
                        // name, and games with a null name are never kept.
                        if(info.getName() != null && info.getName().contains(query)){
                            matches.add(info);
                        }
                    }

                    // Called on every change, including when no game matches and the list is
                    // empty.
                    homeGameAdapter.addAll(matches,true);
                }

                // query为change后的输入框值
                // 执行查询操作或数据过滤
            }
        });
    }

    @Override
    protected void initListener() {
    }

}
