/*
 * Exercises the welfare tab's single mixed list, where each row's button acts according to the
 * row's kind. A gift is claimed in a dialog and its code is then copied to the clipboard, an
 * activity opens either its web page or its game in the market app, and a coupon row opens the
 * coupon list. Rows are built afresh through the adapter each time they are read, so every view
 * reflects the item's state at that moment.
 */
package com.lorretra.xysdk.usercentre;

import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.fragment.CouponListFragment;
import com.lorretra.xysdk.fragment.WelfareFragment;
import com.lorretra.xysdk.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welfare tab: activities, coupons and gifts in one list; each row's button does its own job. */
@RunWith(RobolectricTestRunner.class)
public class WelfareTabTest {

    @Test
    public void giftIsClaimedInItsDialogAndItsCodeCopied() {
        SdkCenterActivity centre = open(loggedInGame("wf_gift", "13800138031", true));
        ListView list = (ListView) pv(centre, WelfareFragment.class, "lv_welfare");
        // At least four rows must be present, and the gift under test is always taken from the
        // last one.
        waitUntil("welfare rows", () -> list.getAdapter().getCount() >= 4);
        int last = list.getAdapter().getCount() - 1;
        assertEquals("会员礼包", text(row(list, last).findViewById(id("tv_name"))));
        assertEquals(string("xy_btn_click_receive"), text(row(list, last).findViewById(id("btn"))));

        tap(row(list, last).findViewById(id("btn")));
        assertEquals("钻石x100", text(dv("tv_content")));
        dtap("btn_receive");
        waitUntil("code", () -> text(dv("tv_code")).startsWith(string("xy_prefix_gift_code")));
        // The code is the dialog text with its prefix cut off, and the backend derives it from the
        // user name and gift id, so the same code comes back on every request.
        String code = text(dv("tv_code")).substring(string("xy_prefix_gift_code").length());

        // Built again after claiming, because the same row's button must now offer to copy the
        // code.
        View copy = row(list, last).findViewById(id("btn"));
        assertEquals(string("xy_btn_copy_gift_code"), text(copy));
        tap(copy);
        waitTip("xy_tips_copy_success");
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void activityOpensItsPageAndCouponOpensTheCouponList() {
        SdkCenterActivity centre = open(loggedInGame("wf_rows", "13800138032", true));
        ListView list = (ListView) pv(centre, WelfareFragment.class, "lv_welfare");
        waitUntil("welfare rows", () -> list.getAdapter().getCount() >= 4);
        tap(row(list, 1).findViewById(id("btn")));
        // Row 1 is activity a2, which must open the in-app web page at its activity address.
        assertTrue(nextIntent(WebActivity.class).getStringExtra("url").endsWith("web/activity.html?id=a2"));
        // a1 ("detail") opens its game (id=2001,from=welfare) in the installed market app
        ComponentName market = new ComponentName("com.lorretra.xymarket", "com.lorretra.xymarket.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The market app is registered together with a main launcher filter, so the package
        // manager reports it as installed and the detail row can launch it.
        shadowOf(centre.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(centre.getPackageManager()).addIntentFilterForActivity(market, launcher);
        tap(row(list, 0).findViewById(id("btn")));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(market, detail.getComponent());
        assertEquals("2001 welfare sdkwelfare", detail.getStringExtra("id") + " " + detail.getStringExtra("from")
                + " " + detail.getStringExtra("source"));

        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row of type 2 is taken as the coupon row, and if no such row exists the
            // test fails after the loop.
            if (((WelfareInfoBean) list.getAdapter().getItem(i)).getType() == 2) {
                tap(row(list, i).findViewById(id("btn")));
                assertTrue(shown(centre, CouponListFragment.class));
                return;
            }
        }
        throw new AssertionError("no coupon row");
    }

    /**
     * A null convertView makes the adapter build a new row from the item's current data rather
     * than reuse an old view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
