/*
 * Shows the points balance and exchange ratio, previews the coin amount for typed points, and
 * submits the exchange through ApiClient.doExchangePoints after a confirmation dialog. A bill link
 * opens PointBillFragment through the shared fragmentChangeListener. initData wires all listeners
 * and, if AppState says convert info is stale, fetches it before filling the views with the
 * private update method; otherwise it fills them right away. The base-class hooks loadData and
 * updateData are empty, so every refresh goes through update, which reads AppState.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.PointsConvertResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FilterUtils;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.format.TipsHelper;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

public class PointsExchangeFragment extends BaseFragment {

    /**
     * The bill fragment is built on the first tap and reused afterwards.
     */
    private PointBillFragment mBillFragment;

    private TextView tvPoints;
    private TextView tvRatio;
    private EditText etPoints;
    private TextView tvXyb;
    private TextView tvEnsure;
    private TextView tvDate;
    private TextView tvBill;

    /**
     * update is called after convert info loads, when that info is already current, and after a
     * successful exchange; it copies the AppState values into the views.
     */
    private void update() {
        tvPoints.setText(String.valueOf(AppState.points));
        tvDate.setText("积分兑换所得逍遥币有效期" + AppState.validMonths + "个月");
        tvRatio.setText(AppState.pointsPerCoin + " 积分 = 1逍遥币");

        // The input cap is replaced on each call so it matches the current points balance.
        etPoints.setFilters(new InputFilter[]{
                FilterUtils.getMaxNumFilter(AppState.points, 0)});
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_points");
    }

    @Override
    protected void initView(View contentView) {
        // Widgets are looked up by string id through ResourceUtils, using getContext().
        tvPoints = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_point"));
        TextView tvRule = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_rule"));
        TextView tvDetail = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_detail"));
        tvEnsure = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_ensure"));
        tvRatio = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_ratio"));
        tvXyb = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_xyb"));
        etPoints = (EditText) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "et_point"));
        tvDate = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_valid_date"));
        tvBill = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(getContext(), "tv_bill"));
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        etPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below one coin's worth the preview shows "0" and confirm is disabled. The ratio
                // is the server's pointsPerCoin, the usual 100 until the convert info is in; 250
                // points at 100 per coin preview as 2.5 before formatting.
                int ratio = AppState.pointsPerCoin > 0 ? AppState.pointsPerCoin : 100;
                if (s.length() == 0 || Integer.parseInt(s.toString()) < ratio) {
                    // The empty preview here is "0" rather than the "0.00" used in
                    // MemberExchangeFragment.
                    tvXyb.setText("0");
                    tvEnsure.setEnabled(false);
                } else {
                    tvXyb.setText(FormatUtils.getUnsignedAmount(Integer.parseInt(s.toString()) / (double) ratio));
                    tvEnsure.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBillFragment == null) {
                    // The bill fragment gets this fragment's own listener, so it can navigate
                    // through the same host.
                    mBillFragment = new PointBillFragment();
                    mBillFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                // Both the first and later taps show the same stored instance.
                fragmentChangeListener.onFragmentShow(mBillFragment);
            }
        });

        tvEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog, so no state carries over between confirmations.
                final CommonEnsureDialog dialog = new CommonEnsureDialog(getContext());
                dialog.show();

                // The message uses the input and preview text as they are when the dialog opens.
                dialog.getContentView().setText("是否消费" + etPoints.getText().toString()
                        + "积分兑换" + tvXyb.getText().toString() + "个逍遥币？");
                dialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The points sent are read from the EditText at confirm time, not copied
                        // when the dialog opened.
                        ApiClient.doExchangePoints(etPoints.getText().toString(),
                                new ResultCallback<AccountResultBean>() {
                                    @Override
                                    public void onSuccess(final AccountResultBean accountResultBean) {
                                        SdkConfig.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // rc 3 shows the over-limit tip with the allowed
                                                // maximum. rc 4 falls through to the default generic
                                                // error.
                                                switch (accountResultBean.getRc()) {
                                                    case 0:
                                                        // Only rc 0 refreshes the views through update; no
                                                        // other result code changes the display.
                                                        TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_success");
                                                        update();
                                                        break;
                                                    case 1:
                                                        TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_unknown_error");
                                                        break;
                                                    case 2:
                                                        TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_no_bind_phone");
                                                        break;
                                                    case 3:
                                                        // The over-limit resource is formatted with
                                                        // getMaxconvertpoints before showCenterTips receives
                                                        // the finished string.
                                                        TipsHelper.showCenterTips(getContext(), getString(ResourceUtils.getStringID(getContext(), "xy_tips_exchange_points_over_limit"), accountResultBean.getMaxconvertpoints()));
                                                        break;
                                                    case 5:
                                                        TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_error_pls_contact_admin");
                                                        break;
                                                    default:
                                                        TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_unknown_error");

                                                }

                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(final int code, String msg) {
                                        SdkConfig.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Code 1 shows the network-connection tip, and any
                                                // other failure code shows the try-again tip.
                                                if (1 == code) {
                                                    TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_network_connect_error");
                                                } else {
                                                    TipsHelper.showCenterTipsWithNoDim(getContext(), "xy_tips_exchange_error_pls_try_again");
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });

            }
        });

        // Convert info is fetched here in initData rather than in loadData. On success update runs
        // on the UI thread; on failure the runnable is empty, so the views are not filled.
        if (AppState.needUpdateConvertInfo()) {
            ApiClient.getConvertInfo(new ResultCallback<PointsConvertResultBean>() {
                @Override
                public void onSuccess(PointsConvertResultBean pointsConvertResultBean) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        } else {
            // When convert info is current, the views are filled at once from AppState.
            update();
        }

    }

    /**
     * This hook does nothing; all loading for this page happens in initData.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void getParameter(Bundle params) {
    }

    @Override
    protected String logTag() {
        // The tag is the simple class name, whereas MemberExchangeFragment uses its fully
        // qualified name.
        return PointsExchangeFragment.class.getSimpleName();
    }

    /**
     * This hook does nothing; refreshes go through the private update method.
     */
    @Override
    public void updateData() {

    }
}
