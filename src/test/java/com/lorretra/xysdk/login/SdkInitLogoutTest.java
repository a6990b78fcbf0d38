/*
 * Checks the SDK's init and logout entry points against the test backend. The init helper builds a
 * fresh Activity, calls one of three initSDK forms, and collects every init callback as "code
 * message" in the shared events list. Tests clear that list before each init so that get(0) is
 * always the newest answer. The tests also check what init, logout and exit leave in SdkConfig,
 * XYSDK and the backend's account.
 */
package com.lorretra.xysdk.login;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.InitCallbackListener;
import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.SignStateChangeListener;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.view.common.PayItemRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkInitLogoutTest {

    /**
     * Filled by every init callback of this test instance as "code message", e.g. "200 SDK初始化成功";
     * tests clear it between inits.
     */
    private final List<String> events = new ArrayList<>();

    /** initSDK in the given form from a new Activity, which shows the init spinner; returns that Activity. */
    private Activity init(String secret, int form) {
        Activity activity = start(Activity.class, null);
        GameParamInfo info = gameInfo(secret);
        InitCallbackListener initListener = (code, message) -> events.add(code + " " + message);
        LoginCallbackListener loginListener = new LoginCallbackListener() {
            public void onLoginFinished(int code) {
            }

            public void onLogoutFinished(int code, String type) {
            }
        };
        // form picks the overload by its argument count: 4 gives the four-argument initSDK, 5 adds
        // the int 2001, and any other value adds 2002 plus a SignStateChangeListener.
        if (form == 4) {
            XYSDK.initSDK(activity, info, initListener, loginListener);
        } else if (form == 5) {
            XYSDK.initSDK(activity, info, initListener, loginListener, 2001);
        } else {
            XYSDK.initSDK(activity, info, initListener, loginListener, 2002, new SignStateChangeListener() {
            });
        }
        // The latest dialog must already be showing when initSDK returns, before any answer
        // arrives, so the spinner is opened synchronously.
        assertTrue(dialog().isShowing());
        // Polls until the callback has run, so callers can read events.get(0) straight after init
        // returns.
        waitUntil("init callback", () -> !events.isEmpty());
        return activity;
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void initFormsAnswer200AndFillThePayMethods() {
        startGame(0);
        assertEquals("示例游戏", SdkConfig.gameName);
        // The pay list is fetched separately from init, so it is awaited by polling until
        // PayItemRegistry.items is filled rather than read at once.
        waitUntil("pay methods", () -> PayItemRegistry.items.length > 0);
        assertTrue(backend().requestedPaths().contains("/sdk/paylist.php"));
        events.clear();
        init("xy-test-secret", 5);
        assertEquals("200 SDK初始化成功", events.get(0));
        // With form 5 the int argument is stored as SdkConfig.initFlag; form 6 overwrites it with
        // 2002 below.
        assertEquals(2001, SdkConfig.initFlag);
        events.clear();
        init("xy-test-secret", 6);
        assertEquals(2002, SdkConfig.initFlag);
        assertNotNull(SdkConfig.signStateListener);
    }

    @Test
    public void initFailsWithAWrongSecretOrWithoutTheBackend() {
        resetSdk();
        destroy(init("wrong-secret", 4)); // gone before the next Activity inits
        assertEquals("201 SDK初始化失败，请检查appid和appsecret是否正确", events.get(0));
        assertFalse(SdkConfig.sdkInitialized);
        events.clear();
        // Points the SDK's server property at a port where nothing answers, so this init fails
        // with the network message instead of the secret message.
        System.setProperty("xysdk.server", "http://127.0.0.1:9/");
        try {
            init("xy-test-secret", 4);
        } finally {
            // Placed in finally so backend() is reached even when the init throws or its wait
            // times out.
            backend();
        }
        assertEquals("201 SDK初始化失败，请检查网络", events.get(0));
    }

    @Test
    public void logoutFormsReportTheirType() {
        ExampleGameActivity game = loggedInGame("player01", "13800138001", false);
        game.logout();
        waitUntil("logout", () -> game.events.contains("logout 200 SDK_LOGOUT_ACCOUNT"));
        assertFalse(XYSDK.checkLoginStatus());
        assertEquals("", XYSDK.getUserName());
        assertEquals("", XYSDK.getPhoneNumber());
        assertFalse(AccountManager.isAutoLogin());
        // Logout also clears the account's token on the backend, not only the client-side state
        // checked above.
        assertEquals("", backend().account("player01").token);

        XYSDK.logoutAccount(game, XYSDK.SDK_SWITCH_ACCOUNT, 2000);
        waitUntil("switch", () -> game.events.contains("logout 200 SDK_SWITCH_ACCOUNT"));

        login(game, "player01", "secret01");
        final boolean[] done = new boolean[1];
        // The inner form reports completion through its Runnable, which sets done[0]; the
        // one-element array lets the lambda write to it.
        XYSDK.logoutAccountInner(game, XYSDK.SDK_LOGOUT_ACCOUNT, () -> done[0] = true);
        // lastIndexOf greater than indexOf means a second "logout 200 SDK_LOGOUT_ACCOUNT" arrived;
        // e.g. the first event at index 0 and a new one at 3. The event from the first logout
        // alone gives equal indexes and keeps waiting.
        waitUntil("inner logout", () -> done[0]
                && game.events.lastIndexOf("logout 200 SDK_LOGOUT_ACCOUNT") > game.events.indexOf("logout 200 SDK_LOGOUT_ACCOUNT"));
    }

    @Test
    public void exitEndsTheSdk() {
        ExampleGameActivity game = startGame(0);
        // Drains the Activities started so far, so the assertNull below sees only what login
        // starts after exitSDK.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the screens init itself opened
        }
        XYSDK.exitSDK(game);
        // exitSDK must clear both the init flag and the stored GameParamInfo.
        assertFalse(SdkConfig.sdkInitialized);
        assertNull(SdkConfig.gameParamInfo);
        game.login();
        // After exit, login starts no Activity at all.
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
