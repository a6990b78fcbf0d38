/*
 * Tests the popup queue shown after login. With growth 100 the account reaches VIP1, and
 * PopupManageActivity shows the level-up, recharge, activity and coupon popups one at a time, each
 * after the previous closes. The second half clears the PopupManage singleton by reflection and
 * logs in again by auto-login. It then checks that no popup activity starts, because every popup
 * was shown, turned off or presented. The coupon count on the backend account confirms the present
 * was granted.
 */
package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.testing.SdkScreens.click;
import static com.lorretra.xysdk.testing.SdkScreens.gameWithAccount;
import static com.lorretra.xysdk.testing.SdkScreens.login;
import static com.lorretra.xysdk.testing.SdkScreens.next;
import static com.lorretra.xysdk.testing.SdkScreens.shown;
import static com.lorretra.xysdk.testing.SdkScreens.tick;
import static com.lorretra.xysdk.testing.SdkScreens.view;
import static com.lorretra.xysdk.testing.SdkScreens.waitForTip;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.xysdk.activity.PopupManageActivity;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.ActivityPopupFragment;
import com.lorretra.xysdk.fragment.CouponPopup;
import com.lorretra.xysdk.fragment.LevelUpPopup;
import com.lorretra.xysdk.fragment.RechargePopup;
import com.lorretra.xysdk.testing.SdkScreens;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.view.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @Test
    public void afterLoginLevelUpRechargeActivityAndCouponPopupsShowInTurn() throws Exception {
        ExampleGameActivity game = gameWithAccount("player01", "13800138001", false);
        // Set before login, so the level-up popup reports VIP1.
        backend().account("player01").growth = 100;
        login(game, "player01", "secret01");
        PopupManageActivity popups = next(PopupManageActivity.class);

        assertTrue(shown(popups, LevelUpPopup.class));
        assertEquals("恭喜您升级到 VIP1", ((TextView) view(popups, "tv_level")).getText().toString());
        click(popups, "btn_ok");
        assertTrue(shown(popups, RechargePopup.class));
        click(popups, "btn_close");
        assertTrue(shown(popups, ActivityPopupFragment.class));
        // the activity popup closes itself after its display time (3 s); "don't show again" is ticked
        String tips = ((TextView) view(popups, "tv_auto_close_tips")).getText().toString();
        // The countdown may already have dropped to 1 or 2 seconds by the time the text is read,
        // so any digit from 1 to 3 is accepted.
        assertTrue(tips, tips.matches("[1-3]秒后关闭 "));
        click(popups, "check_container");
        // 3100 ms passes the 3-second display time, so the activity popup closes itself and the
        // coupon popup follows.
        tick(3100);
        assertTrue(shown(popups, CouponPopup.class));
        assertEquals(1, ((LinearLayout) view(popups, "ll_coupons")).getChildCount());
        click(popups, "btn_ok");
        // OK on the last popup ends the queue and finishes the activity.
        assertTrue(popups.isFinishing());

        // the same day after a restart (auto-login): level and recharge (display count 1) were shown, the
        // activity popup was turned off, the coupon was presented (it is the account's): no popup shows
        Field instance = PopupManage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Cleared so the wait below matches the new login's event, not the one from the first
        // login.
        game.events.clear();
        game.login();
        next(LoginDialog.class);
        waitForTip();
        tick(1600);
        waitUntil("auto-login 200", () -> game.events.contains("login 200"));
        SdkScreens.settle();
        Intent started;
        // Drains every recorded activity start; getNextStartedActivity returns null once none are
        // left.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(PopupManageActivity.class.getName(), started.getComponent().getClassName());
        }
        assertEquals(4, backend().account("player01").coupons.size()); // the 3 of a new account and the present
    }
}
