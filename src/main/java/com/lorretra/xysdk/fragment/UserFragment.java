/*
 * Account page that shows the user's name, masked phone number, real-name status and coupon count.
 * Taps open either dialogs (real-name auth, bind or change phone, change password, cancel account,
 * retrieve password) or child pages (member, bill, coupon list, luck draw). Child pages go to
 * fragmentChangeListener with an index one above this fragment. initView must run before initData,
 * which wires the click handlers and fills the labels from SdkConfig. Dialogs and child pages are
 * created on first use and then reused. The fragment listens to most of its dialogs and refreshes
 * the auth or phone label, or opens another dialog, when they report back.
 */
package com.lorretra.xysdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.callback.AccountListener;
import com.lorretra.xysdk.callback.AuthListener;
import com.lorretra.xysdk.callback.ChangePasswordListener;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.config.ApiClient;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.AuthDialog;
import com.lorretra.xysdk.ui.view.BindPhoneDialog;
import com.lorretra.xysdk.ui.view.CancelAccountDialog;
import com.lorretra.xysdk.ui.view.ChangePasswordDialog;
import com.lorretra.xysdk.ui.view.ChangePhoneDialog;
import com.lorretra.xysdk.ui.view.RetrievePasswordDialog;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment implements AuthListener, AccountListener, ChangePasswordListener {

    /**
     * Each dialog stays null until its first tap; after that the same instance is shown again.
     */
    private AuthDialog authDialog;
    private BindPhoneDialog bindPhoneDialog;
    private ChangePhoneDialog changePhoneDialog;
    private ChangePasswordDialog changePasswordDialog;
    private CancelAccountDialog cancelAccountDialog;
    private RetrievePasswordDialog retrievePasswordDialog;

    private TextView userNameText;
    private TextView phoneNumberText;
    private TextView authStatusText;
    private TextView couponsCountText;
    private TextView luckDrawButton;
    private LinearLayout userContainer;
    private LinearLayout memberContainer;
    private LinearLayout phoneContainer;
    private LinearLayout billContainer;
    private LinearLayout authContainer;
    private LinearLayout passwordContainer;
    private LinearLayout couponsContainer;
    private LinearLayout backContainer;
    private LinearLayout exitContainer;

    /**
     * Child pages are kept after their first creation, so later taps bring back the same instance
     * instead of a new one.
     */
    private MemberFragment memberFragment;
    private BillFragment billFragment;
    private CouponListFragment couponsFragment;
    private LuckDrawFragment luckDrawFragment;

    public static UserFragment newInstance() {
        Bundle args = new Bundle();
        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fragment is the dialog's listener, so onAuthSuccess can refresh the status label. The
     * isShowing check stops a double tap from showing it twice.
     */
    private void onClickAuth() {
        if (authDialog == null) {
            authDialog = new AuthDialog(getContext());
            authDialog.setListener(this);
        }
        if (!authDialog.isShowing()) {
            authDialog.show();
        }
    }

    /**
     * Nothing happens when no fragmentChangeListener is set. A new page gets index getIndex() + 1,
     * so from index 1 the bill page is 2. A reused page is refreshed through updateData before it
     * is shown again.
     */
    private void onClickBill() {
        if (fragmentChangeListener != null) {
            if (billFragment == null) {
                billFragment = BillFragment.newInstance();
                billFragment.setIndex(getIndex() + 1);
                billFragment.setFragmentChangeListener(fragmentChangeListener);
            } else {
                billFragment.updateData();
            }
            fragmentChangeListener.onFragmentShow(billFragment);
        }
    }

    /**
     * Unlike the bill page, a reused coupon list is shown again as it is, with no refresh call.
     */
    private void onClickCoupons() {
        if (fragmentChangeListener != null) {
            if (couponsFragment == null) {
                couponsFragment = CouponListFragment.newInstance();
                couponsFragment.setIndex(getIndex() + 1);
                couponsFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(couponsFragment);
        }
    }

    /**
     * Logs the account out through XYSDK on SdkConfig.activity, then closes the page with the
     * host's back action. getActivity() is used directly, so this must run while the fragment is
     * attached.
     */
    private void onClickExit() {
        XYSDK.logoutAccount(SdkConfig.activity, XYSDK.SDK_LOGOUT_ACCOUNT);
        getActivity().onBackPressed();
    }

    /**
     * The member page gets the current nextPage, at creation or through updateNextPage when it is
     * reused, so a redirect asked for later still takes effect.
     */
    private void onClickMember() {
        if (fragmentChangeListener != null) {
            if (memberFragment == null) {
                memberFragment = MemberFragment.newInstance(nextPage);
                memberFragment.setIndex(getIndex() + 1);
                memberFragment.setFragmentChangeListener(fragmentChangeListener);
            } else {
                memberFragment.updateNextPage(nextPage);
            }
            fragmentChangeListener.onFragmentShow(memberFragment);
        }
    }

    /**
     * Created once with this fragment as its listener; it is not shown a second time while already
     * on screen.
     */
    private void onClickPassword() {
        if (changePasswordDialog == null) {
            changePasswordDialog = new ChangePasswordDialog(getContext());
            changePasswordDialog.setListener(this);
        }
        if (!changePasswordDialog.isShowing()) {
            changePasswordDialog.show();
        }
    }

    /**
     * The dialog is chosen from SdkConfig.phoneNumber at tap time: null or empty opens the bind dialog,
     * otherwise the change dialog. Both get this fragment as listener.
     */
    private void onClickPhone() {
        if (TextUtils.isEmpty(SdkConfig.phoneNumber)) {
            if (bindPhoneDialog == null) {
                bindPhoneDialog = new BindPhoneDialog(getContext());
                bindPhoneDialog.setListener(this);
            }
            if (!bindPhoneDialog.isShowing()) {
                bindPhoneDialog.show();
            }
        } else {
            if (changePhoneDialog == null) {
                changePhoneDialog = new ChangePhoneDialog(getContext());
                changePhoneDialog.setListener(this);
            }
            if (!changePhoneDialog.isShowing()) {
                changePhoneDialog.show();
            }
        }
    }

    private void onClickUser() {

    }

    /**
     * Same lazy create-then-show pattern as the other child pages, with no refresh on reuse.
     */
    private void onLuckDraw() {
        if (fragmentChangeListener != null) {
            if (luckDrawFragment == null) {
                luckDrawFragment = LuckDrawFragment.newInstance();
                luckDrawFragment.setIndex(getIndex() + 1);
                luckDrawFragment.setFragmentChangeListener(fragmentChangeListener);
            }
            fragmentChangeListener.onFragmentShow(luckDrawFragment);
        }
    }

    /**
     * A non-null cached list in AppState is used as it is, so an empty cache shows 0 with no
     * request. Only a null cache leads to a network request.
     */
    private void requestCouponsCount() {
        List<CouponBaseBean> list = AppState.getCouponsList();
        if (list != null) {
            updateCouponsCount(list.size());
        } else {
            ResultCallback<CouponOwnedInfo> callback = new ResultCallback<CouponOwnedInfo>() {
                @Override
                public void onFailure(int code, final String msg) {
                    // A failed request leaves the coupon label as it was.
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void onSuccess(final CouponOwnedInfo result) {
                    SdkConfig.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<CouponBaseBean> list = result.getTickets();
                            // A null ticket list and an empty one both show a count of 0.
                            if (list != null && !list.isEmpty()) {
                                updateCouponsCount(list.size());
                            } else {
                                updateCouponsCount(0);
                            }
                        }
                    });
                }
            };
            ApiClient.getCoupons(0, SdkConfig.couponType, callback);
        }
    }

    private void updateAuthStatus() {
        // SdkConfig.userInfo must be set before this runs. Authorized shows "xy_authorized" in
        // gray, otherwise "xy_unauthorized" in blue.
        boolean isAuth = SdkConfig.userInfo.isRealNameAuth();
        String text = FormatUtils.getString(getContext(),
                isAuth ? "xy_authorized" : "xy_unauthorized");
        authStatusText.setText(text);
        int color = getResources().getColor(ResourceUtils.getColorId(getContext(),
                isAuth ? "xy_gray" : "xy_common_blue"));
        authStatusText.setTextColor(color);
    }

    @SuppressLint("SetTextI18n")
    private void updateCouponsCount(int count) {
        // A count of 3 gives the text "3张".
        couponsCountText.setText(String.valueOf(count) + "张");
    }

    private void updatePhoneNumber() {
        // A bound number is shown masked by FormatUtils in gray. A null or empty number shows the
        // "xy_no_bind" text in red.
        if (!TextUtils.isEmpty(SdkConfig.phoneNumber)) {
            phoneNumberText.setText(FormatUtils.getMaskPhoneNumber(SdkConfig.phoneNumber));
            phoneNumberText.setTextColor(getResources().getColor(
                    ResourceUtils.getColorId(getContext(), "xy_gray")));
        } else {
            phoneNumberText.setText(FormatUtils.getString(getContext(), "xy_no_bind"));
            phoneNumberText.setTextColor(getResources().getColor(
                    ResourceUtils.getColorId(getContext(), "xy_red")));
        }
    }

    @Override
    protected void getParameter(Bundle arguments) {
        super.getParameter(arguments);
    }

    /**
     * Relies on the views found in initView. The phone row and the auth row each have two tap
     * targets, the container and the value text, and both lead to the same handler.
     */
    @Override
    protected void initData() {
        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUser();
            }
        });
        // The user name is set only here and is not refreshed by any callback in this class.
        userNameText.setText(SdkConfig.userName);
        memberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMember();
            }
        });
        luckDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLuckDraw();
            }
        });
        // 手机号码
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPhone();
            }
        });
        // Sets the initial phone label; onChangeSuccess refreshes it after a bind or a change.
        updatePhoneNumber();
        phoneNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPhone();
            }
        });

        // 我的订单
        billContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBill();
            }
        });

        // 实名认证
        authContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAuth();
            }
        });
        // Sets the initial auth label; onAuthSuccess refreshes it.
        updateAuthStatus();
        authStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAuth();
            }
        });

        // 修改密码
        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPassword();
            }
        });

        // 优惠券
        couponsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCoupons();
            }
        });

        // 返回
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only hands over to the host activity's back action; unlike exit, it does
                // not log out.
                getActivity().onBackPressed();
            }
        });

        // 退出账号
        exitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickExit();
            }
        });
    }

    @Override
    protected void initView(View view) {
        // View ids are looked up by name at run time through ResourceUtils, so the
        // "xy_fragment_user" layout must contain every one of these names.
        userContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_user"));
        userNameText = view.findViewById(
                ResourceUtils.getWidgetId(context, "tv_user_name"));
        memberContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_member"));
        luckDrawButton = view.findViewById(
                ResourceUtils.getWidgetId(context, "btn_luck_draw"));
        phoneContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_phone"));
        phoneNumberText = view.findViewById(
                ResourceUtils.getWidgetId(context, "tv_phone_number"));
        billContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_bill"));
        authContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_auth"));
        authStatusText = view.findViewById(
                ResourceUtils.getWidgetId(context, "tv_auth"));
        passwordContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_password"));
        couponsContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_coupons"));
        couponsCountText = view.findViewById(
                ResourceUtils.getWidgetId(context, "tv_coupons_count"));
        backContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_back"));
        exitContainer = view.findViewById(
                ResourceUtils.getWidgetId(context, "container_exit"));
    }

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_user");
    }

    @Override
    protected void loadData() {
        // There is no needLoad check here, so the coupon count is looked up again on every
        // loadData call while prepared.
        if (isPrepared) {
            requestCouponsCount();
        }
    }

    @Override
    public void updateData() {

    }

    @Override
    protected String logTag() {
        return UserFragment.class.getName();
    }

    @Override
    public void onAuthSuccess() {
        // Reads SdkConfig.userInfo again, so the dialog must have updated it before calling this.
        updateAuthStatus();
    }

    @Override
    public void onCancelAccount() {
        // Opened from a dialog callback; the cancel-account dialog also gets this fragment as its
        // listener.
        if (cancelAccountDialog == null) {
            cancelAccountDialog = new CancelAccountDialog(getContext());
            cancelAccountDialog.setListener(this);
        }
        if (!cancelAccountDialog.isShowing()) {
            cancelAccountDialog.show();
        }
    }

    @Override
    public void onChangeSuccess() {
        // Bind and change both end here; the label is rebuilt from the current
        // SdkConfig.phoneNumber.
        updatePhoneNumber();
    }

    @Override
    public void onExitAccount() {
        // Same logout and back action as tapping the exit row.
        onClickExit();
    }

    @Override
    public void onRetrievePassword() {
        // Unlike the other dialogs, this one gets no listener.
        if (retrievePasswordDialog == null) {
            retrievePasswordDialog = new RetrievePasswordDialog(getContext());
        }
        if (!retrievePasswordDialog.isShowing()) {
            retrievePasswordDialog.show();
        }
    }

    /**
     * Only a request for MemberFragment is handled, by opening the member page. Any other name
     * returns false. page must not be null.
     */
    @Override
    protected boolean showNextPage(String page, ArrayList<String> rest) {
        boolean isShow = false;
        // The page is matched against the simple class name, for example "MemberFragment"; rest is
        // not used.
        if (page.equals(MemberFragment.class.getSimpleName())) {
            isShow = true;
            onClickMember();

        }
        return isShow;
    }
}
