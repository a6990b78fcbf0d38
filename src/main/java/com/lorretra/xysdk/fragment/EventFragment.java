/*
 * Reuses GiftFragment's page for activities. request asks for the activities of the running app's
 * package name, converts the list to welfare rows and passes them to show, or passes the failure
 * code to showFailure. Both of those switch to the UI thread themselves.
 */
package com.lorretra.xysdk.fragment;

import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.format.DataConverter;

/**
 * 活动 page of the older user center: the game's activities in welfare rows.
 */
public class EventFragment extends GiftFragment {

    @Override
    protected String titleName() {
        return "xy_title_event";
    }

    @Override
    protected void request() {
        ApiClient.getWelfareActivity(context.getApplicationContext().getPackageName(), new ResultCallback<WelfareActivityBean>() {
            @Override
            public void onSuccess(WelfareActivityBean result) {
                show(DataConverter.WelfareActivity2WelfareBeanInfo(result.getList()));
            }

            @Override
            public void onFailure(int code, String msg) {
                showFailure(code);
            }
        });
    }
}
