/*
 * Exercises the pay tab of the older user centre and the newer centre's recharge page, both driven
 * as Fragments. openPayTab logs in a verified account, opens the older centre through the float
 * window, taps the pay tab, and polls until the sixth price tier has a price. Fragment views are
 * read with pv, which finds the shown page of a given class. Payments go through the payment
 * Activity with a chosen result, and the backend's last order confirms the amount and pay type.
 */
package com.lorretra.xysdk.recharge;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.idle;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.fragment.PayFragment;
import com.lorretra.xysdk.fragment.PayResultFragment;
import com.lorretra.xysdk.fragment.RechargeFragment;
import com.lorretra.xysdk.fragment.RechargeFragment2;
import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.view.PayPriceItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The pay tab of the older user centre (PayFragment -> RechargeFragment) and the recharge page RechargeFragment2. */
@RunWith(RobolectricTestRunner.class)
public class RechargePagesTest {

    @After
    public void tearDown() {
        settle();
    }

    private static SdkUserCenterActivity openPayTab(String user) {
        final SdkUserCenterActivity center = openOldCentre(loggedInGame(user, "13800138001", true));
        click(center, "ll_pay");
        // The tiers load from the backend; a positive sixth tier is taken as the sign that all six
        // have arrived.
        waitUntil("price tiers", () -> price(center, 6) > 0);
        return center;
    }

    private static int price(SdkUserCenterActivity center, int tier) {
        // The tier views are named "pay_item_1" to "pay_item_6", so tier 3 reads "pay_item_3".
        return ((PayPriceItemView) pv(center, PayFragment.class, "pay_item_" + tier)).getPrice();
    }

    /** A new user gets the 1-yuan first-pay tier; the sixth tier has its price. */
    @Test
    public void priceTiersOfANewUser() {
        SdkUserCenterActivity center = openPayTab("rpages01");
        int[] prices = new int[6];
        for (int i = 0; i < 6; i++) {
            prices[i] = price(center, i + 1);
        }
        // For this new account the first tier is 1 yuan; the other five follow it.
        assertEquals("[1, 20, 100, 500, 2000, 5000]", Arrays.toString(prices));
        // The first tier is the one checked when the tab opens.
        assertTrue(((PayPriceItemView) pv(center, PayFragment.class, "pay_item_1")).isChecked());
    }

    @Test
    public void tierThenRechargePageThenAlipayShowsResult() {
        SdkUserCenterActivity center = openPayTab("rpages02");
        click(center, "pay_item_3");
        // With no pay mode chosen on the tab, ensure moves on to RechargeFragment rather than
        // paying at once.
        pv(center, PayFragment.class, "tv_ensure").performClick();
        idle();
        assertEquals("￥100", text(pv(center, RechargeFragment.class, "tv_input_value")));
        // The chosen 100-yuan tier shows ￥100 in and 105.00 out.
        assertEquals("105.00", text(pv(center, RechargeFragment.class, "tv_output_value")));
        tapItem(pv(center, RechargeFragment.class, "gv_payment_mode"), 0);
        pv(center, RechargeFragment.class, "btn_pay").performClick();
        // The pay button opens a CommonEnsureDialog, whose ensure must be tapped before the
        // payment Activity is started.
        ensure();
        payWithPingpp(center, "success");
        BackendStub.Order order = backend().lastOrder();
        assertEquals(10000, order.amount);
        assertEquals("recharge_rebate", order.custom);
        assertTrue(shown(center, PayResultFragment.class));
        // On success the result page replaces the recharge page, so RechargeFragment is no longer
        // found as shown.
        assertFalse(shown(center, RechargeFragment.class));
    }

    /** With a pay mode checked on the pay tab the chosen tier is paid at once (PayActionItemView). */
    @Test
    public void payModeOnPayTabPaysTierDirectly() {
        SdkUserCenterActivity center = openPayTab("rpages03");
        click(center, "pay_item_2");
        // Choosing pay_action_2 with tier 2 makes ensure pay straight away: 20 yuan reaches the
        // backend as 2000, by Alipay.
        click(center, "pay_action_2");
        pv(center, PayFragment.class, "tv_ensure").performClick();
        payWithPingpp(center, "success");
        assertEquals(2000, backend().lastOrder().amount);
        assertEquals("alipay", backend().lastOrder().payType);
        waitUntil("toast", () -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the chosen tier is no longer checked, and the flow never showed
        // the recharge page.
        assertFalse(((PayPriceItemView) pv(center, PayFragment.class, "pay_item_2")).isChecked());
        assertFalse(shown(center, RechargeFragment.class));
    }

    /** The user centre's recharge tab: 100 yuan by Alipay QR, paid at the stand-in, shows the result page. */
    @Test
    public void rechargeTabQrPayShowsResult() {
        // The "recharge" deep-link page opens the newer centre directly on RechargeFragment2.
        final SdkCenterActivity center = open(loggedInGame("rpages04", "13800138001", true), "recharge");
        // Amount position 1 is the 100-yuan entry, and payment mode position 1 gives the
        // "alipay_qr" order below.
        tapItem(pv(center, RechargeFragment2.class, "gv_recharge_amount"), 1);
        assertEquals("￥100", text(pv(center, RechargeFragment2.class, "tv_pay_value")));
        tapItem(pv(center, RechargeFragment2.class, "gv_payment_mode"), 1);
        pv(center, RechargeFragment2.class, "btn_pay").performClick();
        ensure();
        // Both the order and a dialog must exist before the order is marked paid, so the QR step
        // has started.
        waitUntil("QR order", () -> backend().lastOrder() != null && ShadowDialog.getLatestDialog() != null);
        assertEquals("alipay_qr", backend().lastOrder().payType);
        assertEquals(10000, backend().lastOrder().amount);
        backend().markOrderPaid(backend().lastOrder().id);
        // The page's polling notices the paid order and shows the result page, which is awaited.
        waitUntil("result page", () -> shown(center, PayResultFragment.class));
        assertEquals(1, page(center, PayResultFragment.class).getIndex());
    }
}
