/*
 * Robolectric tests that drive the user centre from the account page into the member, level,
 * privilege, points-exchange, bill, coupon and lucky-draw pages. Each test first seeds the backend
 * with values such as growth, points, the points-per-coin rate or an order, then logs in and opens
 * the centre. It then taps rows and checks each screen against the app's cached lists and against
 * what the backend was set up to hold. Wherever a page loads its data asynchronously, the test
 * polls with waitUntil, while assertions made straight after a tap rely on that page already being
 * drawn.
 */
package com.lorretra.xysdk.usercentre;

import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.config.AppState;
import com.lorretra.xysdk.fragment.BillFragment;
import com.lorretra.xysdk.fragment.CouponListFragment;
import com.lorretra.xysdk.fragment.LevelFragment;
import com.lorretra.xysdk.fragment.LuckDrawFragment;
import com.lorretra.xysdk.fragment.MemberExchangeFragment;
import com.lorretra.xysdk.fragment.MemberFragment;
import com.lorretra.xysdk.fragment.PrivilegeFragment;
import com.lorretra.xysdk.fragment.UserFragment;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The member page (levels, privileges), points exchange, bill and lucky draw, from the account page. */
@RunWith(RobolectricTestRunner.class)
public class MemberPagesTest {

    @Test
    public void memberPageShowsLevelsAndPrivileges() {
        ExampleGameActivity game = gameWithAccount("mb_levels", "13800138021", true);
        backend().account("mb_levels").growth = 100000; // a user at the top level
        login(game, "mb_levels", "secret01");
        SdkCenterActivity centre = open(game);
        tap(pv(centre, UserFragment.class, "container_member"));
        ListView privileges = (ListView) pv(centre, MemberFragment.class, "lv_privileges");
        // Polls until the cached privileges are valid and the list shows all of them plus one
        // extra row, so the count is never compared against a list that is still loading or was
        // built from stale data.
        waitUntil("privileges", () -> !AppState.isPrivilegesListInvalid()
                && privileges.getAdapter().getCount() == AppState.getPrivilegesList().size() + 1);
        // For growth above every level's threshold, the backend reports a level-up growth of 0,
        // and the page is expected to show the reached-highest-level text instead of a remaining
        // amount.
        waitUntil("top level", () -> string("xy_reached_highest_level")
                .equals(text(pv(centre, MemberFragment.class, "tv_remaining_experience"))));

        tap(pv(centre, MemberFragment.class, "container"));
        ListView levels = (ListView) pv(centre, LevelFragment.class, "lv_levels");
        // The level list has no extra row, so its count must equal the cached level list exactly,
        // unlike the privileges list.
        assertEquals(AppState.getLevelList().size(), levels.getAdapter().getCount());
        // Row 1 is the second cached level, and its value must read the growth-value text followed
        // directly by that level's growth, with no separator.
        assertEquals(string("xy_growth_value") + AppState.getLevelList().get(1).getGrowth(),
                text(levels.getAdapter().getView(1, null, levels).findViewById(id("tv_value"))));
        tap(pv(centre, LevelFragment.class, "btn_back"));

        // row 0 is the header; row 2 is the second privilege
        privileges.performItemClick(null, 2, 2);
        // Lets pending main-thread work run before the privilege page is read, because the
        // assertion needs the page opened by the click to be in place.
        SdkTestSupport.idle();
        assertEquals(AppState.getPrivilegesList().get(1).getName(), text(pv(centre, PrivilegeFragment.class, "tv_name")));
    }

    @Test
    public void pointsExchangePreviewsTheAmountAndMapsTheReplyCodes() {
        SdkCenterActivity centre = open(loggedInGame("mb_points", "13800138022", true));
        // Points and the rate are set after login but before the exchange page opens, so the
        // page's own load is what picks up 500 points and 200 points per coin.
        backend().setPoints("mb_points", 500);
        backend().setPointsPerCoin(200);
        tap(pv(centre, UserFragment.class, "container_member"));
        tap(pv(centre, MemberFragment.class, "btn_credits_exchange"));
        waitUntil("points", () -> "500".equals(text(pv(centre, MemberExchangeFragment.class, "tv_own_value"))));

        EditText input = (EditText) pv(centre, MemberExchangeFragment.class, "et_input");
        input.setText("150");
        assertEquals("0.00", text(pv(centre, MemberExchangeFragment.class, "tv_xyb_value")));
        assertFalse(pv(centre, MemberExchangeFragment.class, "btn_ensure").isEnabled());
        input.setText("250");
        // At 200 points per coin, 250 points preview as 1.25 coins, and on exchange the backend
        // credits the same amount as 250 * 100 / 200 = 125 fen.
        assertEquals("1.25", text(pv(centre, MemberExchangeFragment.class, "tv_xyb_value")));
        tap(pv(centre, MemberExchangeFragment.class, "btn_ensure"));
        CommonEnsureDialog ensure = (CommonEnsureDialog) dialog();
        assertEquals("是否消费250积分兑换1.25个逍遥币？", ensure.getContentView().getText().toString());
        tap(ensure.getEnsureBtn());
        // The confirm dialog must already be closed right after the tap, before the exchange reply
        // has been waited for.
        assertFalse(ensure.isShowing());
        waitTip("xy_tips_exchange_success");
        // The backend takes 250 of the 500 points, and the page must refresh its own-points figure
        // from the exchange reply.
        assertEquals("250", text(pv(centre, MemberExchangeFragment.class, "tv_own_value")));
    }

    @Test
    public void exchangeWithoutABoundPhoneIsRefused() {
        // The account is created with an empty phone, and the backend checks for a bound phone
        // before checking the amount's range, so its rc 2 refusal applies even with points to
        // spare.
        SdkCenterActivity centre = open(loggedInGame("mb_nophone", "", true));
        backend().setPoints("mb_nophone", 500);
        tap(pv(centre, UserFragment.class, "container_member"));
        tap(pv(centre, MemberFragment.class, "btn_credits_exchange"));
        ((EditText) pv(centre, MemberExchangeFragment.class, "et_input")).setText("100");
        tap(pv(centre, MemberExchangeFragment.class, "btn_ensure"));
        tap(((CommonEnsureDialog) dialog()).getEnsureBtn());
        waitTip("xy_tips_no_bind_phone");
    }

    @Test
    public void billCouponsAndLuckyDrawOpenFromTheAccountPage() {
        SdkCenterActivity centre = open(loggedInGame("mb_draw", "13800138023", true));
        // A 600 fen order marked paid at once, so the only bill row must read 6.00元 (600 / 100)
        // followed by the paid label.
        backend().addOrder("mb_draw", "60钻石", 600, true);
        tap(pv(centre, UserFragment.class, "container_bill"));
        ListView bill = (ListView) pv(centre, BillFragment.class, "lv_bill");
        // The adapter is checked for null first because the list has none until its data arrives.
        waitUntil("bill", () -> bill.getAdapter() != null && bill.getAdapter().getCount() == 1);
        assertEquals("6.00元 " + string("xy_bill_paid"),
                text(bill.getAdapter().getView(0, null, bill).findViewById(id("tv_value"))));
        tap(pv(centre, BillFragment.class, "btn_back"));

        tap(pv(centre, UserFragment.class, "container_coupons"));
        assertTrue(shown(centre, CouponListFragment.class));
        // Returns from the coupon list to the account page so the lucky-draw button below can be
        // tapped.
        centre.onBackPressed();

        tap(pv(centre, UserFragment.class, "btn_luck_draw"));
        // The draw button is expected to enable only once the draw count has loaded, and the
        // backend hands out the day's draws on the first draw request of each day.
        waitUntil("draws", () -> pv(centre, LuckDrawFragment.class, "btn_draw").isEnabled());
        tap(pv(centre, LuckDrawFragment.class, "btn_draw"));
        // The backend picks the prize at random from the catalogue, so only the prefix that every
        // prize tip shares is checked.
        waitUntil("prize", () -> tip().startsWith("恭喜获得："));
    }
}
