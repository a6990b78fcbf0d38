/*
 * Lets the user convert points into coins: the typed number is previewed as a coin amount,
 * confirmed in a dialog, then sent to ApiClient.doExchangePoints. initView binds the widget
 * fields, and initData then wires the back button, the input watcher and the confirm button, so it
 * depends on those fields being set. loadData fetches account and convert info only when AppState
 * reports them stale, and it uses two flags so the last reply to arrive dismisses the spinner.
 * updateData and the input preview both read the shared AppState values points, pointsPerCoin and
 * validMonths; updateData runs after loading and after a successful exchange.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import com.lorretra.xysdk.ui.view.LoadingView;

/**
 * 积分兑换页
 */
public class MemberExchangeFragment extends BaseFragment {

    /**
     * The arguments Bundle is empty, and getParameter ignores whatever it receives, so the
     * fragment takes no inputs.
     */
    public static MemberExchangeFragment newInstance() {
        Bundle args = new Bundle();
        MemberExchangeFragment fragment = new MemberExchangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Widget references stay null until initView runs, so initData and updateData must only run
     * after it.
     */
    private TextView btnBack;
    private TextView titleView;
    private TextView ownValueView;
    private EditText inputEdit;
    private TextView xybValueView;
    private TextView infoView;
    private TextView ensureButton;
    private LoadingView loadingView;


    @Override
    protected int layoutId() {
        // The layout is resolved by resource name through ResourceUtils rather than a generated R
        // constant.
        return ResourceUtils.getLayId(context, "xy_fragment_member_exchange");
    }

    @Override
    protected String logTag() {
        return MemberExchangeFragment.class.getName();
    }

    @Override
    protected void initView(View contentView) {
        // Each widget is looked up by its string id, and the casts assume the layout declares
        // these exact view types.
        btnBack = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(context, "btn_back"));
        titleView = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_title"));
        ownValueView = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_own_value"));
        inputEdit = (EditText) contentView.findViewById(ResourceUtils.getWidgetId(context, "et_input"));
        xybValueView = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_xyb_value"));
        infoView = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(context, "tv_info"));
        ensureButton = (TextView) contentView.findViewById(ResourceUtils.getWidgetId(context, "btn_ensure"));
        loadingView = (LoadingView) contentView.findViewById(ResourceUtils.getWidgetId(context, "loading_view"));
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached, the back button does nothing.
                if (fragmentChangeListener != null) {
                    fragmentChangeListener.onFragmentHide(MemberExchangeFragment.this);
                }
            }
        });

        titleView.setText(FormatUtils.getString(getContext(), "xy_title_member_exchange"));

        // Only the hint's text size changes; the typed text keeps the size the layout gives it.
        setEditHint();

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fewer points than one coin costs converts to nothing, so the preview resets to
                // 0.00 and confirm stays disabled. The ratio is the server's pointsPerCoin, the
                // usual 100 until the convert info is in.
                int ratio = AppState.pointsPerCoin > 0 ? AppState.pointsPerCoin : 100;
                if (s.length() == 0 || Integer.parseInt(s.toString()) < ratio) {
                    xybValueView.setText("0.00");
                    ensureButton.setEnabled(false);
                } else {
                    // The divisor is the server's ratio. For example, 250 points at 100 per coin
                    // gives 2.5, which getUnsignedAmount then formats for display.
                    xybValueView.setText(FormatUtils.getUnsignedAmount(Integer.parseInt(s.toString()) / (double) ratio));
                    ensureButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The preview starts at 0.00 and confirm starts disabled, so the button stays off until
        // the watcher sees at least one coin's worth of points.
        xybValueView.setText("0.00");

        ensureButton.setEnabled(false);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount passed is the preview text as displayed, so the dialog repeats
                // exactly what the user sees.
                onShowEnsureDialog(inputEdit.getText().toString(), xybValueView.getText().toString());
            }
        });
    }

    /**
     * The dialog is created lazily on first use and reused on later confirms.
     */
    private CommonEnsureDialog ensureDialog;

    @SuppressLint("SetTextI18n")
    private void onShowEnsureDialog(final String points, final String amount) {
        // Both strings must be non-empty, or no dialog appears.
        if (!TextUtils.isEmpty(points) && !TextUtils.isEmpty(amount)) {
            if (ensureDialog == null) {
                ensureDialog = new CommonEnsureDialog(getContext());
            }

            // A dialog that is already open is left alone, so repeat taps do not reset its text or
            // stack listeners.
            if (!ensureDialog.isShowing()) {
                ensureDialog.show();

                // The message and confirm listener are set on every showing, so they capture the
                // points and amount from this particular tap.
                ensureDialog.getContentView().setText("是否消费" + points + "积分兑换" + amount + "个逍遥币？");
                ensureDialog.getEnsureBtn().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The dialog's confirm button is disabled for the whole request to block
                        // duplicate submissions, and both callbacks turn it back on after showing
                        // their tip.
                        v.setEnabled(false);
                        ensureDialog.dismiss();
                        ApiClient.doExchangePoints(points, new ResultCallback<AccountResultBean>() {
                            @Override
                            public void onSuccess(final AccountResultBean result) {
                                // Views are only touched inside a Runnable posted through
                                // SdkConfig.activity.runOnUiThread.
                                SdkConfig.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The rc field selects the tip: 0 means success and
                                        // refreshes the page, 2 means no bound phone, 3 means over
                                        // the limit, and 5 means contact an administrator; 1, 4
                                        // and any other value all show the generic error.
                                        switch (result.getRc()) {
                                            case 0:
                                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_success");
                                                // updateData re-reads AppState, which refreshes the
                                                // balance, the input cap and the info line.
                                                updateData();
                                                break;
                                            case 1:
                                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                                                break;
                                            case 2:
                                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_no_bind_phone");
                                                break;
                                            case 3:
                                                // The over-limit string resource is formatted with
                                                // getMaxconvertpoints, which is why this case passes
                                                // showCenterTips a finished string instead of a
                                                // resource name.
                                                String tips = getContext().getResources().getString(ResourceUtils.getStringID(getContext(), "xy_tips_exchange_points_over_limit"), result.getMaxconvertpoints());
                                                TipsHelper.showCenterTips(context, tips);
                                                break;
                                            case 4:
                                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                                                break;
                                            case 5:
                                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_error_pls_contact_admin");
                                                break;
                                            default:
                                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");

                                        }
                                        v.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int code, String msg) {
                                SdkConfig.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failure code of 1 gets the network tip, and every
                                        // other code gets the try-again tip.
                                        if (1 == code) {
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_network_connect_error");
                                        } else {
                                            TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_exchange_error_pls_try_again");
                                        }
                                        v.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * 只设置hint文字大小
     */
    private void setEditHint() {
        String hint = FormatUtils.getString(getContext(), "xy_input_hint_integral");
        SpannableString ss = new SpannableString(hint);//定义hint的值
        // The boolean true makes the 9 a dp value, and the span covers the whole hint from 0 to
        // its length.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(9, true);//设置字体大小 true表示单位是dp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Wrapping the text in SpannedString keeps the size span in the hint.
        inputEdit.setHint(new SpannedString(ss));
    }


    /**
     * These flags mark outstanding requests. Each callback clears its own flag and acts only if
     * the other flag is already clear. Example: if account info succeeds first, nothing visible
     * happens yet; when convert info then succeeds, the spinner closes and updateData runs.
     */
    private boolean loadingAccount = false;
    private boolean loadingConvert = false;

    @Override
    protected void loadData() {
        // When neither piece of data is stale, neither request is made, no spinner appears and
        // updateData is not called from here.
        if (AppState.needUpdateAccount()) {
            loadingAccount = true;
            ApiClient.getAccountInfo(new ResultCallback<AccountResultBean>() {
                @Override
                public void onSuccess(AccountResultBean accountBean) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingAccount = false;
                            if (!loadingConvert) {
                                loadingView.dismiss();
                                updateData();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String error) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingAccount = false;
                            if (!loadingConvert) {
                                loadingView.dismiss();

                                // The error tip shows only if this reply is the last to arrive. If
                                // account fails first and convert then succeeds, the page runs
                                // updateData and shows no error.
                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                            }
                        }
                    });
                }
            });
        }

        if (AppState.needUpdateConvertInfo()) {
            loadingConvert = true;

            ApiClient.getConvertInfo(new ResultCallback<PointsConvertResultBean>() {
                @Override
                public void onSuccess(PointsConvertResultBean data) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingConvert = false;
                            if (!loadingAccount) {
                                loadingView.dismiss();
                                updateData();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String error) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingConvert = false;

                            if (!loadingAccount) {
                                loadingView.dismiss();
                                TipsHelper.showCenterTipsWithNoDim(context, "xy_tips_unknown_error");
                            }
                        }
                    });
                }
            });
        }

        // Both requests are issued before this check, and the spinner is shown if either flag is
        // still set.
        if (loadingAccount || loadingConvert) {
            loadingView.showLoading();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void updateData() {
        ownValueView.setText(String.valueOf(AppState.points));

        // The filter is replaced on every refresh so the maximum allowed input follows the current
        // AppState.points.
        inputEdit.setFilters(new InputFilter[]{FilterUtils.getMaxNumFilter(AppState.points, 0)});

        // The info line shows the current points-per-coin ratio and the validity period in months
        // from AppState.
        infoView.setText(String.valueOf(AppState.pointsPerCoin) + " 积分 = 1 逍遥币，积分兑换所得逍遥币有效期" + AppState.validMonths + "个月");
    }

    @Override
    protected void getParameter(Bundle params) {

    }
}
