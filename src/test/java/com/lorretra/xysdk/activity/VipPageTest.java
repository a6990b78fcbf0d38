/*
 * Robolectric tests of the VIP page reached through the older user centre. Each test gets a
 * logged-in game and opens the centre. It selects the ll_vip row and waits until the card list
 * holds seven cards before asserting. SdkScreens and SdkTestSupport drive the activities, the
 * clock and the backend stub. The tests cover how cards and privilege tints follow a given growth
 * value, and that the page still loads after a cancelled payment or after the centre is destroyed
 * while loading.
 */
package com.lorretra.xysdk.activity;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.fragment.VipFragment;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.PayPriceItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VIP page (older centre): one card per level group marked against the user's level; the privilege grid. */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {

    /**
     * Looks a colour up by resource name, so the assertions compare against the same int the
     * adapter applied rather than a hard-coded colour value.
     */
    private static int colour(Context c, String name) {
        return c.getResources().getColor(ResourceUtils.getColorId(c, name));
    }

    @Test
    public void cardsMarkTheUsersGroupAndPrivilegesUnlockByLevel() {
        ExampleGameActivity game = gameWithAccount("olduser", "13800000001", true);
        // Growth is set on the stub account before login, so the level the page shows comes from
        // this value; with 150 the group 1-3 card is the current one and reads V1, as asserted
        // below.
        backend().account("olduser").growth = 150;
        login(game, "olduser", "secret01");
        // Opens the old centre, taps the ll_vip row and takes the view for VipFragment, which
        // holds both the card list and the privilege grid.
        View page = row(openOldCentre(game), "ll_vip", VipFragment.class);
        final RecyclerView cards = (RecyclerView) view(page, "rcv");
        final RecyclerView features = (RecyclerView) view(page, "rcv_feature");
        // Both adapters fill only after the backend answers; requiring exactly 7 cards rules out
        // an adapter that is set but still empty.
        SdkTestSupport.waitUntil("cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 7
                && features.getAdapter() != null);
        // Advances the clock so layout runs; findViewHolderForAdapterPosition returns null for
        // positions that are not laid out, so positions 0, 1 and 4 need this.
        tick(1000);
        // Card 0 lies below the user's group, and card 1 is the group holding the user's level, so
        // the two carry different description texts.
        assertEquals("VIP 0", text(cards.findViewHolderForAdapterPosition(0).itemView, "tv_tag"));
        assertEquals("已超越", text(cards.findViewHolderForAdapterPosition(0).itemView, "tv_description"));
        View current = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("VIP 1-3", text(current, "tv_tag"));
        assertEquals("当前等级", text(current, "tv_description"));
        assertEquals("V1", text(current, "tv_vip_level"));

        assertEquals(8, features.getAdapter().getItemCount());
        View first = features.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(string("user_vip_function_lottery"), text(first, "tv_name"));
        Context c = page.getContext();
        // privilege 0 needs level 1 (unlocked: the group's text colour), privilege 4 needs level 4 (grey)
        assertEquals(colour(c, "xy_vip_text_1"), ((ImageView) view(first, "iv_icon")).getImageTintList().getDefaultColor());
        View locked = features.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(colour(c, "vip_icon_gray"), ((ImageView) view(locked, "iv_icon")).getImageTintList().getDefaultColor());
    }

    /** A payment given up leaves the account to be reloaded: the page reloads it, then the levels. */
    @Test
    public void cardsShowAfterAPaymentGivenUp() {
        SdkUserCenterActivity centre = openOldCentre(loggedInGame("olduser", "13800000001", true));
        click(centre, "ll_pay");
        // Price tiers load from the backend; a non-zero price on pay_item_6 shows the tier list is
        // filled before tier 2 is tapped.
        SdkTestSupport.waitUntil("price tiers", () -> ((PayPriceItemView) pv(centre, PayFragment.class, "pay_item_6")).getPrice() > 0);
        click(centre, "pay_item_2");
        click(centre, "pay_action_2");
        click(centre, "tv_ensure");
        // The cancel path is the one that leaves the account to be reloaded; the VIP page opened
        // next must still reach seven cards.
        payWithPingpp(centre, "cancel");
        RecyclerView cards = (RecyclerView) view(row(centre, "ll_vip", VipFragment.class), "rcv");
        SdkTestSupport.waitUntil("cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 7);
    }

    /** The player closes the centre before the levels arrive, then opens the page again. */
    @Test
    public void pageLeftBeforeTheLevelsArriveOpensAgain() {
        ExampleGameActivity game = loggedInGame("olduser", "13800000001", true);
        SdkUserCenterActivity centre = openOldCentre(game);
        // both taps before the page's answers are handled
        view(centre, "ll_vip").performClick();
        view(centre, "rl_bg").performClick();
        destroy(centre);
        // A new centre on the same game must load the cards from scratch, even though the first
        // page's reply arrives only after that page has gone.
        RecyclerView cards = (RecyclerView) view(row(openOldCentre(game), "ll_vip", VipFragment.class), "rcv");
        SdkTestSupport.waitUntil("cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 7);
    }
}
