/*
 * Lucky-draw page: loadData fetches the prizes and the number of draws left, and the draw button
 * calls ApiClient.doLuckDraw and shows the outcome as a centre tip. The button follows a fixed
 * rule: it starts disabled, is disabled again while a draw request is in flight, and updateTimes
 * re-enables it only when the latest response reports more than zero draws. Every network callback
 * moves onto SdkConfig.activity's UI thread before touching views, because Android views may only
 * be changed from the main thread.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.xysdk.bean.LuckDrawBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;

/**
 * 抽奖: the prizes on offer, the draws left and the draw button.
 */
public class LuckDrawFragment extends BaseFragment {
    private TextView backButton;
    private TextView titleView;
    private TextView timesView;
    private ListView prizesList;
    private TextView drawButton;

    public static LuckDrawFragment newInstance() {
        Bundle args = new Bundle();
        LuckDrawFragment fragment = new LuckDrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_luck_draw");
    }

    @Override
    protected String logTag() {
        return LuckDrawFragment.class.getName();
    }

    @Override
    protected void initView(View view) {
        backButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        timesView = view.findViewById(ResourceUtils.getWidgetId(context, "tv_times"));
        prizesList = view.findViewById(ResourceUtils.getWidgetId(context, "lv_prizes"));
        drawButton = view.findViewById(ResourceUtils.getWidgetId(context, "btn_draw"));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(LuckDrawFragment.this);
                }
            }
        });
        titleView.setText(FormatUtils.getString(context, "xy_title_luck_draw"));
        // The button stays disabled until loadData's response reports draws left, so no draw can
        // start before the count is known.
        drawButton.setEnabled(false);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDraw();
            }
        });
    }

    @Override
    protected void loadData() {
        ApiClient.getLuckDrawInfo(new ResultCallback<LuckDrawBean>() {
            @Override
            public void onSuccess(final LuckDrawBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getPrizes() != null) {
                            // ArrayAdapter writes each prize's toString() into the tv_name view of
                            // the row layout. A null prize list leaves the list untouched, but the
                            // draw count is still applied.
                            prizesList.setAdapter(new ArrayAdapter<>(context, ResourceUtils.getLayId(context, "xy_item_text_row"),
                                    ResourceUtils.getWidgetId(context, "tv_name"), result.getPrizes()));
                        }
                        updateTimes(result.getTimes());
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On this failure path the button stays disabled, because updateTimes is
                        // never reached.
                        TipsHelper.showNetworkConnectError(context);
                    }
                });
            }
        });
    }

    private void onDraw() {
        // Disabling before the request stops repeated taps from starting several draws at once.
        // The success path re-enables the button through updateTimes, and the failure path
        // re-enables it directly.
        drawButton.setEnabled(false);
        ApiClient.doLuckDraw(new ResultCallback<LuckDrawBean>() {
            @Override
            public void onSuccess(final LuckDrawBean result) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rc 0 won a prize, rc 1 has no draws left.
                        if (result.getRc() == 0) {
                            TipsHelper.showCenterTips(context, FormatUtils.getString(context, "xy_luck_draw_won") + result.getPrize());
                        } else if (result.getRc() == 1) {
                            TipsHelper.showCenterTipsById(context, "xy_tips_no_luck_draw_times");
                        } else {
                            // Any other rc shows a generic error tip, but the times in the
                            // response are still applied below.
                            TipsHelper.showUnknownError(context);
                        }
                        // For example, a response with times 0 shows a count of 0 and leaves the
                        // button disabled, while times 2 enables it for the next draw.
                        updateTimes(result.getTimes());
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                SdkConfig.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipsHelper.showNetworkConnectError(context);
                        // The failure path has no count to pass to updateTimes, so the button is
                        // re-enabled directly.
                        drawButton.setEnabled(true);
                    }
                });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void updateTimes(int times) {
        timesView.setText(FormatUtils.getString(context, "xy_luck_draw_times") + times);
        // The button is enabled only when times > 0, so a count of zero or a negative count both
        // disable it.
        drawButton.setEnabled(times > 0);
    }

    @Override
    public void updateData() {
    }
}
