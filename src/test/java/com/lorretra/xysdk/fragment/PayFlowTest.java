/*
 * Drives the game's pay call through the pay page. Each test checks the price shown, the order the
 * backend stub receives and the pay code the game records. setUp gives every test a fresh game
 * with the account "payer" and the shared backend. payPage logs in, opens the pay page from the
 * intent the game fired and picks a pay mode; confirmPay and leave then take the page through
 * paying and closing. The codes seen in game.events are 202 once paid, 203 when left unpaid, 204
 * when left with too few XY coins and 205 after a server refusal, always read after leave has
 * destroyed the page.
 */
package com.lorretra.xysdk.fragment;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.view.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's pay job: XYSDK.showPayView -> SdkCenterActivity type 1 -> PayFragment2, each pay mode against the
 * backend stand-in and the Ping++ stand-in, and the code the game gets in onPayFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private ExampleGameActivity game;
    private BackendStub backend;

    @Before
    public void setUp() {
        game = gameWithAccount("payer", "13800000001", true);
        backend = SdkTestSupport.backend();
    }

    /** Logged in as "payer", the game pays amount; the pay page is loaded and the given pay mode tapped. */
    private SdkCenterActivity payPage(int amount, int mode) {
        login(game, "payer", "secret01");
        settle(); // the coupon presented at login is in the list
        game.pay(amount);
        Intent intent = nextIntent(SdkCenterActivity.class);
        // Type 1 is what the pay call puts in the intent; IdActivityTest checks the same value
        // when a pay resumes after the real-name check.
        assertEquals(1, intent.getIntExtra("type", -1));
        SdkCenterActivity page = start(SdkCenterActivity.class, intent);
        // Waiting for the rebate label to show and the loading view to go makes sure the price and
        // the best coupon are final before any assertion reads them.
        waitUntil("rebate and coupons", () -> view(page, "tv_rebate").getVisibility() == View.VISIBLE
                && view(page, "loading_view").getVisibility() != View.VISIBLE);
        // Six pay modes are offered, numbered 0 to 5 as listed on mode().
        assertEquals(6, ((GridView) view(page, "gv_payment_mode")).getAdapter().getCount());
        mode(page, mode);
        return page;
    }

    /** Taps the given pay mode (0 XY coins, 1 Alipay, 2 Alipay QR, 3 WeChat H5, 4 WeChat QR, 5 UnionPay). */
    private static void mode(SdkCenterActivity page, int mode) {
        GridView grid = (GridView) view(page, "gv_payment_mode");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are the pay mode numbers themselves, so the position is found by value
            // rather than assuming it equals the mode; if the mode is missing nothing is clicked.
            if ((Integer) grid.getAdapter().getItem(i) == mode) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        // idle() runs the main looper so the price and coupon labels reflect the new mode before
        // the caller reads them.
        SdkTestSupport.idle();
    }

    private void confirmPay(SdkCenterActivity page) {
        // Every pay in these tests goes through btn_pay and then ensure(), and backend.lastOrder()
        // is only read after this step.
        click(page, "btn_pay");
        ensure();
    }

    private void leave(SdkCenterActivity page, String button) {
        click(page, button);
        // The button must finish the page, and destroy then ends it; callers look for the pay code
        // in game.events only after this returns.
        assertTrue(page.isFinishing());
        destroy(page);
    }

    @Test
    public void alipayAnsweredUnpaidKeepsThePageAndLeavingReports203() {
        SdkCenterActivity page = payPage(4000, 1);
        confirmPay(page);
        // A cancelled answer leaves the page open with the product still shown, so the player can
        // try again; only leaving produces 203.
        payWithPingpp(page, "cancel");
        assertEquals("取消支付", tip());
        assertEquals("Gems", text(page, "tv_product_name"));
        leave(page, "btn_back");
        assertTrue(game.events.toString(), game.events.contains("pay 203"));
    }

    @Test
    public void unionPayPaidShowsTheResultPageAndReports202() {
        SdkCenterActivity page = payPage(4000, 5);
        confirmPay(page);
        payWithPingpp(page, "success");
        assertEquals("支付成功", text(page, "tv_pay_result"));
        // tv_cost shows the 4000 the game asked for as ￥ 40.00, before the rebate and coupon are
        // taken off.
        assertEquals("￥ 40.00", text(page, "tv_cost"));
        assertEquals("Hero", text(page, "tv_text_1"));
        assertEquals("upacp", backend.lastOrder().payType);
        // The couponId is not "0", so the best coupon picked when the page loaded goes with the
        // UnionPay order of type "upacp".
        assertNotEquals("0", backend.lastOrder().couponId);
        leave(page, "btn_close_page");
        assertTrue(game.events.toString(), game.events.contains("pay 202"));
    }

    private DialogFragment qrDialog(SdkCenterActivity page) {
        // Both QR modes open their dialog under the same tag "pay_qr_code", so this serves WeChat
        // and Alipay alike; it waits because the dialog appears only after the order reply.
        waitUntil("QR dialog", () -> page.getSupportFragmentManager().findFragmentByTag("pay_qr_code") != null);
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("pay_qr_code");
    }

    @Test
    public void qrPayClosedDropsTheCouponAndIsPaidOnceTheOrderIsMarkedPaid() {
        SdkCenterActivity page = payPage(1000, 4);
        assertEquals("已使用9.5折券", text(page, "tv_coupon_info"));
        assertEquals("9.03", text(page, "tv_pay_value")); // 1000 at 95% is 950, at 9.5折 902.5
        confirmPay(page);
        DialogFragment wechat = qrDialog(page);
        // The order carries 903 cents: the 902.5 above is rounded up, matching the 9.03 shown.
        assertEquals(903, backend.lastOrder().amount);
        View dialog = wechat.getDialog().getWindow().getDecorView();
        assertEquals("微信扫码支付", ((TextView) dialog.findViewById(id("tv_title"))).getText().toString());
        // the poller gives up (after 3 minutes)
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(wechat, "payStatusPoller"), "report",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        // idle() lets the report(false) call, made directly instead of waiting out the poller,
        // reach the dialog's tips label.
        SdkTestSupport.idle();
        assertEquals("支付超时，请重新下单", ((TextView) dialog.findViewById(id("tv_tips"))).getText().toString());
        // Closing the timed-out dialog removes it and also drops the coupon, so the next order
        // goes out without one.
        dialog.findViewById(id("btn_close")).performClick();
        ensure();
        assertFalse(wechat.isAdded());
        assertEquals("不使用优惠券", text(page, "tv_coupon_info"));
        // Switching to Alipay QR on the same page shows that a second order can follow a timed-out
        // one.
        mode(page, 2);
        confirmPay(page);
        DialogFragment qr = qrDialog(page);
        dialog = qr.getDialog().getWindow().getDecorView();
        assertEquals("支付宝扫码支付", ((TextView) dialog.findViewById(id("tv_title"))).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(id("iv_qr_code"))).getDrawable());
        // The backend's last order has the id kept in SdkConfig.orderId; marking that id paid is
        // enough for the page to show the result and close the dialog with no tap.
        assertEquals(SdkConfig.orderId, backend.lastOrder().id);
        backend.markOrderPaid(SdkConfig.orderId);
        waitUntil("result page", () -> "支付成功".equals(text(page, "tv_pay_result")));
        assertFalse(qr.isAdded());
        leave(page, "btn_close_page");
        assertTrue(game.events.toString(), game.events.contains("pay 202"));
    }

    @Test
    public void wechatH5HandsOffToTheChargePageAndLeavingReports203() {
        SdkCenterActivity page = payPage(1000, 3);
        confirmPay(page);
        Intent web = startedForResult(page, WebActivity.class);
        // The charge page is started for a result with a url ending in "=" and the order id, tying
        // it to the order just created.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("=" + SdkConfig.orderId));
        // Leaving without any answer from the charge page counts as unpaid, 203.
        leave(page, "btn_back");
        assertTrue(game.events.toString(), game.events.contains("pay 203"));
    }

    @Test
    public void xyCoinPayTakesTheBalanceAndReports202() {
        backend.setBalance("payer", 4000);
        SdkCenterActivity page = payPage(4200, 0);
        // 4200 at 95% is 3990, which 4000 coins cover, so the shortfall line stays hidden; coupons
        // are not offered for coin pay.
        assertEquals(View.GONE, view(page, "tv_remaining_info").getVisibility());
        assertEquals("暂不可用", text(page, "tv_coupon_info"));
        assertEquals("39.9", text(page, "tv_pay_value"));
        confirmPay(page);
        waitUntil("result page", () -> "支付成功".equals(text(page, "tv_pay_result")));
        // 4000 minus 3990 leaves 10, so the coin price is the rebated price with no coupon.
        assertEquals(10, backend.balance("payer"));
        leave(page, "btn_close_page");
        assertTrue(game.events.toString(), game.events.contains("pay 202"));
    }

    @Test
    public void xyCoinBalanceBelowTheRebatedPriceBlocksPayingAndLeavingReports204() {
        // 949 is one coin below the rebated 950 for 1000, the largest balance that still blocks
        // paying.
        backend.setBalance("payer", 949);
        SdkCenterActivity page = payPage(1000, 0);
        // The shortfall line and a recharge button appear and btn_pay is disabled, so the only way
        // out is leaving, reported as 204.
        assertEquals(View.VISIBLE, view(page, "tv_remaining_info").getVisibility());
        assertEquals(View.VISIBLE, view(page, "btn_recharge").getVisibility());
        assertFalse(view(page, "btn_pay").isEnabled());
        leave(page, "btn_back");
        assertTrue(game.events.toString(), game.events.contains("pay 204"));
    }

    @Test
    public void priceTakesTheRebateAndTheBestCouponAndTheCouponListChangesIt() {
        SdkCenterActivity page = payPage(4000, 1);
        assertEquals("9.5折", text(page, "tv_rebate"));
        // 4000 at 95% is 3800: 满30减5 saves 500, more than the 9.5折 coupon's 190
        assertEquals("已使用满30减5", text(page, "tv_coupon_info"));
        // 3800 minus 500 is 3300, shown as 33.0; the reduce label is the whole saving against
        // 4000, 700, shown as -7.0.
        assertEquals("33.0", text(page, "tv_pay_value"));
        assertEquals("-7.0", text(page, "tv_reduce"));
        click(page, "container_coupons_info");
        RecyclerView list = (RecyclerView) view(page, "rv_coupons");
        // The RecyclerView is measured and laid out by hand so that its rows exist as children to
        // search.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        // Four coupons are listed for this account.
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is found by its name; 95折券 is the coupon the labels then call 9.5折券.
            if ("95折券".equals(((TextView) row.findViewById(id("tv_name"))).getText().toString())) {
                row.performClick();
            }
        }
        SdkTestSupport.idle();
        assertEquals("已使用9.5折券", text(page, "tv_coupon_info"));
        // 3800 at 95% is 3610, shown as 36.1, a saving of 390 against 4000.
        assertEquals("36.1", text(page, "tv_pay_value"));
        assertEquals("-3.9", text(page, "tv_reduce"));
        click(page, "container_coupons_info");
        // btn_no_use clears the coupon, leaving only the rebated 3800.
        click(page, "btn_no_use");
        assertEquals("不使用优惠券", text(page, "tv_coupon_info"));
        assertEquals("38.0", text(page, "tv_pay_value"));
    }

    @Test
    public void serverRefusalsShowTheirTipsAndReport205() {
        // The balance covers the price, so the later XY coin refusal comes only from the drop to
        // 100.
        backend.setBalance("payer", 5000);
        SdkCenterActivity page = payPage(4000, 1);
        // Clearing the coupons after the page loaded makes the pay request carry a coupon the
        // backend no longer has, so the backend refuses it.
        backend.account("payer").coupons.clear();
        confirmPay(page);
        waitUntil("coupon tip", () -> "优惠券暂不可用，请稍后再试".equals(tip()));
        // Each refusal keeps the page open, so the next mode is tried on the same page.
        mode(page, 0);
        backend.setBalance("payer", 100);
        confirmPay(page);
        waitUntil("xy pay tip", () -> "支付失败，请重新尝试".equals(tip()));
        mode(page, 4);
        // Blanking the ID info makes the account unverified, so the WeChat QR order is refused
        // with the real-name tip.
        backend.setIdInfo("payer", "", "", 0);
        confirmPay(page);
        waitUntil("real-name tip", () -> "未实名认证的用户不能支付".equals(tip()));
        // After these refusals, leaving reports 205 rather than 203.
        leave(page, "btn_back");
        assertTrue(game.events.toString(), game.events.contains("pay 205"));
    }
}
