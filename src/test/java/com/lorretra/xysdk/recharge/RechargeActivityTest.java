/*
 * Runs the full-screen recharge reached through the real-name check of IDActivity with type 2.
 * openRecharge fills and saves a name and ID card, ticks the clock until IDActivity finishes, and
 * takes the RechargeActivity it started. Tests pick an amount tile or type an amount, choose a pay
 * way by its row text, and tap next. The payment Activity is then run with a chosen result, and
 * the order the backend received is checked. Amounts reach the backend in hundredths of a yuan:
 * 100.00 gives 10000.
 */
package com.lorretra.xysdk.recharge;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.PaySuccessActivity;
import com.lorretra.xysdk.view.RechargeActivity;
import com.lorretra.xysdk.view.RechargeInfoDialog;
import com.lorretra.xysdk.view.WeChatQRActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older full-screen recharge (IDActivity entry type 2 -> RechargeActivity) and its pay results. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @After
    public void tearDown() {
        settle();
    }

    /** The real-name check of entry type 2 opens the recharge screen, as IDActivity does. */
    private static RechargeActivity openRecharge(String user) {
        ExampleGameActivity game = loggedInGame(user, "13800138001", false);
        // type 2 with Category "recharge" makes the saved check lead to the recharge screen, as
        // the overview's entry path needs.
        Intent intent = new Intent(game, IDActivity.class).putExtra("type", 2).putExtra("parent", "game")
                .putExtra("Category", "recharge");
        final IDActivity id = Robolectric.buildActivity(IDActivity.class, intent).setup().get();
        type(id, "xysdk_id_name", "张三");
        type(id, "xysdk_id_card", "11010519491231002X");
        click(id, "xysdk_info_save");
        // Each poll moves the main looper's clock 300 ms, so delayed steps after the save can run
        // and finish IDActivity.
        waitUntil("ID saved", () -> {
            tick(300);
            return id.isFinishing();
        });
        return next(RechargeActivity.class);
    }

    private static void choosePayWay(RechargeActivity recharge, String desc) {
        // The full pay-way list is only reachable after "more ways" is tapped; rows are then
        // matched by the exact text of their content view.
        click(recharge, "xysdk_pay_more_ways");
        GridView ways = (GridView) view(recharge, "xysdk_pay_way_list");
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            android.view.View row = ways.getAdapter().getView(i, null, ways);
            TextView content = (TextView) row.findViewById(ResourceUtils.getIdByName(recharge, "id", "xysdk_pay_content"));
            if (desc.equals(content.getText().toString())) {
                row.performClick();
                return;
            }
        }
        // No row carried that text, so the test fails here rather than paying with a default way.
        throw new AssertionError("no pay way " + desc);
    }

    @Test
    public void idCheckThenAlipayRechargeShowsSuccessPage() {
        RechargeActivity recharge = openRecharge("recharge01");
        // The rebate tiles fill after an answer arrives, so the first tile's text is awaited
        // before the tiles are read.
        waitUntil("rebate tiles", () -> ((TextView) view(recharge, "rebateTextView1")).getText().length() > 0);
        assertEquals("得20.4逍遥币", ((TextView) view(recharge, "xysdk_text_1")).getText().toString()); // 2% of 20
        // The second amount tile is 100 yuan, shown as "100.00个" coins.
        click(recharge, "xysdk_linear2");
        assertEquals("100.00个", ((TextView) view(recharge, "xysdk_recharge_coin")).getText().toString());
        choosePayWay(recharge, "支付宝");
        click(recharge, "xysdk_pay_next");
        payWithPingpp(recharge, "success");
        BackendStub.Order order = backend().lastOrder();
        assertEquals("alipay", order.payType);
        // 100.00 yuan reaches the backend as 10000, in hundredths.
        assertEquals(10000, order.amount);
        assertEquals("recharge_rebate", order.custom);
        // A successful payment finishes the recharge screen and starts the success page.
        assertTrue(recharge.isFinishing());

        PaySuccessActivity success = next(PaySuccessActivity.class);
        assertEquals("充值成功", ((TextView) view(success, "xysdk_pay_success")).getText().toString());
        assertEquals("100.00个逐酷币", ((TextView) view(success, "xysdk_recharge_product_name")).getText().toString());
        click(success, "xysdk_paysuccess_close");
        assertTrue(success.isFinishing());
    }

    @Test
    public void cancelledAlipayStaysOnRechargeScreen() {
        RechargeActivity recharge = openRecharge("recharge02");
        click(recharge, "xysdk_linear1");
        choosePayWay(recharge, "支付宝");
        click(recharge, "xysdk_pay_next");
        payWithPingpp(recharge, "cancel");
        // A cancelled payment only shows the cancel tip; the recharge screen stays open for
        // another try.
        assertEquals("取消支付", tip());
        assertTrue(!recharge.isFinishing());
    }

    /** Amounts outside 1.00..20000.00 yuan are refused; more than two decimals cannot be typed. */
    @Test
    public void rechargeLimitsAndInfo() {
        RechargeActivity recharge = openRecharge("recharge03");
        click(recharge, "xysdk_other_sum");
        // 0.99 is under the 1.00 minimum, and 20000.5 below is over the 20000.00 maximum; both
        // give the same range tip.
        type(recharge, "xysdk_other_sum", "0.99");
        click(recharge, "xysdk_pay_next");
        assertEquals("请填选1~20000.00内的充值金额", tip());
        // Lets the 1.5 s tip expire first, so the next tip() reads a newly shown tip.
        tick(1600);
        type(recharge, "xysdk_other_sum", "20000.5");
        click(recharge, "xysdk_pay_next");
        assertEquals("请填选1~20000.00内的充值金额", tip());
        tick(1600);
        // A third decimal is cut off as it is typed: "12.345" stays "12.34", and the coin count
        // follows the field.
        type(recharge, "xysdk_other_sum", "12.345");
        assertEquals("12.34", ((TextView) view(recharge, "xysdk_other_sum")).getText().toString());
        assertEquals("12.34个", ((TextView) view(recharge, "xysdk_recharge_coin")).getText().toString());
        type(recharge, "xysdk_other_sum", "66.6");
        // One decimal is padded: 66.6 shows as "66.60个".
        assertEquals("66.60个", ((TextView) view(recharge, "xysdk_recharge_coin")).getText().toString());
        click(recharge, "xysdk_pay_next");
        assertEquals("正在转向支付页面", tip());
        payWithPingpp(recharge, "cancel");
        // Even a cancelled payment leaves its order at the backend: 66.60 yuan gives 6660.
        assertEquals(6660, backend().lastOrder().amount);

        click(recharge, "xyMoreInfoImageView");
        RechargeInfoDialog info = next(RechargeInfoDialog.class);
        assertTrue(((TextView) view(info, "xysdk_recharge_info_text")).getText().toString().contains("1~20000元"));
        click(info, "xysdk_recharge_info_close");
        assertTrue(info.isFinishing());
    }

    /** WeChat QR: the QR screen polls the order; once the stand-in's order is paid the success page shows. */
    @Test
    public void weChatQrPaidShowsSuccessWithRebate() {
        final RechargeActivity recharge = openRecharge("recharge04");
        click(recharge, "xysdk_linear3");
        choosePayWay(recharge, "微信扫码支付");
        click(recharge, "xysdk_pay_next");
        // The QR flow creates its order before the QR screen is built, so the order is awaited
        // first.
        waitUntil("QR order", () -> backend().lastOrder() != null);
        WeChatQRActivity qr = next(WeChatQRActivity.class);
        assertEquals("微信扫码支付", ((TextView) view(qr, "xysdk_qr_title")).getText().toString());
        // Once the order is marked paid, the QR screen's polling sees it and finishes itself,
        // which is awaited.
        backend().markOrderPaid(backend().lastOrder().id);
        waitUntil("QR paid", qr::isFinishing);
        // Lets the main looper run the steps after the QR result, which finish the recharge screen
        // and start the success page.
        SdkTestSupport.idle();
        assertTrue(recharge.isFinishing());

        PaySuccessActivity success = next(PaySuccessActivity.class);
        // The rebate line is filled after its own request answers, so it is awaited before the
        // texts are compared.
        waitUntil("rebate shown", () -> ((TextView) view(success, "xysdk_recharge_rebate")).getText().length() > 0);
        assertEquals("300.00个逐酷币", ((TextView) view(success, "xysdk_recharge_product_name")).getText().toString());
        assertEquals("支付返利", ((TextView) view(success, "xysdk_recharge_rebate")).getText().toString());
        click(success, "xysdk_user_register_out");
        assertTrue(success.isFinishing());
    }
}
