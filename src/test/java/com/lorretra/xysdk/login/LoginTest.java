/*
 * Exercises the login screen: account and password login, remembered accounts, QQ and WeChat
 * sign-in through the backend's web page, and the SMS password reset. setUp gives the game the
 * account player01 with a phone, and open() calls the game's login and returns the login screen.
 * Success shows as "login 200" in game.events after the welcome tip and tick(1600), and closing or
 * Back gives "login 201". A remembered login lets later logins, from the screen or from
 * checkLoginToken, succeed without input; the tests count these by the number of "login 200"
 * entries.
 */
package com.lorretra.xysdk.login;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.ForgetPassWordActivity;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.WebActivity;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() {
        game = gameWithAccount("player01", "13800138001", false);
    }

    private LoginDialog open() {
        game.login();
        return next(LoginDialog.class);
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void accountLoginIsRememberedAndLogsInByItselfNextTime() {
        submitLogin(open(), "player01", "secret01");
        assertEquals("登录成功，欢迎 player01", tip());
        tick(1600);
        waitUntil("login 200", () -> game.events.contains("login 200"));
        assertTrue(XYSDK.checkLoginStatus());
        assertEquals("player01", XYSDK.getUserName());
        assertEquals("13800138001", XYSDK.getPhoneNumber());
        assertEquals("player01", AccountManager.getFirstName());
        // Only the 32-character MD5 of the password is remembered.
        assertEquals(SdkToolUtils.get32MD5Str("secret01"), AccountManager.getFirstPassword());
        assertTrue(AccountManager.isAutoLogin());
        // the accounts backup is kept in the app's own folder
        assertTrue(new File(game.getFilesDir(), "back.xml").isFile());
        // The account is also in the global account list.
        assertEquals("player01", AccountManager.getGlobalAccount().get(0).getName());

        // Calling showLoginView directly marks the screen as opened by the game, parent "game",
        // and it logs in by itself.
        XYSDK.showLoginView(game, "", 7);
        assertEquals("game", next(LoginDialog.class).getIntent().getStringExtra("parent"));
        assertEquals("登录成功，欢迎 player01", waitForTip());
        tick(1600);
        waitUntil("second login 200", () -> game.events.lastIndexOf("login 200") > game.events.indexOf("login 200"));

        // the game's own silent check
        XYSDK.checkLoginToken(game);
        // Exactly 3 means each of the three logins reported once.
        waitUntil("third login 200", () -> java.util.Collections.frequency(game.events, "login 200") == 3);
    }

    @Test
    public void loginAsksForTheAgreementThenChecksTheInputAndBackGives201() {
        LoginDialog login = open();
        type(login, "et_user_name", "player01");
        type(login, "et_password", "wrong-pass");
        // The first tap, made without the agreement box, opens the agreement dialog; its button
        // accepts and goes on with the same login.
        click(login, "btn_login");
        // The button is read from the latest shown dialog, not from the login screen's views.
        TextView agree = (TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdByName(login, "id", "btn_agree"));
        assertEquals("同意并登录", agree.getText().toString());
        agree.performClick();
        assertEquals("用户名或密码错误", waitForTip());
        tick(1600);
        // Clearing the password disables btn_login, yet a tap still reaches the empty-input tip.
        type(login, "et_password", "");
        assertFalse(view(login, "btn_login").isEnabled());
        click(login, "btn_login");
        assertEquals("用户名和密码不能为空", tip());

        // Back closes the login screen and reports 201.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.events.contains("login 201"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberedAccountsArePickedAndRemovedThenCloseGives201() throws Exception {
        // The accounts are stored in reverse, and alice01, stored last, is the one shown first.
        AccountManager.setAccountOrder("carol01", "m3");
        AccountManager.setAccountOrder("bob0001", "m2");
        AccountManager.setAccountOrder("alice01", "m1");
        LoginDialog login = open();
        assertEquals("alice01", ((TextView) view(login, "et_user_name")).getText().toString());
        click(login, "btn_drop");
        // userListView is private, so reflection reads it.
        Field f = LoginDialog.class.getDeclaredField("userListView");
        f.setAccessible(true);
        ListView list = (ListView) f.get(login);
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is bob0001, so the list runs most recent first, like the name field.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("bob0001", ((TextView) row.findViewById(ResourceUtils.getIdByName(login, "id", "tv_user_name"))).getText().toString());
        row.findViewById(ResourceUtils.getIdByName(login, "id", "container")).performClick();
        assertEquals("bob0001", ((TextView) view(login, "et_user_name")).getText().toString());
        // Picking a row also fills in its stored password.
        assertEquals("m2", ((TextView) view(login, "et_password")).getText().toString());

        // Removing row 0, alice01, leaves two accounts with bob0001 first.
        list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getIdByName(login, "id", "iv_remove")).performClick();
        assertEquals(2, AccountManager.getAccountOrder().size());
        assertEquals("bob0001", AccountManager.getFirstName());
        assertEquals("carol01", AccountManager.getAccountOrder().get(1).getName());

        // btn_close also reports 201.
        click(login, "btn_close");
        assertTrue(game.events.contains("login 201"));
        assertTrue(login.isFinishing());
    }

    /** Taps the sign-in button, authorizes on the backend's page and hands the page's answer to the login screen. */
    private LoginDialog signIn(String button, String qq) throws Exception {
        LoginDialog login = open();
        ((CheckBox) view(login, "chk_agree")).setChecked(true);
        // With the agreement box already checked, the button goes straight to the web page.
        click(login, button);
        // qq is the QQ user the page authorizes; the WeChat test passes null.
        Activity web = authorize(next(WebActivity.class), qq);
        assertTrue(web.isFinishing());
        // Result code 2 is the page's answer, and it is handed to the login screen explicitly with
        // the same code.
        assertEquals(2, shadowOf(web).getResultCode());
        shadowOf(login).receiveResult(web.getIntent(), 2, shadowOf(web).getResultIntent());
        return login;
    }

    @Test
    public void qqSignInWithoutPhoneBindsOneThenLogsIn() throws Exception {
        signIn("btn_qq_login", "10001");
        // A new QQ user has no phone, so the bind screen opens; here it also takes a password.
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, "xysdk_user_register_phone", "13900139000");
        click(bind, "xysdk_resend_btn");
        assertEquals("短信发送成功", waitForTip());
        type(bind, "xysdk_user_register_code", backend().lastSmsCode("13900139000"));
        type(bind, "xysdk_set_pwd_se", "qqpass01");
        click(bind, "xysdk_user_next");
        // The welcome names the bound phone, not the QQ user.
        assertEquals("登录成功，欢迎 13900139000", waitForTip());
        tick(1600);
        waitUntil("login 200", () -> game.events.contains("login 200"));
        assertTrue(XYSDK.checkLoginStatus());
        // Auto login type 1 marks a QQ login.
        assertEquals(1, AccountManager.getAutoLoginType());

        // the game's own silent check logs the same QQ user in again
        XYSDK.checkLoginToken(game);
        waitUntil("token login 200", () -> game.events.lastIndexOf("login 200") > game.events.indexOf("login 200"));

        // signing in from the page again as the same QQ user finds the same account: no second bind
        game.logout();
        signIn("btn_qq_login", "10001");
        // Each poll ticks 100 ms because the sign-in goes on with the clock; exactly three entries
        // means the same account came back with no bind screen.
        waitUntil("same QQ user", () -> { tick(100); return java.util.Collections.frequency(game.events, "login 200") == 3; });
        // The phone bound the first time is still the account's phone.
        assertEquals("13900139000", XYSDK.getPhoneNumber());
    }

    @Test
    public void wechatQrSignInBindsAPhoneThenLogsInByItself() throws Exception {
        signIn("btn_wechat_login", null);
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        type(bind, "xysdk_user_register_phone", "13900139001");
        click(bind, "xysdk_resend_btn");
        waitForTip();
        type(bind, "xysdk_user_register_code", backend().lastSmsCode("13900139001"));
        click(bind, "xysdk_user_next");
        waitForTip();
        tick(1600);
        waitUntil("login 200", () -> game.events.contains("login 200"));
        // WeChat sign-in is auto login type 2.
        assertEquals(2, AccountManager.getAutoLoginType());

        // Opening login again logs the WeChat account in by itself, named by its bound phone.
        open();
        assertEquals("登录成功，欢迎 13900139001", waitForTip());
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        backend().addAccount("player02", "oldpass01", "13800138002");
        click(open(), "btn_forget_password");
        ForgetPassWordActivity forget = next(ForgetPassWordActivity.class);
        // "138" is too short and is refused with the format tip.
        type(forget, "et_phone_number", "138");
        click(forget, "btn_send");
        assertEquals("手机号格式输入错误", waitForTip());
        type(forget, "et_phone_number", "13800138002");
        click(forget, "btn_send");
        waitUntil("sms", () -> "短信发送成功".equals(tip()));
        // A wrong code is refused before the right one, read from the backend, is tried.
        type(forget, "et_verification_code", "000000");
        type(forget, "et_password", "newpass01");
        click(forget, "btn_finish");
        waitUntil("wrong code", () -> "短信验证错误".equals(waitForTip()));
        type(forget, "et_verification_code", backend().lastSmsCode("13800138002"));
        click(forget, "btn_finish");
        waitUntil("reset", () -> "密码重置成功".equals(waitForTip()));
        tick(1600);
        // After the reset tip the screen finishes by itself and the login screen comes next.
        assertTrue(forget.isFinishing());

        // The phone number serves as the user name, and the new password is the one that works.
        submitLogin(next(LoginDialog.class), "13800138002", "newpass01");
        assertEquals("登录成功，欢迎 13800138002", waitForTip());
    }
}
