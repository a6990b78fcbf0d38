/*
 * Runs the example game end to end in one test method. It resets the SDK, seeds an account with
 * identity info, inits, and logs in through the login dialog. It then opens pay and the user
 * centre, shows the float window and logs out. Each step waits on game.events or the on-screen tip
 * before moving on, because the SDK answers asynchronously. NATIVE graphics mode makes shot render
 * real pixels at fixed points in the run.
 */
package com.lorretra.xysdk.example;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.*;

import android.app.Activity;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.view.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example run (README "Example"): the example game against the backend stand-in, as a player plays it.
 * Prints every callback the SDK makes and saves screenshots to target/example/. Not one of the tests:
 * start it with {@code mvn -q test -Dtest=ExampleGameRun}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        SdkTestSupport.resetSdk();
        // Seeded before the activity is built, so the account exists when the login dialog
        // submits.
        SdkTestSupport.backend().addAccount("player01", "secret01", "13800138001");
        SdkTestSupport.backend().setIdInfo("player01", "张三", "11010519491231002X", 1);
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        step("init");
        game.init();
        waitUntil("init callback", () -> !game.events.isEmpty());
        shot(game, "1-game");

        step("login as player01");
        game.login();
        LoginDialog login = next(LoginDialog.class);
        type(login, "et_user_name", "player01");
        type(login, "et_password", "secret01");
        click(login, "chk_agree");
        shot(login, "2-login");
        click(login, "btn_login");
        waitUntil("login reply", () -> tip().startsWith("登录成功"));
        System.out.println("[sdk] " + tip());
        // Advances the scheduler 1.6 s after the success tip before waiting for the game callback,
        // so delayed work queued after the tip can run; PopupTest uses the same tick after login.
        tick(1600);
        waitUntil("login callback", () -> game.events.contains("login 200"));

        step("pay 600");
        game.pay(600);
        show(SdkCenterActivity.class, "3-pay");

        step("user centre");
        game.userCenter();
        show(SdkCenterActivity.class, "4-user-centre");

        step("float window");
        game.floatWindow();
        SdkTestSupport.idle();

        step("logout");
        game.logout();
        waitUntil("logout callback", () -> game.events.contains("logout 200 SDK_LOGOUT_ACCOUNT"));
    }

    private static void step(String what) {
        System.out.println("[example] " + what);
    }

    /**
     * Takes the next started activity of cls, lets it settle, screenshots it, then finishes it, so
     * the following step starts from the game screen again; the second idle lets the finish be
     * processed.
     */
    private static void show(Class<? extends Activity> cls, String name) throws Exception {
        Activity activity = next(cls);
        SdkTestSupport.idle();
        shot(activity, name);
        activity.finish();
        SdkTestSupport.idle();
    }
}
