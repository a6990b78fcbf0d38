/*
 * Shows a monthly card purchase screen and keeps it in step with the server. initData asks
 * ApiClient for card details and for a game list. Each success callback moves to the UI thread to
 * fill the text views and the three adapters, set isMember and maybe start a claim countdown. The
 * pay button goes through doPay, which needs a login and loaded card data and builds the order
 * from the first option; result codes 202 to 205 each reload through initData. Ticket claims open
 * a dialog for members, and closing it also reloads, so monthlyCardInfo, isMember, games and
 * countdownTimer are rewritten on each refresh.
 */
package com.lorretra.xysdk.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.xysdk.PayCallbackListener;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.MonthlyCardHomeBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.adapter.AppAdapter;
import com.lorretra.xysdk.adapter.ItemSpacingDecoration;
import com.lorretra.xysdk.adapter.TicketAdapter;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.MonthlyCardTicketDialog;
import com.lorretra.xysdk.ui.view.XyMonthlyCardRuleDialog;
import com.lorretra.xysdk.ui.view.XyMonthlyCardSupportDialog;
import com.lorretra.xysdk.view.XyMonthlyCardEventTag;
import com.lorretra.xysdk.view.common.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Receives adapter callbacks: showMore from the game list opens the support dialog with the
 * fetched games, and onGet from either ticket list handles a claim according to membership.
 */
public class MonthlyCardFragment extends BaseFragment implements  AppAdapter.ShowMoreListener,
        TicketAdapter.TicketListener {

    /**
     * Bound in initView and written from the initData callbacks on the UI thread.
     */
    TextView description1View;
    TextView description2View;
    TextView description3View;
    TextView priceView;
    TextView priceDescriptionView;
    TextView ruleView;
    TextView titleView;
    TextView priceActionView;
    View tagLayout;
    XyMonthlyCardEventTag eventTagView;
    TextView oldPriceView;
    TextView countdownView;
    RecyclerView gameList;
    RecyclerView coupon1List;
    RecyclerView coupon2List;
    /**
     * Created empty in initView; their contents are only supplied by the card-info callback in
     * initData.
     */
    AppAdapter gameAdapter;
    TicketAdapter firstBenefitAdapter;
    TicketAdapter secondBenefitAdapter;
    View payButton;
    View tagView;
    View deltaView ;
    @Override
    protected int layoutId() {
        // The layout id is looked up by its resource name at runtime through ResourceUtils.
        return ResourceUtils.getLayId(context,"xy_fragment_sdk_monthly_card");


    }

    @Override
    protected void initView(View contentView) {

        // Every widget is resolved by id name through ResourceUtils, so the names here must match
        // the layout named in layoutId.
        priceActionView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_price_action"));
        tagLayout = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"ll_tag"));
        eventTagView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_event_tag"));
        oldPriceView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_old_price"));
        countdownView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_countdown"));
        ruleView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_rule"));
        description1View = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_description_1"));
        description2View = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_description_2"));
        description3View = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_description_3"));
        priceView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_price"));
        priceDescriptionView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_price_description"));
        payButton = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"btn_pay"));
        titleView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tv_title"));
        coupon1List = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"rcv_counpon1"));
        coupon2List = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"rcv_counpon2"));
        gameList = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"rcv_game"));
        tagView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"tag_view"));
        deltaView = contentView.findViewById(ResourceUtils.getWidgetId(getContext(),"iv_delta"));
        // The two ticket lists get separate adapters; the second is built with true as its last
        // argument, the first with false.
        firstBenefitAdapter = new TicketAdapter(getActivity(), "", false);
        coupon1List.setAdapter(firstBenefitAdapter);
        coupon1List.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // One spacing value, read from a named dimension resource, is shared by the decorations of
        // both coupon lists.
        int spacing = getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(getContext(),"xy_new1600_common_padding_16"));
        ItemSpacingDecoration itemDecoration1 = new ItemSpacingDecoration(getContext(), spacing, LinearLayoutManager.VERTICAL);
        coupon1List.addItemDecoration(itemDecoration1);

        secondBenefitAdapter = new TicketAdapter(getActivity(), "", true);
        coupon2List.setAdapter(secondBenefitAdapter);
        coupon2List.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        ItemSpacingDecoration itemDecoration2 = new ItemSpacingDecoration(getContext(), spacing, LinearLayoutManager.VERTICAL);
        coupon2List.addItemDecoration(itemDecoration2);
        gameAdapter = new AppAdapter(getActivity(), "", true);
        // Unlike the coupon lists, the game list scrolls horizontally.
        gameList.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        gameList.setAdapter(gameAdapter);
        // Registering this fragment routes showMore, onGet and onUse from all three adapters to
        // the methods below.
        gameAdapter.setListener(this);
        firstBenefitAdapter.setListener(this);
        secondBenefitAdapter.setListener(this);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        });
        ruleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until card info has loaded: monthlyCardInfo stays null until the
                // first successful response.
                if (monthlyCardInfo != null) {
                    // The dialog is given the agreement link from the loaded card data.
                    XyMonthlyCardRuleDialog rule = new XyMonthlyCardRuleDialog(getActivity(),monthlyCardInfo.getData().getAgreement().getLink());
                    rule.show();
                }

            }
        });


    }
    /**
     * Null until getMonthlyCardInfo succeeds. doPay and the rule text check it first.
     */
    MonthlyCardHomeBean monthlyCardInfo=null;
    /**
     * Set to true only when the server end time is still in the future; onGet uses it to choose
     * between a toast and the claim dialog.
     */
    boolean isMember=false;
    /**
     * Filled by getMonthlyGameInfo and handed as is to the support dialog in showMore; initData
     * asks for games only while this list is empty.
     */
    List<AppBean.AppInfo>games=new ArrayList<>();
    @Override
    protected void initData() {
        // The app id and secret from SdkConfig identify the caller for both requests in this
        // method.
        ApiClient.getMonthlyCardInfo(SdkConfig.gameParamInfo.getAppid(), SdkConfig.gameParamInfo.getAppsecret(), new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                // The response can arrive after the fragment has lost its activity; then it is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All view updates share one try block, so a failed cast, a null field, an
                        // empty options list or a bad number stops the update where it fails, and
                        // the views already set keep their new values.
                        try{
                        MonthlyCardHomeBean monthlyCardHomeBean=(MonthlyCardHomeBean) result;
                        monthlyCardInfo=monthlyCardHomeBean;
                        // The HTML-mode calls exist only from API 24. The notice title set here is
                        // overwritten by the product name a few steps below. Below API 24 the
                        // first two descriptions keep their layout text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            titleView.setText(Html.fromHtml(monthlyCardHomeBean.getData().getNotice().getTitle(), Html.FROM_HTML_MODE_COMPACT));
                            description1View.setText(Html.fromHtml(monthlyCardHomeBean.getData().getFirstBenefit().getTitle(), Html.FROM_HTML_MODE_COMPACT));
                            description2View.setText(Html.fromHtml(monthlyCardHomeBean.getData().getSecondBenefit().getTitle(), Html.FROM_HTML_MODE_COMPACT));
                        }
                        // The single-argument fromHtml works on every API level, so these two
                        // views are always filled.
                        description3View.setText(Html.fromHtml(monthlyCardHomeBean.getData().getSupport().getTitle()));
                        titleView.setText(Html.fromHtml(monthlyCardHomeBean.getData().getProductName().getTitle()));
                        // Only the first option is used, here and for the price, unit, name and
                        // duration. A description holding the activity_discount marker shows the
                        // event tag and hides the normal tag row; otherwise it is the other way
                        // round. Both views get the same text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N&& !TextUtils.isEmpty(monthlyCardHomeBean.getData().getOptions().get(0).getDescription())){
                            if (monthlyCardHomeBean.getData().getOptions().get(0).getDescription().contains("<activity_discount/>")){
                            tagLayout.setVisibility(View.GONE);
                            eventTagView.setVisibility(View.VISIBLE);}
                            else {
                                tagLayout.setVisibility(View.VISIBLE);
                                eventTagView.setVisibility(View.GONE);
                            }
                        eventTagView.setText(Html.fromHtml(monthlyCardHomeBean.getData().getOptions().get(0).getDescription(),Html.FROM_HTML_MODE_COMPACT));
                        oldPriceView.setText(Html.fromHtml(monthlyCardHomeBean.getData().getOptions().get(0).getDescription(),Html.FROM_HTML_MODE_COMPACT));
                }
                        // getAmount gives yuan; removing ".00" drops whole-yuan cents, so a result
                        // such as "30.00" is shown as "30" while "30.50" stays.
                        String price=getAmount();
                        price = price.replace(".00","");
                        priceView.setText(price);

                        // The unit of the first option follows the yuan sign, such as 元/ plus the
                        // unit text.
                        priceDescriptionView.setText("元/"+monthlyCardHomeBean.getData().getOptions().get(0).getUnit());
                        firstBenefitAdapter.addAll(monthlyCardHomeBean.getData().getFirstBenefit().getTickets(),true);
                        secondBenefitAdapter.addAll(monthlyCardHomeBean.getData().getSecondBenefit().getTickets(),true);
                        gameAdapter.addAll(monthlyCardHomeBean.getData().getApps(),true);
                        // The start date is in seconds, hence the multiplication by 1000; zero
                        // means there is no countdown and the view is hidden.
                        secondBenefitAdapter.setStartDate(monthlyCardHomeBean.getData().getSecondBenefit().getStartdate());
                        if (monthlyCardHomeBean.getData().getSecondBenefit().getStartdate()!=0){
                            countdownView.setVisibility(View.VISIBLE);
                            long time = monthlyCardHomeBean.getData().getSecondBenefit().getStartdate();
                            startCountdown(time*1000);
                        }
                        else {
                            countdownView.setVisibility(View.GONE);
                        }
                        ruleView.setText(monthlyCardHomeBean.getData().getAgreement().getTitle());
                        // An end time of "0" skips both branches, so isMember, the adapters' vip
                        // flags and the action label keep whatever the last load set.
                        if (!monthlyCardHomeBean.getData().getEndtime().equals("0")){
                            long endTime = Long.parseLong( monthlyCardHomeBean.getData().getEndtime())*1000;
                            if (System.currentTimeMillis()<endTime){
                                // The end time is in seconds; it is converted to milliseconds
                                // before comparing with the clock and formatting.
                                String member="您当前是月卡会员，享有以下月卡权益，有效期至"+FormatUtils.convertTimestampToDateString(endTime);
                                SpannableStringBuilder ss = new SpannableStringBuilder(member);

                                // The member phrase is part of the string built just above, so it
                                // is found and shown in bold yellow.
                                int start = member.indexOf("月卡会员");
                                int end = start + "月卡会员".length();
                                if (start >= 0) {
                                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceUtils.getColorId(getContext(),"xy_monthly_card_title_yellow") )), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }
                                titleView.setText(ss);
                                priceActionView.setText(" 立即续费");
                                isMember=true;
                                secondBenefitAdapter.setVip(true);
                                firstBenefitAdapter.setVip(true);
                                // Renewal controls are disabled when membership already runs
                                // beyond the helper's 60-day window. For example, an end time 70
                                // days away disables them and changes the label to the limit text,
                                // while 30 days away leaves them enabled.
                                long targetTimestamp = Long.parseLong( monthlyCardHomeBean.getData().getEndtime())*1000;

                                payButton.setEnabled(!isTimestampMoreThanOneMonthAheadLowVersion(targetTimestamp));
                                deltaView.setEnabled(!isTimestampMoreThanOneMonthAheadLowVersion(targetTimestamp));
                                oldPriceView.setEnabled(!isTimestampMoreThanOneMonthAheadLowVersion(targetTimestamp));
                                eventTagView.setEnabled(!isTimestampMoreThanOneMonthAheadLowVersion(targetTimestamp));

                                tagView.setEnabled(!isTimestampMoreThanOneMonthAheadLowVersion(targetTimestamp));

                                if (isTimestampMoreThanOneMonthAheadLowVersion(targetTimestamp)==true){
                                    priceActionView.setText(" 续费已达上限");
                                }

                            }
                            else {
                                // An expired end time resets membership so claims show the join
                                // toast and the button offers to open a card.
                                isMember=false;
                                secondBenefitAdapter.setVip(false);
                                firstBenefitAdapter.setVip(false);
                                priceActionView.setText("立即开通");


                            }
                        }


                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
        // The game list is fetched only while games is empty, so reloads after paying or claiming
        // normally skip this request.
        if (games.isEmpty()){
        ApiClient.getMonthlyGameInfo(SdkConfig.gameParamInfo.getAppid(), SdkConfig.gameParamInfo.getAppsecret(), new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is added to the shared games list that showMore passes to
                            // its dialog.
                            AppBean appBean = (AppBean) result;
                             games.addAll(appBean.getData());

                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });}

    }

    @Override
    protected String logTag() {
        return MonthlyCardFragment.class.getSimpleName();
    }

    @Override
    public void showMore() {
        // The dialog receives the games collected by initData; before that response arrives the
        // list may be empty.
        XyMonthlyCardSupportDialog dialog=new XyMonthlyCardSupportDialog(getActivity(),games);
        dialog.show();
    }

    @Override
    public void updateData() {

    }

    @Override
    public void onUse(MonthlyCardHomeBean.MonthlyCardTicket ticket) {

    }

    @Override
    public void onGet(MonthlyCardHomeBean.MonthlyCardTicket ticket, boolean isSecondBenefit) {
        // Non-members only get a prompt to buy the card; no claim dialog is opened.
        if (isMember==false){
            ToastUtils.XYToast(getActivity(),"开通月卡，每天领取优惠券");
        }
        else {
            // Only the second benefit passes its ticket count to the dialog, and the first passes
            // 0. monthlyCardInfo is loaded here, because isMember is set only inside the
            // successful load.
            MonthlyCardTicketDialog ticketDialog = new MonthlyCardTicketDialog(getActivity(), ticket, isSecondBenefit,isSecondBenefit?monthlyCardInfo.getData().getSecondBenefit().getTickets().size():0);
            ticketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the dialog reloads everything so the ticket states and the countdown
                    // reflect the claim.
                    initData();
                }
            });
            ticketDialog.show();
        }
    }

    /**
     * Without a login only the login view opens and the payment is not resumed afterwards. With a
     * login but no card data yet, the tap does nothing.
     */
    private void doPay() {
        if (!XYSDK.checkLoginStatus()) {
            XYSDK.showLoginView(getActivity());
        } else {
            if (monthlyCardInfo != null) {

                XYSDK.showPayView(getActivity(), genPaymentInfo(), new PayCallbackListener() {

                    @Override
                    public void onPayFinished(int errCode) {

                        // Each of the four handled codes shows its own toast and reloads the card
                        // data; any other code is ignored.
                        switch (errCode) {
                            case 202:

                                Toast.makeText(getActivity(), "订单完成", Toast.LENGTH_SHORT).show();
                                initData();

                                break;
                            case 203:

                                Toast.makeText(getActivity(), "订单未完成", Toast.LENGTH_SHORT).show();
                                initData();
                                break;
                            case 204:

                                Toast.makeText(getActivity(), "订单未生成，取消支付", Toast.LENGTH_SHORT).show();
                                initData();

                                break;
                            case 205:

                                Toast.makeText(getActivity(), "订单出错", Toast.LENGTH_SHORT).show();
                                initData();

                                break;
                        }
                    }

                });
            }
        }
    }

    /**
     * Builds the order from the first card option. The price string is parsed as an int in
     * hundredths of a yuan, the same value getAmount divides by 100. A non-numeric price throws
     * from here into doPay. Role and server fields are left empty.
     */
    private PaymentInfo genPaymentInfo() {
        PaymentInfo info=new PaymentInfo();
        info.setProductName(monthlyCardInfo.getData().getOptions().get(0).getName());
        info.setAmount(Integer.parseInt(monthlyCardInfo.getData().getOptions().get(0).getPrice()));
info.setProductBody(monthlyCardInfo.getData().getOptions().get(0).getDuration());
info.setCustomInfo("");
info.setBalance(0);
info.setRoleId("");
info.setRoleLevel("");
info.setRoleName("");
info.setServerId("");
info.setServerName("");
info.setVipLevel("");
info.setTradeno("");
info.setCustomAppId(SdkConfig.gameParamInfo.getAppid());
return info;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void getParameter(Bundle arg) {

    }
    /**
     * Adds 60 days to the current time with Calendar, which rolls over year ends, and reports
     * whether the target is strictly later. A target exactly at that moment gives false.
     */
    public static boolean isTimestampMoreThanOneMonthAheadLowVersion(long targetTimestamp) {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        // Add 60 days to the current date
        calendar.add(Calendar.DAY_OF_YEAR, 60);

        // Get the date 60 days ahead
        Date oneMonthAheadTimestamp = calendar.getTime();
        Date targetDate = new Date(targetTimestamp);

        return targetDate.after(oneMonthAheadTimestamp);
    }
    /** The running countdown; a reload replaces it and the view's end stops it. */
    private CountDownTimer countdownTimer;

    @Override
    public void onDestroyView() {
        // Stops the timer so its ticks do not write to the view after it is torn down.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroyView();
    }

    private void startCountdown(long startTime) {
        // A reload starts a new countdown, and cancelling the old one keeps two timers from
        // writing to the same view.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        long currentTime = System.currentTimeMillis();
        // The target is three days after the start time; the constant, 259,200,000 ms, fits in an
        // int before being added to the long. For example, a start one day ago leaves two days,
        // shown first as 48:00:00.
        long timeDifference = startTime + 3 * 24 * 60 * 60 * 1000 - currentTime;

        if (timeDifference <= 0) {
            // The three days after the start time have already passed
            countdownView.setVisibility(View.GONE);
        } else {
            // Count down to three days after the start time
            countdownTimer = new CountDownTimer(timeDifference, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Hours are not capped at 24. For example, 90,061,000 ms is 90,061 s, which is
                    // 25 h, 1 min and 1 s and is shown as 25:01:01.
                    long seconds = millisUntilFinished / 1000;
                    long hours = seconds / 3600;
                    seconds = seconds % 3600;
                    long minutes = seconds / 60;
                    seconds = seconds % 60;

                    // Get the countdown string
                    String countdownStr = String.format("距离下次领取还有 %02d:%02d:%02d", hours, minutes, seconds);

                    // Update the TextView with the countdown string
                    countdownView.setText(countdownStr);
                }

                @Override
                public void onFinish() {
                    // Countdown finished, hide it
                    countdownView.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * The first option's price is read in hundredths of a yuan; for example, "3000" gives 30.0
     * yuan. Zero or negative prices become 0, and a non-numeric price throws, which the catch in
     * initData absorbs.
     */
    private String getAmount() {
        double amountInYuan = Integer.parseInt(monthlyCardInfo.getData().getOptions().get(0).getPrice())>0?Integer.parseInt(monthlyCardInfo.getData().getOptions().get(0).getPrice()) / 100.0:0;


        return FormatUtils.getUnsignedAmount(amountInYuan);
    }

}
