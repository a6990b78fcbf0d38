/*
 * Covers the real-name screen reached three ways: at login for an account without ID data, before
 * a pay, and from recharge. NAME and ID are a pair the screen accepts; saving them sets
 * SdkConfig.isVerified and the backend's idState to 1. After that, tick(1100) lets the screen
 * carry on to where it was opened from. With startGame(2) the check cannot be skipped, while with
 * startGame(1) closing it still logs in.
 */
package com.lorretra.xysdk.login;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.RechargeCache;
import com.lorretra.xysdk.view.IDActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdActivityTest {

    private static final String NAME = "张三";
    /**
     * The number in realNameInputIsChecked differs from this one only in its final character and
     * is rejected.
     */
    private static final String ID = "11010519491231002X";

    /** Logs in an account without real-name data; the login ends on the real-name screen (entry type 3). */
    private IDActivity loginToIdScreen(ExampleGameActivity game) {
        // player03 has a phone, so the login passes binding and goes straight to the real-name
        // step.
        backend().addAccount("player03", "secret01", "13800138003");
        game.login();
        submitLogin(next(LoginDialog.class), "player03", "secret01");
        tick(1600);
        IDActivity id = next(IDActivity.class);
        idle();
        return id;
    }

    private void save(IDActivity id, String name, String number) {
        type(id, "xysdk_id_name", name);
        type(id, "xysdk_id_card", number);
        click(id, "xysdk_info_save");
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void loginRealNameCheckSavesAndReports200() {
        ExampleGameActivity game = startGame(1);
        IDActivity id = loginToIdScreen(game);
        // login 200 waits for the real-name step to finish.
        assertFalse(game.events.contains("login 200"));
        save(id, NAME, ID);
        waitUntil("verified", SdkConfig::isVerified);
        tick(1100);
        assertTrue(id.isFinishing());
        destroy(id);
        assertTrue(game.events.contains("login 200"));
        // idState 1 marks the account as verified on the backend.
        assertEquals(1, backend().account("player03").idState);
    }

    @Test
    public void forcedRealNameCheckCannotBeLeftWithALogin() {
        ExampleGameActivity game = startGame(2);
        IDActivity id = loginToIdScreen(game);
        // The close image is hidden, and Back leaves without a login and with auto login switched
        // off.
        assertEquals(View.INVISIBLE, view(id, "xysdk_close_image").getVisibility());
        id.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        destroy(id);
        assertFalse(game.events.contains("login 200"));
        assertFalse(AccountManager.isAutoLogin());
    }

    @Test
    public void payRealNameCheckReports203OrGoesOnToThePayPage() {
        ExampleGameActivity game = startGame(1);
        IDActivity id = loginToIdScreen(game);
        // Closing the login check is allowed here and still reports login 200.
        click(id, "xysdk_close_image");
        destroy(id);
        assertTrue(game.events.contains("login 200"));

        game.pay(600);
        id = next(IDActivity.class);
        // Closing the check opened by a pay ends that pay as 203.
        click(id, "xysdk_close_image");
        assertTrue(game.events.contains("pay 203"));

        game.pay(600);
        // Saving instead goes on to the pay page, type 1.
        save(next(IDActivity.class), NAME, ID);
        waitUntil("verified", SdkConfig::isVerified);
        tick(1100);
        assertEquals(1, nextIntent(SdkCenterActivity.class).getIntExtra("type", 0));
    }

    @Test
    public void rechargeRealNameCheckGoesBackToRecharge() {
        ExampleGameActivity game = startGame(1);
        click(loginToIdScreen(game), "xysdk_close_image");
        // pending is set by hand as if a recharge were waiting; the save must clear it.
        RechargeCache.pending = true;
        // The extras parent "recharge" and Category tell the screen to return to recharge.
        IDActivity id = start(IDActivity.class, new Intent(game, IDActivity.class)
                .putExtra("parent", "recharge").putExtra("type", 2).putExtra("Category", "coin"));
        idle();
        save(id, NAME, ID);
        waitUntil("verified", SdkConfig::isVerified);
        tick(1100);
        Intent recharge = nextIntent(RechargeActivity.class);
        // The recharge screen is reopened with parent "recharge-ID" and the same category.
        assertEquals("recharge-ID", recharge.getStringExtra("parent"));
        assertEquals("coin", recharge.getStringExtra("Category"));
        assertFalse(RechargeCache.pending);
    }

    @Test
    public void realNameInputIsChecked() {
        ExampleGameActivity game = startGame(1);
        IDActivity id = loginToIdScreen(game);
        // A one-character name only gets a tip.
        save(id, "张", ID);
        assertFalse(tip().isEmpty());
        save(id, NAME, "110105194912310021");
        // The ID format error shows on the screen itself, not as a tip.
        assertEquals(View.VISIBLE, view(id, "xysdk_format_error").getVisibility());
        idle();
        // Neither attempt verified the account, locally or on the backend.
        assertFalse(SdkConfig.isVerified());
        assertEquals(0, backend().account("player03").idState);
    }
}
