/*
 * Robolectric tests of the monthly card page in the older user centre, run against a backend stub
 * with a logged-in user. Each test opens the page from the centre's banner row, waits for
 * background requests with waitUntil, and then checks texts, toasts and dialogs. The card end time
 * set on the stub decides whether the user is a member and whether renewal is still allowed.
 */
package com.lorretra.xysdk.activity;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.MonthlyCardFragment;
import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.MonthlyCardTicketDialog;
import com.lorretra.xysdk.ui.view.XyMonthlyCardRuleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Monthly card (older centre): offer, purchase with the game's app id, membership, ticket claim, rule and game dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyCardTest {
    /**
     * One day in seconds, matching the epoch-second card end times given to the stub.
     */
    private static final long DAY = 24 * 3600;
    private static final String USER = "olduser";
    private ExampleGameActivity game;
    private BackendStub backend;

    @Before
    public void setUp() {
        game = loggedInGame(USER, "13800000001", true);
        backend = SdkTestSupport.backend();
    }

    private View cardPage() {
        // Waits until both the price and the first ticket list have content, since both arrive
        // asynchronously; callers can then read them straight away.
        final View page = row(openOldCentre(game), "ll_event_banner", MonthlyCardFragment.class);
        SdkTestSupport.waitUntil("card loaded", () -> !text(page, "tv_price").isEmpty()
                && ((RecyclerView) view(page, "rcv_counpon1")).getChildCount() > 0);
        return page;
    }

    /**
     * Returns the first ticket row; the list must already have children, which cardPage ensures.
     */
    private static View ticket(View page, String list) {
        return ((RecyclerView) view(page, list)).getChildAt(0);
    }

    @Test
    public void nonMemberSeesTheOfferAndBuysWithTheGamesAppId() {
        View page = cardPage();
        assertEquals("15", text(page, "tv_price"));
        assertEquals("元/月", text(page, "tv_price_description"));
        assertEquals(" 立即开通", text(page, "tv_price_action"));
        // A non-member tapping claim only gets a toast pointing to the card offer.
        click(ticket(page, "rcv_counpon1"), "btn_get");
        assertEquals("开通月卡，每天领取优惠券", ShadowToast.getTextOfLatestToast());
        click(page, "btn_pay");
        next(SdkCenterActivity.class);
        // The order must carry the game's app id, and the amount is in fen: the 15 yuan shown
        // becomes 1500.
        assertEquals("1001", SdkConfig.paymentInfo.getCustomAppId());
        assertEquals(1500, SdkConfig.paymentInfo.getAmount());
    }

    @Test
    public void memberClaimsATicket() {
        // Thirty days left makes the user a member who is still under the renewal limit, so the
        // action offers renewal.
        backend.setMonthlyCardEnd(USER, System.currentTimeMillis() / 1000 + 30 * DAY);
        final View page = cardPage();
        assertTrue(text(page, "tv_title").startsWith("您当前是月卡会员"));
        assertEquals(" 立即续费", text(page, "tv_price_action"));
        click(ticket(page, "rcv_counpon1"), "btn_get");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MonthlyCardTicketDialog);
        dialog.findViewById(ResourceUtils.getWidgetId(dialog.getContext(), "btn_ensure")).performClick();
        // The claim completes on the backend asynchronously; the row's button changing to 去使用
        // shows that it was recorded.
        SdkTestSupport.waitUntil("claimed", () -> "去使用".equals(text(ticket(page, "rcv_counpon1"), "btn_get")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renewalStopsSixtyDaysAhead() {
        // Seventy days left is past the 60-day limit named by the test, so the pay button is
        // disabled; the 30 days in the member test stay under it.
        backend.setMonthlyCardEnd(USER, System.currentTimeMillis() / 1000 + 70 * DAY);
        View page = cardPage();
        assertEquals(" 续费已达上限", text(page, "tv_price_action"));
        assertFalse(view(page, "btn_pay").isEnabled());
    }

    @Test
    public void ruleTappedWhenTheCardInfoFailedOpensNothing() {
        // With the token emptied, the stub refuses the card request. The test waits for no active
        // requests rather than for content, since no content will arrive.
        backend.account(USER).token = ""; // the session has run out: the card info is refused
        View page = row(openOldCentre(game), "ll_event_banner", MonthlyCardFragment.class);
        SdkTestSupport.waitUntil("answered", () -> backend.activeRequests() == 0);
        click(page, "tv_rule");
        // Without card info, tapping the rule must not open the rule dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof XyMonthlyCardRuleDialog);
    }

    @Test
    public void ruleAndSupportedGamesDialogs() {
        View page = cardPage();
        click(page, "tv_rule");
        Dialog rule = ShadowDialog.getLatestDialog();
        WebView web = rule.findViewById(ResourceUtils.getWidgetId(rule.getContext(), "web_view"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("web/agreement.html"));
        rule.dismiss();
        // The first supported-game row opens the dialog that lists those games.
        View game = ((RecyclerView) view(page, "rcv_game")).getChildAt(0);
        game.performClick();
        // Lets the main looper run so the dialog opened by the click exists before it is read.
        SdkTestSupport.idle();
        Dialog support = ShadowDialog.getLatestDialog();
        View root = support.getWindow().getDecorView();
        RecyclerView grid = (RecyclerView) view(root, "rcv");
        assertEquals(2, grid.getAdapter().getItemCount());
        // Typing part of a name filters the 2 games down to 1, and the clear button restores both.
        type(root, "editText", "另一");
        assertEquals(1, grid.getAdapter().getItemCount());
        click(root, "clearButton");
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
