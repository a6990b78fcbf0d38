/*
 * Recharge screen where the user picks one of six preset amounts or types a custom amount, chooses
 * a payment channel from a grid, and starts a payment. The amount is kept in cents in
 * rechargeAmount and copied into a PaymentInfo that SdkConfig also points to. One Handler connects
 * everything: the payment task and the API client are given it, and their replies drive dialogs,
 * follow-up screens and the REFRESH message that redraws the rebate labels from AppState. onCreate
 * must run init before it reads the rebate flags. RechargeCache carries the last amount between
 * visits: onDestroy saves it and init restores it.
 */
package com.lorretra.xysdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.callback.TipsCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.IntentFactory;
import com.lorretra.xysdk.tools.PaymentTask;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.RechargeCache;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.StatisticsReporter;
import com.lorretra.xysdk.ui.view.MyGridView;
import com.lorretra.xysdk.view.common.PayItemRegistry;
import com.lorretra.xysdk.view.common.TouchFeedbackHelper;
import com.pingplusplus.android.PaymentActivity;
import com.unionpay.UPPayAssistEx;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity {
    /**
     * True while the amount comes from a preset tile. Clicking the custom-amount field sets it
     * false, and only then does the text watcher recompute the amount. It starts true so that
     * restoring cached text in init does not clear the preset selection.
     */
    private boolean isClickIcon = true;
    /**
     * Set in onCreate. When it is true and AppState reports no recharge yet this month with a
     * positive ratio, updateRebateInfo shows the first-recharge bonus instead of the normal rebate
     * line.
     */
    private boolean isPrerogative = false;
    LinearLayout monthInfoLayout;
    /**
     * Formats coin amounts with exactly two decimals, so 2000 cents divided by 100 prints as
     * "20.00". init switches it to half-down rounding before any amount is shown.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * view_list, amountTextList, coinTextList and rebateList are parallel: index i in each belongs
     * to preset tile i, which matches countData[i] and the cent values in setOnClick.
     */
    private ArrayList<LinearLayout> view_list;
    private ArrayList<TextView> amountTextList;
    private ArrayList<TextView> coinTextList;
    private ArrayList<TextView> rebateList;
    private LinearLayout pay_next;
    private HintDialog dialog_info, dialog_error, loading_dialog, loading_data;
    private ScrollView xysdk_recharge_main_ScrollView;
    private TextView xysdk_recharge_coin;
    private TextView ad;
    private EditText xysdk_other_sum;
    private ImageView xyMoreInfoImageView;
    private LinearLayout xysdk_ad_layout;
    private RechargActivityFinishBroad rechargActivityFinishBroad;
    private PaymentInfo paymentInfo;
    /**
     * Selected amount in cents, a hundredth of the displayed unit. pay_btn accepts only 100 to
     * 2000000, that is 1.00 to 20000.00.
     */
    private int rechargeAmount;
    /**
     * Message codes handled by handler. REFRESH redraws the rebate labels and CLOSE_STATUS
     * finishes the screen.
     */
    private final int REFRESH = 1;
    private final int CLOSE_STATUS = 3;
    /**
     * Shares the value 1 with REFRESH, but it is only compared against activity result request
     * codes, never against message codes.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Sent as PaymentInfo custom info. onCreate sets it to one of two rebate kinds only after init
     * has already run, so pay_btn re-applies it on every click.
     */
    private String requestedRebateType;
    /**
     * Holds the rebate coins last computed. updateCountView and updateRebateInfo each overwrite it
     * before reading it, so no value carries over between calls.
     */
    double xyb = 0;

    private String parent;
    private String category;

    // 支付方式
    private String currPayChannel;
    // 留存支付方式列表
    private ArrayList<PayItem> payWayList;
    /**
     * Preset amounts in whole units. updateCountView multiplies each by 100 to compare it with
     * rebate thresholds given in cents.
     */
    private String[] countData = {"20", "100", "300", "500", "1000", "2000"};

    /**
     * Every exit path goes through here: the back button, the back key, the close broadcast and a
     * successful payment. The click statistic is therefore reported before finish.
     */
    private void back() {
        StatisticsReporter.clickStatistics(this, parent + "-charge", "98", "");

        finish();
    }

    /**
     * Linear scan that returns true at the first checked item, and false for an empty list or when
     * nothing is checked.
     */
    private boolean checkPayWay() {
        for (PayItem payItem : payWayList) {
            if (payItem.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first checked item, or null when none is checked. The adapter's click handler
     * keeps at most one item checked.
     */
    private PayItem getPayWay() {
        for (PayItem payItem : payWayList) {
            if (payItem.isChecked()) {
                return payItem;
            }
        }
        return null;
    }

    // 构建支付方式列表
    private void initPayList() {
        // Items whose getWhere is 2 are left out on a real device, and items whose getWhere is 1
        // are left out on an emulator. Any other value appears on both.
        payWayList = new ArrayList<PayItem>();
        payWayList.clear();

        if (!SdkConfig.isEmulator()) {
            for (int i = 0; i < PayItemRegistry.items.length; i++) {
                if (PayItemRegistry.items[i].getWhere() != 2) {
                    payWayList.add(PayItemRegistry.items[i]);
                }
            }
        } else {
            //模拟器不展示一些
            for (int i = 0; i < PayItemRegistry.items.length; i++) {
                if (PayItemRegistry.items[i].getWhere() != 1) {
                    payWayList.add(PayItemRegistry.items[i]);
                }
            }
        }

        // Only the first remaining item starts checked. The list holds the registry's own PayItem
        // objects, so this resets checked state on shared objects each time the screen opens.
        for (int i = 0; i < payWayList.size(); i++) {
            payWayList.get(i).setChecked(i == 0);
        }
    }

    /**
     * Binds a preset tile. On click it selects that tile, deselects the other five, maps the tile
     * index to cents and then enables or greys out the pay button.
     */
    private void setOnClick(final LinearLayout item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickIcon goes true before the field is cleared, so the watcher ignores the
                // text change and does not deselect the tile just clicked.
                isClickIcon = true;
                xysdk_other_sum.setText("");
                for (int i = 0; i < view_list.size(); i++) {
                    if (view_list.get(i) == item) {
                        view_list.get(i).setSelected(true);
                        amountTextList.get(i).setTextColor(Color.parseColor("#ffffff"));
                        coinTextList.get(i).setTextColor(Color.parseColor("#ffffff"));
                        // Maps tile index to cents. Tile 0 is 20 units, so 2000 cents, up to tile
                        // 5 at 200000. These values must stay in step with countData.
                        switch (i) {
                            case 0:
                                rechargeAmount = 2000;
                                break;
                            case 1:
                                rechargeAmount = 10000;
                                break;
                            case 2:
                                rechargeAmount = 30000;
                                break;
                            case 3:
                                rechargeAmount = 50000;
                                break;
                            case 4:
                                rechargeAmount = 100000;
                                break;
                            case 5:
                                rechargeAmount = 200000;
                                break;
                        }
                    } else {
                        view_list.get(i).setSelected(false);
                        amountTextList.get(i).setTextColor(Color.parseColor("#333333"));
                        coinTextList.get(i).setTextColor(Color.parseColor("#333333"));
                    }
                }

                paymentInfo.setAmount(rechargeAmount);

                xysdk_recharge_coin.setText(df.format((double) rechargeAmount / 100) + "个");

                updateRebateInfo();

                // With no checked channel the button gets the grey drawable and loses both its
                // click and touch listeners. Tapping it then does nothing until this handler or
                // the text watcher re-enables it.
                if (!checkPayWay()) {
                    pay_next.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable",
                            "xysdk_shape_green_solid_gray"));
                    pay_next.setOnClickListener(null);
                    pay_next.setOnTouchListener(null);
                } else {
                    pay_next.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable", "xysdk_shape_green_solid"));
                    pay_next.setOnClickListener(pay_btn);
                    TouchFeedbackHelper.setOnTouch(RechargeActivity.this, pay_next);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setOnTouch(View view) {

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                xysdk_recharge_main_ScrollView.setFocusable(true);
                xysdk_recharge_main_ScrollView.setFocusableInTouchMode(true);
                xysdk_recharge_main_ScrollView.requestFocus();
                return false;
            }
        });
    }

    /**
     * One receiver instance handles all three filters, and onReceive tells them apart by action.
     * The package-added filter needs the "package" data scheme for that broadcast to match.
     */
    private void setReceiver() {

        rechargActivityFinishBroad = new RechargActivityFinishBroad();
        IntentFilter intentFilter = new IntentFilter("XYSDK_RechargeActivity_Finish");
        registerReceiver(rechargActivityFinishBroad, intentFilter);

        registerReceiver(rechargActivityFinishBroad, new IntentFilter("XYSDK_WXPAY_FINISH"));

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addDataScheme("package");
        registerReceiver(rechargActivityFinishBroad, packageFilter);
    }

    /**
     * Redraws the six preset tiles. With no rebate rules the tiles show plain amounts. With rebate
     * mode disabled only the badges are hidden and the labels keep their text. Otherwise each tile
     * reads the rule at its own index, so rebateRules must hold at least six entries.
     */
    private void updateCountView() {
        ArrayList<Map<String, String>> rebateRules = AppState.rebateRules;
        int rRmoney = 0;
        int rRate = 0;
        int i = 0;
        if (rebateRules == null) {
            i = countData.length - 1;

            for (; i >= 0; i--) {
                rebateList.get(i).setVisibility(View.GONE);
                amountTextList.get(i).setText(countData[i] + "元");
                coinTextList.get(i).setText("得" + countData[i] + "逍遥币");
            }
        } else if (!SdkConfig.isRechargeModeEnable()) {
            i = countData.length - 1;

            for (; i >= 0; i--) {
                rebateList.get(i).setVisibility(View.GONE);
            }
        } else {
            for (i = countData.length - 1; i >= 0; i--) {
                rRmoney = Integer.parseInt(rebateRules.get(i).get("minmoney"));

                // Thresholds are in cents. For preset "100" (10000 cents) with minmoney "5000" and
                // rebateratio "5": xyb = 10000 * 5 / 10000.0 = 5.0, and the badge reads 5%.
                if (Integer.parseInt(countData[i]) * 100 >= rRmoney) {
                    rRate = Integer.parseInt(rebateRules.get(i).get("rebateratio"));

                    xyb = (Integer.parseInt(countData[i]) * 100) * rRate / 10000.0;

                    amountTextList.get(i).setText(countData[i] + "元");
                    rebateList.get(i).setVisibility(View.VISIBLE);
                    rebateList.get(i).setText("返利" + rRate + "%");
                    // Formatting xyb with df and parsing it back rounds the bonus to two decimals
                    // before it is added to the whole amount. The label therefore prints a double,
                    // such as 100 + 5.0 = 105.0.
                    coinTextList.get(i).setText("得" + (Integer.parseInt(countData[i]) + Double.parseDouble(df.format(xyb)))
                            + "逍遥币");

                } else {
                    rebateList.get(i).setVisibility(View.GONE);
                    amountTextList.get(i).setText(countData[i] + "元");
                    coinTextList.get(i).setText("得" + countData[i] + "逍遥币");
                }
            }
        }
    }

    /**
     * Chooses the rebate line under the amount. The monthly first-recharge bonus comes first, then
     * AppState.rebateType none, random or stage. Any other type just shows the layout with
     * whatever text it already holds. If SdkConfig has rebate mode disabled, the line is hidden in
     * every case.
     */
    private void updateRebateInfo() {
        int adVisibility = View.GONE;

        if (AppState.monthRechargeCount == 0 && isPrerogative && AppState.monthRebateRatio > 0) {
            int rRate = 0;

            rRate = AppState.monthRebateRatio;

            // The month ratio is a percent and the amount is in cents: 10000 cents at ratio 10
            // gives 10000 * 0.10 / 100.0 = 10.00 coins.
            xyb = rechargeAmount * (rRate / 100.0) / 100.0;
            ad.setText("月首充返利：" + df.format(xyb) + "个");
            adVisibility = View.VISIBLE;
        } else if (AppState.rebateType == null || "none".equals(AppState.rebateType)) {
            adVisibility = View.GONE;
        } else if ("random".equals(AppState.rebateType)) {
            ad.setText("( 返利逍遥币：最高" + AppState.maxRandomRebate + "%随机额外返利 )");
            adVisibility = View.VISIBLE;
        } else if ("stage".equals(AppState.rebateType)) {
            xyb = 0;
            int rRmoney = 0;
            int rRate = 0;

            ArrayList<Map<String, String>> rebateRules = AppState.rebateRules;
            // Scans the rules from last to first and stops at the first whose minmoney is not
            // above the amount. With amount 30000 and thresholds 0, 10000 and 50000, it skips
            // index 2 and uses index 1; at ratio 3 that gives 3 * 30000 / 10000.0 = 9.00. If no
            // rule matches, xyb stays 0.
            for (int i = rebateRules.size() - 1; i >= 0; i--) {
                rRmoney = Integer.parseInt(rebateRules.get(i).get("minmoney"));

                if (rechargeAmount >= rRmoney) {
                    rRate = Integer.parseInt(rebateRules.get(i).get("rebateratio"));
                    xyb = rRate * rechargeAmount / 10000.0;

                    break;
                }
            }

            ad.setText("( 返利逍遥币：" + df.format(xyb) + "个 )");
            adVisibility = View.VISIBLE;
        } else {
            adVisibility = View.VISIBLE;
        }

        if (!SdkConfig.isRechargeModeEnable()) {
            adVisibility = View.GONE;
        }

        xysdk_ad_layout.setVisibility(adVisibility);
    }

    //更新充值数据
    private void updateRechargeData() {
        // Saves the custom text, and the amount in cents as a string. init parses
        // rechargeAmountText back with Integer.parseInt, so it must always hold an integer.
        RechargeCache.otherSumText = xysdk_other_sum.getText().toString();
        RechargeCache.rechargeAmountText = rechargeAmount + "";
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes Enter, both the down and the up event, so it never reaches the text field.
        // Instead the keyboard is hidden and focus returns to the ScrollView, as on a touch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            xysdk_recharge_main_ScrollView.setFocusable(true);
            xysdk_recharge_main_ScrollView.setFocusableInTouchMode(true);
            xysdk_recharge_main_ScrollView.requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //初始化
    @SuppressLint("ResourceType")
    public void init() {
        // Must run before setContentView, because a window feature cannot be requested once
        // content is set. This is one reason init is called first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉Activity上面的状态栏
        int orientation = getResources().getConfiguration().orientation;
        Intent intent = getIntent();
        category = intent.getStringExtra("Category");
        parent = intent.getStringExtra("parent");
        StatisticsReporter.detailStatistics(this, "charge", parent);
        // Picks the portrait or landscape layout by the current orientation. Any other orientation
        // value leaves no content view set.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_recharge_dialog_portrait"));
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(ResourceUtils.getIdByName(getApplicationContext(), "layout", "xysdk_recharge_dialog_landscape"));

        }
        // Must come before the adapter is built, because the adapter reads payWayList and its
        // size.
        initPayList();

        //填充支付方式列表
        MyGridView paywaylist = (MyGridView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_pay_way_list"));
        final PayItemAdapter adapter = new PayItemAdapter(this, payWayList);
        // The grid callback is empty. Selection state lives in the PayItem objects themselves, and
        // getPayWay reads it back when paying.
        adapter.setItemClickListener(new GridViewItemClickListener() {
            @Override
            public void click(int position) {


            }
        });

        paywaylist.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final LinearLayout more_ways = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_pay_more_ways"));


        // With more than four channels the adapter shows only the first four. This button, sized
        // to two thirds of the screen width, reveals the rest once and then hides itself.
        if (payWayList.size() > 4) {
            more_ways.setVisibility(View.VISIBLE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            more_ways.getLayoutParams().width = screenWidth * 2 / 3;

            more_ways.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.setHaveHide();
                    more_ways.setVisibility(View.GONE);
                }
            });

        } else {
            more_ways.setVisibility(View.GONE);
        }

        // 初始化
        setReceiver();
        // Half-down rounding applies to every amount formatted after this point. The preset lists
        // are created next, before any tile is bound or refreshed.
        df.setRoundingMode(RoundingMode.HALF_DOWN);
        view_list = new ArrayList<LinearLayout>();
        amountTextList = new ArrayList<TextView>();
        coinTextList = new ArrayList<TextView>();
        rebateList = new ArrayList<TextView>();

        // Separate dialogs for info, error and loading, so a tip can show while the loading dialog
        // is being dismissed. onDestroy dismisses all four.
        dialog_info = new HintDialog(this, "XYSDKHintDialog");
        dialog_error = new HintDialog(this, "XYSDKHintDialog");
        loading_dialog = new HintDialog(this, "XYSDKHintDialog");
        loading_data = new HintDialog(this, "XYSDKHintDialogTransparent");

        // 支付部分
        paymentInfo = new PaymentInfo();
        paymentInfo.setProductName("逍遥币充值");
        paymentInfo.setTradeno("开发者自定义外部订单号");
        paymentInfo.setCustomInfo(requestedRebateType);
        paymentInfo.setProductBody("逍遥币充值");
        paymentInfo.setBalance(0);
        paymentInfo.setRoleId("123456");
        paymentInfo.setServerId("123456789");
        paymentInfo.setServerName("逍遥专服");
        paymentInfo.setRoleLevel("10");
        paymentInfo.setRoleName("逍遥君");
        paymentInfo.setVipLevel("1");
        // SdkConfig now refers to this same object, so later setAmount and setCustomInfo calls are
        // visible through it.
        SdkConfig.paymentInfo = paymentInfo;

        LinearLayout back_btn = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_back_btn"));
        LinearLayout linear1 = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_linear1"));
        LinearLayout linear2 = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_linear2"));
        LinearLayout linear3 = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_linear3"));
        LinearLayout linear4 = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_linear4"));
        LinearLayout linear5 = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_linear5"));
        LinearLayout linear6 = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_linear6"));
        pay_next = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_pay_next"));
        xysdk_recharge_main_ScrollView = (ScrollView) findViewById(ResourceUtils.getIdByName(getApplicationContext(),
                "id", "xysdk_recharge_main"));

        xysdk_recharge_coin = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_recharge_coin"));
        TextView srTextView1 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_sum_text_1"));
        TextView srTextView2 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_sum_text_2"));
        TextView srTextView3 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_sum_text_3"));
        TextView srTextView4 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_sum_text_4"));
        TextView srTextView5 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_sum_text_5"));
        TextView srTextView6 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "xysdk_sum_text_6"));
        TextView text1 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_text_1"));
        TextView text2 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_text_2"));
        TextView text3 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_text_3"));
        TextView text4 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_text_4"));
        TextView text5 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_text_5"));
        TextView text6 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_text_6"));

        TextView rebateTextView1 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "rebateTextView1"));
        TextView rebateTextView2 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "rebateTextView2"));
        TextView rebateTextView3 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "rebateTextView3"));
        TextView rebateTextView4 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "rebateTextView4"));
        TextView rebateTextView5 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "rebateTextView5"));
        TextView rebateTextView6 = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                "rebateTextView6"));

        //月特权相关
        monthInfoLayout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "monthInfoLayout"));

        xysdk_other_sum = (EditText) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_other_sum"));
        ad = (TextView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_ad"));
        xysdk_ad_layout = (LinearLayout) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xysdk_ad_layout"));

        xyMoreInfoImageView = (ImageView) findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id", "xyMoreInfoImageView"));

        view_list.add(linear1);
        view_list.add(linear2);
        view_list.add(linear3);
        view_list.add(linear4);
        view_list.add(linear5);
        view_list.add(linear6);

        amountTextList.add(srTextView1);
        amountTextList.add(srTextView2);
        amountTextList.add(srTextView3);
        amountTextList.add(srTextView4);
        amountTextList.add(srTextView5);
        amountTextList.add(srTextView6);

        coinTextList.add(text1);
        coinTextList.add(text2);
        coinTextList.add(text3);
        coinTextList.add(text4);
        coinTextList.add(text5);
        coinTextList.add(text6);

        rebateList.add(rebateTextView1);
        rebateList.add(rebateTextView2);
        rebateList.add(rebateTextView3);
        rebateList.add(rebateTextView4);
        rebateList.add(rebateTextView5);
        rebateList.add(rebateTextView6);

        xysdk_other_sum.clearFocus();
        // Restores the amount saved by updateRechargeData. The coin label and PaymentInfo are
        // primed from it before any tile is clicked.
        rechargeAmount = Integer.parseInt(RechargeCache.rechargeAmountText);
        paymentInfo.setAmount(rechargeAmount);
        xysdk_recharge_coin.setText(df.format((double) rechargeAmount / 100) + "个");
        // Setting this text fires the watcher, but isClickIcon is still true, so the amount just
        // restored is kept.
        xysdk_other_sum.setText(RechargeCache.otherSumText);

        // 解决EditText问题
        xysdk_recharge_main_ScrollView.setFocusable(true);
        // The ScrollView takes focus and the field is made non-focusable, so the keyboard does not
        // open on entry. The field's touch listener makes it focusable again.
        xysdk_recharge_main_ScrollView.setFocusableInTouchMode(true);
        xysdk_recharge_main_ScrollView.requestFocus();
        xysdk_other_sum.setFocusable(false);
        xysdk_other_sum.setFocusableInTouchMode(false);

        // A preset tile is highlighted only when no custom text was saved and the cached cents
        // exactly match a preset. Any other amount leaves all tiles unselected.
        if ("".equals(RechargeCache.otherSumText)) {
            switch (rechargeAmount) {
                case 2000:
                    linear1.setSelected(true);
                    srTextView1.setTextColor(Color.parseColor("#ffffff"));
                    text1.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 10000:
                    linear2.setSelected(true);
                    srTextView2.setTextColor(Color.parseColor("#ffffff"));
                    text2.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 30000:
                    linear3.setSelected(true);
                    srTextView3.setTextColor(Color.parseColor("#ffffff"));
                    text3.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 50000:
                    linear4.setSelected(true);
                    srTextView4.setTextColor(Color.parseColor("#ffffff"));
                    text4.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 100000:
                    linear5.setSelected(true);
                    srTextView5.setTextColor(Color.parseColor("#ffffff"));
                    text5.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 200000:
                    linear6.setSelected(true);
                    srTextView6.setTextColor(Color.parseColor("#ffffff"));
                    text6.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }

        }

        // Restores the focusability removed in init. Returning false lets the touch continue, so
        // the field can open the keyboard and fire its click listener.
        xysdk_other_sum.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                xysdk_other_sum.setFocusable(true);
                xysdk_other_sum.setFocusableInTouchMode(true);
                xysdk_other_sum.requestFocus();
                return false;
            }
        });
        setOnTouch(xysdk_recharge_main_ScrollView);

        pay_next.setOnClickListener(pay_btn);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Each tile gets both the selection click listener and the keyboard-hiding touch listener.
        for (int i = 0; i < view_list.size(); i++) {
            setOnClick(view_list.get(i));
            setOnTouch(view_list.get(i));

        }

        xysdk_other_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Trims input to two decimals. For "12.345" the dot is at index 2 and three digits
                // follow, so delete(5, 6) drops the last digit and leaves "12.34". The edit fires
                // the watcher again, which now finds two decimals and stops. A leading dot at
                // position 0 is never trimmed.
                String text = arg0.toString();
                // 小数点的位置
                int pos = text.indexOf(".");
                if (pos > 0) {
                    // 只能输入两个小数
                    if (text.length() - pos - 1 > 2) {
                        arg0.delete(pos + 3, pos + 4);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();

                // Acts only after the user has clicked into the field. It clears every tile
                // highlight and recomputes the amount from the text.
                if (!isClickIcon) {
                    for (int i = 0; i < view_list.size(); i++) {
                        view_list.get(i).setSelected(false);
                        amountTextList.get(i).setTextColor(Color.parseColor("#333333"));
                        coinTextList.get(i).setTextColor(Color.parseColor("#333333"));
                    }

                    // These inputs count as zero. Anything else is parsed as a decimal and rounded
                    // to cents, so "12.34" gives 1234 and "1." gives 100.
                    if (text.equals("") || text.equals(".") || text.equals("0") || text.equals("0.") || text.equals("0.0") || text.equals("0.00")) {
                        rechargeAmount = 0;
                    } else {
                        rechargeAmount = (int) Math.round(Double.valueOf(text) * 100);
                    }

                    xysdk_recharge_coin.setText(df.format((double) rechargeAmount / 100) + "个");

                    // A zero amount or no checked channel greys the button and removes its
                    // listeners, mirroring the preset click handler.
                    if (rechargeAmount <= 0 || !checkPayWay()) {
                        pay_next.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable",
                                "xysdk_shape_green_solid_gray"));
                        pay_next.setOnClickListener(null);
                        pay_next.setOnTouchListener(null);
                    } else {
                        pay_next.setBackgroundResource(ResourceUtils.getIdByName(getApplicationContext(), "drawable", "xysdk_shape_green_solid"));
                        pay_next.setOnClickListener(pay_btn);
                        TouchFeedbackHelper.setOnTouch(RechargeActivity.this, pay_next);
                    }

                    paymentInfo.setAmount(rechargeAmount);

                    updateRebateInfo();
                }
            }
        });

        xysdk_other_sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the amount as typed, so the watcher starts acting on edits.
                isClickIcon = false;
            }
        });

        xyMoreInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, RechargeInfoDialog.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Receiver for the three filters set up in setReceiver. It is registered in init and
     * unregistered in onDestroy.
     */
    private class RechargActivityFinishBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ACTION = intent.getAction();

            assert ACTION != null;
            if (ACTION.equals("XYSDK_RechargeActivity_Finish")) {

                // Posts CLOSE_STATUS, so back runs as a later handler message rather than inside
                // this callback.
                handler.sendEmptyMessage(CLOSE_STATUS);

            } else if (ACTION.equals("XYSDK_WXPAY_FINISH")) {
                String username = intent.getStringExtra("username");

                // Only a completion broadcast for the current SdkConfig user name opens the
                // success screen. The category extra tells that screen which flow finished, and
                // back then closes this one.
                if (username != null && username.equals(SdkConfig.userName)) {
                    Intent i = new Intent(RechargeActivity.this, PaySuccessActivity.class);
                    i.putExtra("SuccessMode", "RechargeActivity");
                    i.putExtra("paytype", "PAY");
                    i.putExtra("Category", category);

                    startActivity(i);

                    back();

                }
            } else if (ACTION.equals(Intent.ACTION_PACKAGE_ADDED)) {
                assert intent.getData() != null;
                // The scheme-specific part of a package URI is the package name. When the package
                // compared here is installed, SdkConfig.wxPay is started with the configured app
                // id.
                String package_name = intent.getData().getSchemeSpecificPart();
                if (package_name != null && "com.lorretra.xypay".equals(package_name)) {
                    SdkConfig.wxPay(RechargeActivity.this, SdkConfig.wxPayAppId);
                }
            }
        }
    }

    /**
     * Checks the amount, shows the loading dialog, then dispatches on the checked item's desc to
     * doMobilePay, doQrPay or doWxH5Pay. Each PaymentTask is built around handler, which receives
     * the replies.
     */
    View.OnClickListener pay_btn = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            StatisticsReporter.clickStatistics(RechargeActivity.this, parent + "-charge", "14", "");

            // Re-applied here because requestedRebateType is only set after init has stored the
            // earlier value.
            paymentInfo.setCustomInfo(requestedRebateType);
            PaymentTask paymentTask = new PaymentTask(handler);
            // Range check in cents: 100 is 1.00 and 2000000 is 20000.00. A value of 0 already
            // fails the lower bound.
            if (rechargeAmount == 0 || rechargeAmount < 100 || rechargeAmount > 2000000) {
                dialog_info.showDialogTimeout(HintDialog.DIALOG_INFO, "请填选1~20000.00内的充值金额", 1500, new TipsCallback() {
                    @Override
                    public void onTipsFinished() {

                    }
                });
            } else {
                loading_dialog.showDialog(HintDialog.DIALOG_LOADING, HintDialog.DIALOG_TOP, "正在转向支付页面");


                PayItem item = getPayWay();
                // With no checked item, or an item without a desc, the loading dialog is closed at
                // once.
                if (item == null || item.getDesc() == null) {
                    loading_dialog.dismiss();
                }

                assert item != null;
                // The channel code is kept in currPayChannel because the QR reply case in handler
                // uses it to pick which QR screen to open.
                if (item.getDesc().equals("支付宝")) {
                    currPayChannel = "alipay";
                    paymentTask.doMobilePay(currPayChannel, paymentInfo);
                } else if (item.getDesc().equals("银联手机支付")) {
                    currPayChannel = "upacp";
                    paymentTask.doMobilePay(currPayChannel, paymentInfo);

                } else if (item.getDesc().equals("支付宝扫码支付")) {
                    currPayChannel = "alipay_qr";
                    paymentTask.doQrPay(currPayChannel, paymentInfo);
                } else if (item.getDesc().equals("微信扫码支付")) {
                    currPayChannel = "wx_pub_qr";
                    paymentTask.doQrPay(currPayChannel, paymentInfo);
                } else if (item.getDesc().equals("QQ钱包")) {
                    currPayChannel = "qpay";
                    paymentTask.doMobilePay(currPayChannel, paymentInfo);
                } else if (item.getDesc().equals("百度钱包")) {
                    currPayChannel = "bfb";
                    paymentTask.doMobilePay(currPayChannel, paymentInfo);
                } else if (item.getDesc().equals("微信支付")) {
                    currPayChannel = "wx_wap";
                    paymentTask.doWxH5Pay(currPayChannel, paymentInfo);
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String result;
            switch (msg.what) {

                case CLOSE_STATUS:
                    back();
                    break;
                case REFRESH:
                    updateRebateInfo();
                    updateCountView();
                    break;

                // Error reply: shows the text from msg.obj, or a generic network message when that
                // is empty, then queues a refresh of the rebate labels.
                case 2029:
                    loading_dialog.dismiss();
                    result = (String) msg.obj;
                    if (TextUtils.isEmpty(result)) {
                        result = "网络连接失败";
                    }

                    dialog_error.showDialogTimeout(HintDialog.DIALOG_INFO, result, 2500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });

                    handler.sendEmptyMessage(REFRESH);
                    break;

                // msg.obj is the charge string handed to the payment plugin activity. Its result
                // comes back in onActivityResult under REQUEST_CODE_PAYMENT.
                case 2002:
                    String tn = (String) msg.obj;


                    Intent intent = new Intent(RechargeActivity.this, PaymentActivity.class);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", tn);
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    break;

                // QR replies carry a URL, and currPayChannel, set in pay_btn, decides which QR
                // screen opens. For any other channel these cases only dismiss the loading dialog.
                case 2000:
                case 2001:
                    loading_dialog.dismiss();
                    String url = (String) msg.obj;
                    if (currPayChannel == "alipay_qr") {
                        Intent alipay_qr = new Intent(RechargeActivity.this, AlipayQRActivity.class);
                        alipay_qr.putExtra("from", "RechargeActivity");
                        alipay_qr.putExtra("Alipay_qr", url);
                        alipay_qr.putExtra("Category", category);
                        startActivity(alipay_qr);
                    } else if (currPayChannel == "wx_pub_qr") {
                        Intent wx_pub_qr = new Intent(RechargeActivity.this, WeChatQRActivity.class);
                        wx_pub_qr.putExtra("from", "RechargeActivity");
                        wx_pub_qr.putExtra("wx_pub_qr", url);
                        wx_pub_qr.putExtra("Category", category);
                        startActivity(wx_pub_qr);
                    }
                    break;

                // H5 reply: the URL opens in the SDK web page under the configured title.
                case 1989:
                     loading_dialog.dismiss();
                     String wxh5Url = (String)msg.obj;
                     IntentFactory.openH5ChargeWeb(RechargeActivity.this,wxh5Url, SdkConfig.h5ChargeTitle);
                    break;

                // Network failure: once the tip has finished showing, HttpUtils.exchangeServerAddr
                // is called.
                case 3001:
                    loading_dialog.dismiss();
                    dialog_error.showDialogTimeout(HintDialog.DIALOG_ERROR, "网络连接失败", 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                            HttpUtils.exchangeServerAddr();
                        }
                    });
                    break;
                // Rebate info JSON is stored in AppState. REFRESH is sent even when parsing fails,
                // so the labels are redrawn from whatever AppState holds.
                case 2009:
                    try {
                        result = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(result);

                        AppState.handleRebateInfoResult(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(REFRESH);
                    break;
                // Level info JSON, handled the same way and followed by the same refresh.
                case 2010:
                    try {
                        result = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(result);

                        AppState.handleLevelInfoResult(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(REFRESH);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only the plugin activity started from case 2002. Success opens the success screen
     * and closes this one, while fail, cancel and invalid show tips. For every RESULT_OK the
     * loading dialog is closed and the pay button's click listener is put back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 支付宝app支付和银联手机支付
         */
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                assert data.getExtras() != null;
                String result = data.getExtras().getString("pay_result");
                // 处理返回值:
                // "success" - payment succeed
                // "fail"    - payment failed
                // "cancel"  - user canceled
                // "invalid" - payment plugin not installed
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                if ("success".equals(result)) {
                    Intent i = new Intent(RechargeActivity.this, PaySuccessActivity.class);
                    i.putExtra("SuccessMode", "RechargeActivity");
                    i.putExtra("paytype", "PAY");
                    i.putExtra("Category", category);
                    startActivity(i);

                    back();

                } else if ("fail".equals(result)) {
                    dialog_error.showDialogTimeout(3, "支付失败，请重新尝试", 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                } else if ("cancel".equals(result)) {
                    dialog_info.showDialogTimeout(0, "取消支付", 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {

                        }
                    });
                } else if ("invalid".equals(result)) {
                    dialog_info.showDialogTimeout(0, "未安装支付插件", 1500, new TipsCallback() {
                        @Override
                        public void onTipsFinished() {
                            PayItem item = getPayWay();
                            // The plugin install is offered only when the checked item is the one
                            // pay_btn dispatches as upacp.
                            if (item != null && item.getDesc().equals("银联手机支付")) {
                                UPPayAssistEx.installUPPayPlugin(RechargeActivity.this);
                            }
                        }
                    });
                }
                loading_dialog.dismiss();
                pay_next.setOnClickListener(pay_btn);
            }
        }
    }



    /**
     * Order matters here. init builds the views and PaymentInfo, then the cache flags set the
     * rebate kind, category and month panel, and REFRESH is queued last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        if (RechargeCache.prerogativeFlag) {
            isPrerogative = true;
            this.requestedRebateType = "month_recharge_privilege";
        } else {
            isPrerogative = false;
            this.requestedRebateType = "recharge_rebate";
        }

        // Month recharge takes priority over the prerogative flag. With only prerogativeFlag set,
        // category keeps its Intent value and the month panel keeps the visibility its layout
        // gives it.
        if (RechargeCache.monthRechargeFlag) {
            monthInfoLayout.setVisibility(View.VISIBLE);
            this.requestedRebateType = "month_recharge_privilege";
            this.category = "monthrecharge";
            this.isPrerogative = true;
        } else if (!isPrerogative) {
            monthInfoLayout.setVisibility(View.GONE);
            this.requestedRebateType = "recharge_rebate";
            this.category = "recharge";
            this.isPrerogative = false;
        }

        handler.sendEmptyMessage(REFRESH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This single call removes the receiver from all three filters registered in setReceiver.
        unregisterReceiver(rechargActivityFinishBroad);

        if (null != loading_dialog) {
            loading_dialog.dismiss();
        }

        if (null != dialog_info) {
            dialog_info.dismiss();
        }

        if (null != dialog_error) {
            dialog_error.dismiss();
        }

        if (null != loading_data) {
            loading_data.dismiss();
        }

        // Saves the amount and custom text, so the next visit restores them in init.
        updateRechargeData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press closes the screen. Repeated events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //刷新支付选项界面
    @Override
    protected void onResume() {

        // Queues a refresh with the current AppState data, then requests fresh level and rebate
        // info only when AppState reports it is stale. Those replies trigger another REFRESH.
        handler.sendEmptyMessage(REFRESH);

        if (AppState.needUpdateLevelInfo()) {
            ApiClient.getLevelInfo(handler);
        }

        if (AppState.needUpdateRebateInfo()) {
            ApiClient.getRechargeRebate(handler);
        }

        super.onResume();

    }

    private interface GridViewItemClickListener {
        void click(int position);
    }

    /**
     * Grid adapter over payWayList. When the list holds more than four items it reports only four
     * until setHaveHide is called.
     */
    private class PayItemAdapter extends BaseAdapter {
        private Context context;
        private List<PayItem> list;
        private GridViewItemClickListener itemClickListener;
        private boolean haveHide;

        public PayItemAdapter(Context context, List<PayItem> list) {
            this.context = context;
            this.list = list;
            this.haveHide = list.size() > 4;
        }

        private void setHaveHide() {
            this.haveHide = false;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The collapsed count is four, so getView never sees positions past 3 until the list
            // is expanded.
            return haveHide ? 4 : this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = LayoutInflater.from(this.context).inflate(ResourceUtils.getIdByName
                    (getApplicationContext(), "layout", "xysdk_pay_item"), null);

            final ImageView payIcon = (ImageView) view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                    "xysdk_pay_icon"));
            final TextView payDesc = (TextView) view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                    "xysdk_pay_content"));
            final CheckBox payCheck = (CheckBox) view.findViewById(ResourceUtils.getIdByName(getApplicationContext(), "id",
                    "xysdk_pay_way"));

            // Each row shows the item's icon, desc and checked state, read from the PayItem at
            // that position.
            payIcon.setImageResource(this.list.get(position).getResId());
            payDesc.setText(this.list.get(position).getDesc());
            payCheck.setChecked(this.list.get(position).isChecked());

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Single selection: unchecks every item, checks the clicked one, notifies the
                    // callback and redraws, so only one box appears checked.
                    for (PayItem item : PayItemAdapter.this.list) {
                        item.setChecked(false);
                    }

                    PayItemAdapter.this.list.get(position).setChecked(true);
                    if (PayItemAdapter.this.itemClickListener != null) {
                        PayItemAdapter.this.itemClickListener.click(position);
                    }
                    PayItemAdapter.this.notifyDataSetChanged();
                }
            });

            return view;
        }

        public void setItemClickListener(GridViewItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
