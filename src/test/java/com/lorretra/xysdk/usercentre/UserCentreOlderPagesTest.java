/*
 * Opens the older user centre for a logged-in account and walks its menu, checking that each page
 * shows that account's data from the backend. It covers the real-name state, the masked phone, the
 * change-phone dialog, and the row counts of the gift, activity, coupon and bill lists. The rows
 * helper clicks one menu row and polls that page's list until the expected number of rows has
 * loaded.
 */
package com.lorretra.xysdk.usercentre;

import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.AuthFragment;
import com.lorretra.xysdk.fragment.BillFragment2;
import com.lorretra.xysdk.fragment.CouponsFragment;
import com.lorretra.xysdk.fragment.EventFragment;
import com.lorretra.xysdk.fragment.GiftFragment;
import com.lorretra.xysdk.fragment.PhoneFragment;
import com.lorretra.xysdk.ui.view.ChangePhoneDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older centre's menu pages that show the new centre's data: real name, phone, gifts, activities, coupons, bill. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreOlderPagesTest {

    @Test
    public void menuPagesShowTheAccountsData() {
        ExampleGameActivity game = loggedInGame("uo_menu", "13800138041", true);
        backend().addOrder("uo_menu", "60钻石", 600, false);
        SdkUserCenterActivity centre = openOldCentre(game);

        click(centre, "ll_auth");
        assertEquals(string("xy_authorized"), text(pv(centre, AuthFragment.class, "tv_value")));
        click(centre, "ll_change_phone");
        // Only the first three and last four digits of 13800138041 may be shown.
        assertEquals("138****8041", text(pv(centre, PhoneFragment.class, "tv_value")));
        tap(pv(centre, PhoneFragment.class, "container_entry"));
        assertTrue(dialog() instanceof ChangePhoneDialog);
        dialog().dismiss();

        rows(centre, "ll_gift", GiftFragment.class, "lv_welfare", 2);
        rows(centre, "ll_event", EventFragment.class, "lv_welfare", 2);
        // The backend gives every new account one coupon per catalogue template, so the expected
        // count is read from the account instead of being fixed.
        rows(centre, "ll_coupons", CouponsFragment.class, "lv_welfare", backend().account("uo_menu").coupons.size());
        // The backend's bill lists orders whether paid or not, so the unpaid order added above
        // must be its one row.
        rows(centre, "ll_bill", BillFragment2.class, "lv_bill", 1);
    }

    private static void rows(SdkUserCenterActivity centre, String row, Class<? extends Fragment> page, String list, int count) {
        click(centre, row);
        ListView view = (ListView) pv(centre, page, list);
        waitUntil(page.getSimpleName() + " rows", () -> view.getAdapter() != null && view.getAdapter().getCount() == count);
    }
}
