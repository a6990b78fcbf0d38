/*
 * Drives the coupon screens against a logged-in, verified account whose coupons come from the
 * backend. openCoupons logs in, waits for the login popups to settle, then builds CouponsActivity
 * directly and polls until its grid is visible with an adapter. Rows are read by inflating them
 * through the adapter. A coupon's detail is opened by an item click and picked up as the next
 * started CouponsDetailDialog. The history test edits the backend's coupon records between two
 * loads of CouponsHistoryActivity, so the second load shows expired and used entries.
 */
package com.lorretra.xysdk.recharge;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.CouponsActivity;
import com.lorretra.xysdk.view.CouponsDetailDialog;
import com.lorretra.xysdk.view.CouponsHistoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My coupons (CouponsActivity), a coupon's detail (CouponsDetailDialog) and the history (CouponsHistoryActivity). */
@RunWith(RobolectricTestRunner.class)
public class CouponScreensTest {

    @After
    public void tearDown() {
        settle();
    }

    private static CouponsActivity openCoupons(String user) {
        ExampleGameActivity game = loggedInGame(user, "13800138001", true);
        settle(); // with the coupon presented at login
        final CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class,
                new Intent(game, CouponsActivity.class).putExtra("parent", "game")).setup().get();
        final GridView grid = (GridView) view(coupons, "xysdk_coupons_list");
        // The list loads asynchronously: the grid becomes visible and gets its adapter only after
        // the backend answers, so both are awaited.
        waitUntil("coupon list", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        return coupons;
    }

    /**
     * Asks the adapter for a fresh row with no view to reuse, so the text is read without the grid
     * needing a layout pass.
     */
    private static String rowText(GridView grid, int position, String name) {
        return text(grid.getAdapter().getView(position, null, grid), name);
    }

    /** Each coupon of the stand-in's catalogue: its row, then its detail with the games it applies to. */
    @Test
    public void couponListAndDetails() {
        CouponsActivity coupons = openCoupons("coupon01");
        GridView grid = (GridView) view(coupons, "xysdk_coupons_list");
        // The backend's catalogue for this account yields four coupons; only the first three are
        // opened in detail below.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("满10减1券", rowText(grid, 0, "xysdk_coupons_title"));
        assertEquals("￥1.00", rowText(grid, 0, "xysdk_reduceamount"));
        assertEquals("消费满10.00元可用", rowText(grid, 0, "xysdk_overamount"));
        // A rate of 9.5 is shown split in two views: the whole part "9" and the rest ".5折".
        assertEquals("9", rowText(grid, 1, "xysdk_rate_first"));
        assertEquals(".5折", rowText(grid, 1, "xysdk_xysdk_rate_text"));
        assertTrue(rowText(grid, 2, "xysdk_validity_dete").startsWith("有效期至20"));

        String[] rates = {"满10.00减1.00", "9.5折", "满30.00减5.00"};
        String[] apps = {"本折扣券适用于所有云帆官方游戏", "本折扣券适用于“示例游戏“云帆官方游戏", "本折扣券适用于除”另一款游戏“以外的云帆官方游戏"};
        for (int i = 0; i < 3; i++) {
            // position is also passed as the item id; the click starts the detail screen, which
            // next() then builds.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            final CouponsDetailDialog detail = next(CouponsDetailDialog.class);
            // The detail fills its applicable-games text only once its own request answers, so
            // that text is awaited before the rate and games are compared.
            waitUntil("detail reply", () -> text(view(detail, "xysdk_coupons_apps")).length() > 0);
            assertEquals(rates[i], text(view(detail, "xysdk_coupons_detail_rate")));
            assertEquals(apps[i], text(view(detail, "xysdk_coupons_apps")));
            // Finishing the detail before the next click keeps one detail screen at a time; next()
            // drops any other started Activities it meets.
            detail.finish();
        }
    }

    /** History: none used or expired shows "no records"; an expired and a used coupon show their stamps and rates; the two pages swap. */
    @Test
    public void historyAndBack() {
        CouponsActivity coupons = openCoupons("coupon02");
        // The history link starts the history screen and finishes the list, which the isFinishing
        // check confirms.
        click(coupons, "xysdk_coupons_history");
        assertTrue(coupons.isFinishing());
        final CouponsHistoryActivity history = next(CouponsHistoryActivity.class);
        // With no used or expired coupons, the history shows its "no records" view once its load
        // answers.
        waitUntil("no records", () -> view(history, "xysdk_no_records").getVisibility() == View.VISIBLE);
        // The coupons tab of the history goes back: it finishes the history and starts
        // CouponsActivity again.
        click(history, "xysdk_coupons_layout");
        assertTrue(history.isFinishing());
        next(CouponsActivity.class);

        // Giving coupon 0 an enddate of 86400 makes it expired, and a usedid on coupon 1 marks it
        // used, so the next history load lists exactly these two.
        backend().account("coupon02").coupons.get(0).addProperty("enddate", 86400);
        backend().account("coupon02").coupons.get(1).addProperty("usedid", 1001);
        backend().account("coupon02").coupons.get(1).addProperty("rate", 5); // the 95折券 made a 0.5折 one
        // Built directly, with the finished list only as the Intent's context, so the history
        // loads the edited records.
        final CouponsHistoryActivity history2 = Robolectric.buildActivity(CouponsHistoryActivity.class,
                new Intent(coupons, CouponsHistoryActivity.class).putExtra("parent", "game")).setup().get();
        final GridView grid = (GridView) view(history2, "xysdk_coupons_list");
        waitUntil("history list", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        String[] stamps = {"xysdk_coupon_expire", "xysdk_coupon_used"};
        for (int i = 0; i < 2; i++) {
            ImageView stamp = (ImageView) grid.getAdapter().getView(i, null, grid)
                    .findViewById(ResourceUtils.getIdByName(history2, "id", "xysdk_coupons_type"));
            // Compares the resource a stamp's drawable was created from: row 0 must show the
            // expire stamp and row 1 the used stamp.
            assertEquals(ResourceUtils.getIdByName(history2, "drawable", stamps[i]), shadowOf(stamp.getDrawable()).getCreatedFromResId());
        }
        // The rate 5 set above is shown as 0.5: "0" in the first view and ".5折" in the second, the
        // same split as 9.5 in the list.
        assertEquals("0", rowText(grid, 1, "xysdk_rate_first"));
        assertEquals(".5折", rowText(grid, 1, "xysdk_xysdk_rate_text"));
        history2.finish();

        // closed before its first load: no loading animation to stop
        Robolectric.buildActivity(CouponsHistoryActivity.class, new Intent(coupons, CouponsHistoryActivity.class)).create().destroy();
    }
}
