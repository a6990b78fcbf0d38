package com.lorretra.xysdk.usercentre;

import static com.lorretra.xysdk.testing.SdkScreens.click;
import static com.lorretra.xysdk.testing.SdkScreens.next;
import static com.lorretra.xysdk.testing.SdkTestSupport.idle;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.testing.SdkScreens;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.QuickPlayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps the user-centre tests share: a logged-in game, the centre it opens, views of pages and dialogs, tips. */
final class UserCentreSteps {

    private UserCentreSteps() {
    }

    /** The example game, logged in as a new real-name verified stand-in account with password "secret01". */
    static ExampleGameActivity loggedInGame(String user, String phone) {
        return loggedInGame(user, phone, true);
    }

    /** Unverified: the game's real-name check is off, so the login ends without the ID page. */
    static ExampleGameActivity loggedInGame(String user, String phone, boolean verified) {
        // replies still on their way from the previous test land before its state is cleared
        tick(300);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        SdkTestSupport.resetSdk();
        SdkTestSupport.backend().addAccount(user, "secret01", phone);
        if (verified) {
            SdkTestSupport.backend().setIdInfo(user, "张三", "11010519491231002X", 1);
        } else {
            SdkTestSupport.backend().setSwitch("idverify", 0);
        }
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.init();
        waitUntil("init", () -> !game.events.isEmpty());
        if (!phone.isEmpty()) {
            SdkScreens.login(game, user, "secret01");
            return game;
        }
        game.login();
        SdkScreens.submitLogin(next(LoginDialog.class), user, "secret01");
        SdkScreens.waitForTip();
        tick(1600);
        click(next(QuickPlayActivity.class), "xysdk_enter_game_btn");
        waitUntil("login 200", () -> game.events.contains("login 200"));
        return game;
    }

    /** XYSDK.showUserView from the game (with the deep link pages, if any), the centre it starts. */
    static SdkCenterActivity open(ExampleGameActivity game, String... pages) {
        if (pages.length == 0) {
            game.userCenter();
        } else {
            game.userCenter(new ArrayList<>(Arrays.asList(pages)));
        }
        SdkCenterActivity centre = next(SdkCenterActivity.class);
        idle();
        return centre;
    }

    static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> page) {
        T found = find(activity.getSupportFragmentManager().getFragments(), page);
        if (found == null) {
            throw new AssertionError("page not shown: " + page.getSimpleName());
        }
        return found;
    }

    static boolean shown(FragmentActivity activity, Class<? extends Fragment> page) {
        return find(activity.getSupportFragmentManager().getFragments(), page) != null;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> page) {
        for (Fragment f : fragments) {
            if (page == f.getClass() && f.isAdded() && !f.isHidden()) {
                return page.cast(f);
            }
        }
        return null;
    }

    /** The view called name in the shown page of class page. */
    static View pv(FragmentActivity activity, Class<? extends Fragment> page, String name) {
        View v = page(activity, page).getView().findViewById(id(name));
        assertNotNull(name, v);
        return v;
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int id(String name) {
        return ResourceUtils.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    static String string(String name) {
        return FormatUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** The latest dialog shown (the SDK's dialogs are plain Dialogs). */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view called name in the latest shown dialog that has one. */
    static View dv(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id(name));
            if (v != null && dialogs.get(i).isShowing()) {
                return v;
            }
        }
        throw new AssertionError("no dialog shows " + name);
    }

    static void dtype(String name, String text) {
        ((TextView) dv(name)).setText(text);
    }

    static void dtap(String name) {
        tap(dv(name));
    }

    /** Text of the latest tip (TipsDialog) shown so far. */
    static String tip() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id("tv_text"));
            if (v != null) {
                return text(v);
            }
        }
        return "";
    }

    /** Waits until the latest tip reads the string resource name. */
    static void waitTip(final String name) {
        final String expected = string(name);
        waitUntil("tip " + name, () -> expected.equals(tip()));
    }
}
