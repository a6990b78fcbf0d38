/*
 * Robolectric tests of the points exchange page in the older centre and of its points bill. Each
 * test starts with 1000 points on the stub. The exchange helper types an amount, checks the
 * confirm text built from the preview, and confirms. Results come back asynchronously as tips, and
 * the stub's points and balance confirm what the server did.
 */
package com.lorretra.xysdk.activity;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.PointBillFragment;
import com.lorretra.xysdk.fragment.PointsExchangeFragment;
import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Points exchange (older centre): preview and minimum, the exchange, its reply codes, and the points bill. */
@RunWith(RobolectricTestRunner.class)
public class PointsExchangeTest {
    private static final String USER = "olduser";
    private static final String PHONE = "13800000001";
    private ExampleGameActivity game;
    private BackendStub backend;

    @Before
    public void setUp() {
        game = loggedInGame(USER, PHONE, true);
        backend = SdkTestSupport.backend();
        // Tests that need more points set them again before opening the page.
        backend.setPoints(USER, 1000);
    }

    private View exchangePage() {
        final View page = row(openOldCentre(game), "ll_points", PointsExchangeFragment.class);
        // Reads the stub's points before waiting, so the wait compares against what the server
        // will report.
        final String points = String.valueOf(backend.account(USER).points);
        SdkTestSupport.waitUntil("points shown", () -> points.equals(text(page, "tv_point")));
        return page;
    }

    private void exchange(View page, String points) {
        type(page, "et_point", points);
        click(page, "tv_ensure");
        CommonEnsureDialog ensure = (CommonEnsureDialog) ShadowDialog.getLatestDialog();
        // The confirm text repeats the preview from tv_xyb, so the preview must already match the
        // typed amount when ensure is tapped.
        assertEquals("是否消费" + points + "积分兑换" + text(page, "tv_xyb") + "个逍遥币？", ensure.getContentView().getText().toString());
        ensure.getEnsureBtn().performClick();
        assertFalse(ensure.isShowing());
    }

    @Test
    public void exchangesPointsAndListsTheBill() {
        backend.setPointsPerCoin(200);
        final View page = exchangePage();
        assertEquals("200 积分 = 1逍遥币", text(page, "tv_ratio"));
        // At 200 points per coin, 150 is under one coin: the preview shows 0 and the button is
        // disabled.
        type(page, "et_point", "150");
        assertEquals("0", text(page, "tv_xyb"));
        assertFalse(view(page, "tv_ensure").isEnabled());
        exchange(page, "250");
        // 250 / 200 = 1.25 coins, and the stub records that as a balance of 125, in hundredths.
        assertEquals("1.25", text(page, "tv_xyb"));
        SdkTestSupport.waitUntil("exchanged", () -> string("xy_tips_exchange_success").equals(tip()));
        // 1000 - 250 = 750 points remain.
        assertEquals("750", text(page, "tv_point"));
        assertEquals(125, backend.balance(USER));

        SdkUserCenterActivity centre = (SdkUserCenterActivity) page.getContext();
        click(page, "tv_bill");
        final View bill = page(centre, PointBillFragment.class).getView();
        assertEquals(string("xy_integral_detail"), text(bill, "tv_title"));
        final RecyclerView list = (RecyclerView) view(bill, "rcv_coupons");
        SdkTestSupport.waitUntil("bill rows", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertEquals("兑换逍遥币", text(list.getChildAt(0), "tv_name"));
        // The newest bill row is the exchange, with the points spent shown as a negative number.
        assertEquals("-250", text(list.getChildAt(0), "tv_points"));
    }

    @Test
    public void billAsksForTheNextPageOnceWhileItIsOnItsWay() throws InterruptedException {
        // Fourteen orders fill more than the first page of 10, so the bill needs a second page
        // with 4 more rows.
        for (int i = 0; i < 14; i++) {
            backend.addOrder(USER, "60钻石", 600, true);
        }
        SdkUserCenterActivity centre = openOldCentre(game);
        click(row(centre, "ll_points", PointsExchangeFragment.class), "tv_bill");
        final RecyclerView list = (RecyclerView) pv(centre, PointBillFragment.class, "rcv_coupons");
        SdkTestSupport.waitUntil("first page", () -> list.getAdapter().getItemCount() == 10);
        // to the end, back a little and to the end again, all before the next page is in
        list.scrollBy(0, 10000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        SdkTestSupport.waitUntil("second page", () -> list.getAdapter().getItemCount() > 10 && backend.activeRequests() == 0);
        // Leaves time for a second reply, so that a repeated request would have added rows before
        // the count is checked.
        Thread.sleep(200); // a second answer would be in by now
        SdkTestSupport.idle();
        // Equal counts show the next page was fetched only once, since a repeat would add its rows
        // again.
        assertEquals(backend.account(USER).bill.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void theServerRefusesWithoutBoundPhoneOrOverItsLimit() {
        backend.setPoints(USER, 20000);
        // An empty phone makes the stub refuse the exchange with reply code 2.
        backend.account(USER).phone = "";
        View page = exchangePage();
        exchange(page, "300");
        SdkTestSupport.waitUntil("rc 2", () -> string("xy_tips_no_bind_phone").equals(tip()));
        backend.account(USER).phone = PHONE;
        // 15000 is over the stub's 10000 limit even though the user holds 20000, giving reply code
        // 3.
        exchange(page, "15000");
        SdkTestSupport.waitUntil("rc 3", () -> "超过兑换上限，最多可兑换10000积分".equals(tip()));
        // Neither refusal changes the points or the balance.
        assertEquals("20000", text(page, "tv_point"));
        assertEquals(0, backend.balance(USER));
    }
}
