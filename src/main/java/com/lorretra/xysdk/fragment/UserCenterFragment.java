/*
 * Builds the user-center menu: rows that each open one page through the shared
 * fragmentChangeListener, plus a logout row. initView finds the rows, and initData attaches their
 * tap handlers. Each handler creates its page on first use, keeps it in a field and shows that
 * same instance on later taps. showNextPage lets a caller open a page by class name by clicking
 * the matching row, so it relies on initView and initData having run first.
 */
package com.lorretra.xysdk.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.util.ArrayList;

public class UserCenterFragment extends BaseFragment {

    /**
     * These rows are found in initView and stay null until then. eventBannerButton opens
     * MonthlyCardFragment and billButton opens BillFragment2.
     */
    View changePhoneButton;
    View changePasswordButton;
    View authButton;
    View giftButton;
    View couponsButton;
    View logoutButton;
    View payButton;
    View pointsButton;
    View eventButton;
    View vipButton;
    View billButton;
    View eventBannerButton;
    /**
     * Pages are created on first tap and then cached, so a page reopened from this menu is the
     * same object, with whatever state it kept. Each page receives the listener once, when it is
     * created.
     */
    private AuthFragment authFragment;
    private PhoneFragment phoneFragment;
    private ChangePasswordFragment changePasswordFragment;
    private GiftFragment giftFragment;
    private CouponsFragment couponsFragment;
    private PayFragment payFragment;
    private PointsExchangeFragment pointsFragment;
    private EventFragment eventFragment;
    private VipFragment vipFragment;
    private BillFragment2 billFragment;
    private MonthlyCardFragment eventBannerFragment;

    @Override
    protected int layoutId() {
        return ResourceUtils.getLayId(context, "xy_fragment_sdk_user_center");
    }

    @Override
    protected void initView(View view) {
        changePhoneButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_change_phone"));
        changePasswordButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_change_pwd"));
        authButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_auth"));
        giftButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_gift"));
        couponsButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_coupons"));
        logoutButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_logout"));
        payButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_pay"));
        pointsButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_points"));
        eventButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_event"));
        vipButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_vip"));
        billButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_bill"));
        eventBannerButton = view.findViewById(ResourceUtils.getWidgetId(context, "ll_event_banner"));
    }

    @Override
    protected void initData() {
        // Every row follows the same pattern: create the page and hand it the listener only when
        // the field is null, then show the cached page. Adding a row means adding a field, a
        // handler here, and matching entries in both arrays in showNextPage.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changePasswordFragment == null) {
                    changePasswordFragment = new ChangePasswordFragment();
                    changePasswordFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(changePasswordFragment);
            }
        });
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authFragment == null) {
                    authFragment = new AuthFragment();
                    authFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(authFragment);
            }
        });
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneFragment == null) {
                    phoneFragment = new PhoneFragment();
                    phoneFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(phoneFragment);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs in this order: the SDK logs out the account, the listener is asked
                // to hide this page, then the hosting activity is finished, which closes the whole
                // menu.
                XYSDK.logoutAccount(getContext(), XYSDK.SDK_LOGOUT_ACCOUNT);
                fragmentChangeListener.onFragmentHide(UserCenterFragment.this);
                // getActivity() is non-null only while the fragment is attached, which holds
                // during a tap on its own view.
                getActivity().finish();
            }
        });
        couponsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponsFragment == null) {
                    couponsFragment = new CouponsFragment();
                    couponsFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(couponsFragment);
            }
        });
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftFragment == null) {
                    giftFragment = new GiftFragment();
                    giftFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(giftFragment);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payFragment == null) {
                    payFragment = new PayFragment();
                    payFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(payFragment);
            }
        });
        pointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointsFragment == null) {
                    pointsFragment = new PointsExchangeFragment();
                    pointsFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(pointsFragment);
            }
        });
        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventFragment == null) {
                    eventFragment = new EventFragment();
                    eventFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(eventFragment);
            }
        });
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipFragment == null) {
                    vipFragment = new VipFragment();
                    vipFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(vipFragment);
            }
        });
        billButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billFragment == null) {
                    billFragment = new BillFragment2();
                    billFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(billFragment);
            }
        });
        eventBannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventBannerFragment == null) {
                    eventBannerFragment = new MonthlyCardFragment();
                    eventBannerFragment.setFragmentChangeListener(fragmentChangeListener);
                }
                fragmentChangeListener.onFragmentShow(eventBannerFragment);
            }
        });
    }

    /**
     * The menu has no data to load; its rows come from the layout.
     */
    @Override
    protected void loadData() {
    }

    /** Opens the page named by its class's simple name, as a tap on its row does. */
    @Override
    protected boolean showNextPage(String page, ArrayList<String> rest) {
        // rows and pages are parallel arrays: index i of one pairs with index i of the other, so
        // reordering one without the other opens the wrong page. Logout has no entry here, so it
        // cannot be triggered this way.
        View[] rows = {changePasswordButton, authButton, changePhoneButton, couponsButton, giftButton, payButton,
                pointsButton, eventButton, vipButton, billButton, eventBannerButton};
        Class<?>[] pages = {ChangePasswordFragment.class, AuthFragment.class, PhoneFragment.class, CouponsFragment.class,
                GiftFragment.class, PayFragment.class, PointsExchangeFragment.class, EventFragment.class, VipFragment.class,
                BillFragment2.class, MonthlyCardFragment.class};
        // The name is compared with getSimpleName. So "VipFragment" matches index 8 and clicks
        // vipButton, while a package-qualified name never matches. The first match wins; a false
        // return means no row was clicked.
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].getSimpleName().equals(page)) {
                // performClick runs the same listener as a real tap, so the lazy creation and
                // caching still apply. If initView has not run yet, the row is null and this
                // throws.
                rows[i].performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void getParameter(Bundle b) {

    }

    @Override
    protected String logTag() {
        return UserCenterFragment.class.getSimpleName();
    }

    @Override
    public void updateData() {

    }
}
