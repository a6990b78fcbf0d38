package com.lorretra.xysdk.recharge;

import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.testing.SdkScreens;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Steps the recharge and coupon tests share: a logged-in game, Ping++ answers, views inside pages. */
final class RechargeSteps {

    private RechargeSteps() {
    }

    /** The example game, initialised and logged in as a new (real-name checked) account of the stand-in. */
    static ExampleGameActivity loggedInGame(String user) {
        return loggedInGame(user, true);
    }

    /** Without real-name data the game's real-name check at login is switched off. */
    static ExampleGameActivity loggedInGame(String user, boolean realName) {
        SdkTestSupport.resetSdk();
        SdkTestSupport.backend().addAccount(user, "secret01", "13800138001");
        if (realName) {
            SdkTestSupport.backend().setIdInfo(user, "张三", "11010519491231002X", 1);
        } else {
            SdkTestSupport.backend().setSwitch("idverify", 0);
        }
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.init();
        waitUntil("init", () -> !game.events.isEmpty());
        SdkScreens.login(game, user, "secret01");
        return game;
    }

    /** Lets the replies still on their way reach this test's screens (not the next test's). */
    static void settle() throws InterruptedException {
        SdkScreens.settle();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            SdkTestSupport.idle();
        }
    }

    /** Waits for the Ping++ stand-in to be started for a result by caller, runs it, hands its answer back. */
    static void payWithPingpp(final Activity caller, String result) {
        final ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        waitUntil("Ping++ started", () -> {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                if (PaymentActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
                    sent[0] = r;
                    return true;
                }
            }
            return false;
        });
        PaymentActivity.setNextResult(result);
        Activity pay = Robolectric.buildActivity(PaymentActivity.class, sent[0].intent).setup().get();
        shadowOf(caller).receiveResult(sent[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        SdkTestSupport.idle();
    }

    /** The page of class page in activity (also inside the user centre's tabs). */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> page) {
        T found = find(activity.getSupportFragmentManager().getFragments(), page);
        if (found == null) {
            throw new AssertionError("page not shown: " + page.getSimpleName());
        }
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> page) {
        for (Fragment f : fragments) {
            if (page.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return page.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), page) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static boolean shown(FragmentActivity activity, Class<? extends Fragment> page) {
        return find(activity.getSupportFragmentManager().getFragments(), page) != null;
    }

    /** A view of the page (pages of one activity share view names). */
    static View pageView(FragmentActivity activity, Class<? extends Fragment> page, String name) {
        View v = page(activity, page).getView().findViewById(ResourceUtils.getIdByName(activity, "id", name));
        assertNotNull(name, v);
        return v;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps row position of a grid, as a player does. */
    static void tapItem(View grid, int position) {
        AdapterView<?> view = (AdapterView<?>) grid;
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        SdkTestSupport.idle();
    }
}
