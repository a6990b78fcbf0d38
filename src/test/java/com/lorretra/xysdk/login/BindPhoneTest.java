/*
 * Checks binding a phone to the account "nophone1", which has none. Three flows are covered:
 * forced binding after login when the backend's needbindphone switch is 1, the quick-play notice
 * that offers binding, and the bind screen's input checks. Each bind types a phone, asks for an
 * SMS, reads the sent code back from the backend and submits it. "login 200" reaches game.events
 * only after the bind or the entry into the game is done, and settle() after each test lets
 * pending work finish.
 */
package com.lorretra.xysdk.login;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.format.BindTipsHelper;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.QuickPlayActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() {
        game = gameWithAccount("nophone1", "", false);
    }

    /**
     * Shared success path of the bind screen; both tips come from server replies, hence
     * waitForTip, and tick(1600) advances the clock past the wait after the success tip.
     */
    private void bind(BindPhoneActivity bind, String phone) {
        type(bind, "xysdk_user_register_phone", phone);
        click(bind, "xysdk_resend_btn");
        assertEquals("短信发送成功", waitForTip());
        type(bind, "xysdk_user_register_code", backend().lastSmsCode(phone));
        click(bind, "xysdk_user_next");
        assertEquals("绑定成功", waitForTip());
        tick(1600);
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void forcedBindAfterAccountLoginLogsIn() {
        backend().setSwitch("needbindphone", 1);
        game.login();
        enterLogin(next(LoginDialog.class), "nophone1", "secret01");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // While the bind is pending the player is not logged in yet.
        assertFalse(XYSDK.checkLoginStatus());
        bind(bind, "13600136000");
        waitUntil("login 200", () -> game.events.contains("login 200"));
        assertTrue(XYSDK.checkLoginStatus());
        // The bound phone is stored on the backend account and in the SDK, and the account stays
        // first among the remembered ones.
        assertEquals("13600136000", backend().account("nophone1").phone);
        assertEquals("13600136000", XYSDK.getPhoneNumber());
        assertEquals("nophone1", AccountManager.getFirstName());

        // The second login needs no bind: the login screen logs in by itself.
        game.login();
        next(LoginDialog.class);
        assertEquals("登录成功，欢迎 nophone1", waitForTip());
        tick(1600);
        // lastIndexOf greater than indexOf means at least two "login 200" entries exist.
        waitUntil("second login 200", () -> game.events.lastIndexOf("login 200") > game.events.indexOf("login 200"));
    }

    @Test
    public void quickPlayNoticeEntersTheGameOrBindsAPhone() {
        game.login();
        submitLogin(next(LoginDialog.class), "nophone1", "secret01");
        tick(1600);
        QuickPlayActivity quick = next(QuickPlayActivity.class);
        assertEquals("nophone1", ((TextView) view(quick, "xysdk_demo_username")).getText().toString());
        // The password is shown masked.
        assertEquals("********", ((TextView) view(quick, "xysdk_demo_password")).getText().toString());
        click(quick, "xysdk_bangdings_phone");

        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // Leaving the bind screen returns to the notice.
        click(bind, "xysdk_user_register_out");
        quick = next(QuickPlayActivity.class);
        // Tapping the text toggles the "don't remind again" box, which entering the game saves, so
        // getBindTips then returns false.
        click(quick, "xysdk_notips_again_text");
        assertTrue(((CheckBox) view(quick, "xysdk_notips_again")).isChecked());
        click(quick, "xysdk_enter_game_btn");
        assertTrue(game.events.contains("login 200"));
        assertFalse(BindTipsHelper.getBindTips(game, true));

        // Setting the flag back makes the notice appear on the next login, where binding is taken
        // instead.
        BindTipsHelper.setBindTips(game, true);
        game.login();
        next(LoginDialog.class);
        waitForTip();
        tick(1600);
        click(next(QuickPlayActivity.class), "xysdk_bangdings_phone");
        bind(next(BindPhoneActivity.class), "13600136001");
        waitUntil("second login 200", () -> game.events.lastIndexOf("login 200") > game.events.indexOf("login 200"));
    }

    @Test
    public void bindChecksItsInput() {
        backend().addAccount("player01", "secret01", "13800138001");
        backend().setSwitch("needbindphone", 1);
        game.login();
        enterLogin(next(LoginDialog.class), "nophone1", "secret01");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // "12345" is refused before any request, so tip() reads it at once; server answers further
        // down need waitForTip.
        type(bind, "xysdk_user_register_phone", "12345");
        click(bind, "xysdk_resend_btn");
        assertEquals("手机号格式输入错误", tip());
        type(bind, "xysdk_user_register_code", "");
        click(bind, "xysdk_user_next");
        assertEquals("验证码不能为空", tip());
        // 13800138001 belongs to player01, added above, so the backend refuses it as already
        // bound.
        type(bind, "xysdk_user_register_phone", "13800138001");
        click(bind, "xysdk_resend_btn");
        assertEquals("此号码已被绑定", waitForTip());
        tick(1600);
        type(bind, "xysdk_user_register_phone", "13600136002");
        click(bind, "xysdk_resend_btn");
        waitForTip();
        // A wrong code fails the bind and no login happens.
        type(bind, "xysdk_user_register_code", "000000");
        click(bind, "xysdk_user_next");
        assertEquals("短信验证错误", waitForTip());
        assertFalse(game.events.contains("login 200"));
    }
}
