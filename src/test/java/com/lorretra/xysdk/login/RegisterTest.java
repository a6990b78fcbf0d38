/*
 * Covers registration by phone, on the login screen's register tab and on PhoneRegisterDialog, and
 * by user name on UserRegisterDialog, followed by the automatic login. register() fills the phone,
 * sends the SMS, types the code read back from the backend and the password, and returns the
 * finish tip. autoLogin checks that "注册成功" is followed by a reopened login screen that logs the
 * new account in. Input checks are tested as tips: tip() for checks made on the device and
 * waitForTip() for answers from the server.
 */
package com.lorretra.xysdk.login;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.AccountManager;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.tools.SdkToolUtils;
import com.lorretra.xysdk.view.BindPhoneActivity;
import com.lorretra.xysdk.view.EnsureDialog;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.PhoneRegisterDialog;
import com.lorretra.xysdk.view.UserRegisterDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() {
        game = startGame(0);
    }

    private LoginDialog registerTab() {
        game.login();
        LoginDialog login = next(LoginDialog.class);
        // The register tab has its own agreement box, checked here.
        click(login, "btn_register");
        ((CheckBox) view(login, "chk_agree_register")).setChecked(true);
        return login;
    }

    /** Sends the SMS for phone, then types the code the stand-in sent and the password; returns the finish tip. */
    private String register(Activity screen, String phone, String passwordField, String password) {
        type(screen, "et_phone_number", phone);
        click(screen, "btn_send");
        assertEquals("短信发送成功", waitForTip());
        tick(1600);
        // The code comes from the backend's record of the SMS it sent.
        type(screen, "et_verification_code", backend().lastSmsCode(phone));
        type(screen, passwordField, password);
        click(screen, "btn_finish");
        return waitForTip();
    }

    /** The user-name registration screen from the login's register tab, filled in with name and agreed. */
    private UserRegisterDialog userNameForm(String name) {
        click(registerTab(), "btn_user_name_register");
        UserRegisterDialog screen = next(UserRegisterDialog.class);
        type(screen, "et_user_name", name);
        type(screen, "et_set_password", "heropass1");
        type(screen, "et_ensure_password", "heropass1");
        ((CheckBox) view(screen, "chk_agree")).setChecked(true);
        return screen;
    }

    /** After "注册成功" the login screen opens again and logs the new account in by itself. */
    private void autoLogin(String welcome) {
        // tip() here reads the tip left by the finish just made.
        assertEquals("注册成功", tip());
        tick(1600);
        next(LoginDialog.class);
        assertEquals(welcome, waitForTip());
        tick(1600);
        waitUntil("login 200", () -> game.events.contains("login 200"));
    }

    @After
    public void tearDown() {
        settle();
    }

    @Test
    public void phoneRegistrationOnTheLoginScreenLogsTheNewAccountIn() {
        register(registerTab(), "13700137000", "et_password_register", "regpass01");
        autoLogin("登录成功，欢迎 13700137000");
        // The new password is remembered as its MD5, as after a login.
        assertEquals(SdkToolUtils.get32MD5Str("regpass01"), AccountManager.getFirstPassword());
    }

    @Test
    public void phoneRegistrationScreenLogsTheNewAccountIn() {
        // nothing in the SDK opens this screen: it is started by its Intent, here from the login screen
        game.login();
        LoginDialog login = next(LoginDialog.class);
        // The screen is built with parent "login", as if the login screen had opened it.
        PhoneRegisterDialog screen = Robolectric.buildActivity(PhoneRegisterDialog.class,
                new Intent(login, PhoneRegisterDialog.class).putExtra("parent", "login")).setup().get();
        ((CheckBox) view(screen, "chk_agree")).setChecked(true);
        register(screen, "13700137001", "et_password", "regpass02");
        autoLogin("登录成功，欢迎 13700137001");
    }

    @Test
    public void userNameRegistrationBindsAPhoneThenLogsIn() {
        UserRegisterDialog screen = userNameForm("hero0001");
        click(screen, "btn_finish");
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        // A name registration has no phone, so the bind screen follows and shows the new name.
        assertEquals("用户名：hero0001", ((TextView) view(bind, "tv_username")).getText().toString());
        type(bind, "xysdk_user_register_phone", "13700137002");
        click(bind, "xysdk_resend_btn");
        assertEquals("短信发送成功", waitForTip());
        type(bind, "xysdk_user_register_code", backend().lastSmsCode("13700137002"));
        click(bind, "xysdk_user_next");
        waitForTip();
        // After binding, the same automatic login follows as for phone registration, welcoming the
        // name.
        autoLogin("登录成功，欢迎 hero0001");
        assertEquals("hero0001", XYSDK.getUserName());
    }

    @Test
    public void userNameRegistrationLeftDuringTheNameCheckStaysLeft() throws Exception {
        UserRegisterDialog screen = userNameForm("hero0002");
        // performClick starts the name check request, and Back follows before its reply is
        // handled.
        view(screen, "btn_finish").performClick(); // Back before the name check answers
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(LoginDialog.class);
        // Waiting until /api.php was requested and no request is open makes sure the reply has
        // arrived.
        waitUntil("name checked", () -> backend().requestedPaths().contains("/api.php") && backend().activeRequests() == 0);
        Thread.sleep(300); // the client hands the reply to the main looper
        idle();
        // Every activity started since is drained, and none may be the bind screen: a late reply
        // must not resume the left registration.
        for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(BindPhoneActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void phoneRegistrationChecksItsInput() {
        backend().addAccount("player01", "secret01", "13800138001");
        LoginDialog login = registerTab();
        // Seven digits are refused on the device.
        type(login, "et_phone_number", "1380013");
        click(login, "btn_send");
        assertEquals("手机号格式输入错误", tip());
        type(login, "et_phone_number", "13800138001");
        click(login, "btn_send");
        // The backend refuses a number that is already registered.
        assertEquals("输入的手机号已注册", waitForTip());
        tick(1600);
        // Finishing without a code is refused before the password is looked at.
        click(login, "btn_finish");
        assertEquals("请输入手机验证码", tip());
        type(login, "et_verification_code", "123456");
        // "abc" breaks the password length rule.
        type(login, "et_password_register", "abc");
        click(login, "btn_finish");
        assertEquals("密码必须由6~18位字母、数字组成", tip());
        // A fresh number gets its SMS, but the code typed earlier, 123456, is wrong.
        type(login, "et_phone_number", "13700137003");
        click(login, "btn_send");
        assertEquals("短信发送成功", waitForTip());
        tick(1600);
        type(login, "et_password_register", "regpass03");
        click(login, "btn_finish");
        assertEquals("短信验证错误", waitForTip());
        tick(1600);

        // a number registered without a password: the player chooses "no password", the password rule no longer applies
        backend().addAccount("13700137004", "", "13700137004");
        // Asking an SMS for a number registered without a password opens an EnsureDialog.
        type(login, "et_phone_number", "13700137004");
        click(login, "btn_send");
        waitUntil("ensure dialog", () -> ShadowDialog.getLatestDialog() instanceof EnsureDialog);
        // Choosing no password hides the password fields.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getIdByName(login, "id", "btn_no_password")).performClick();
        assertEquals(View.GONE, view(login, "container_password_register").getVisibility());
        waitForTip();
        tick(1600);
        type(login, "et_password_register", "");
        // With the password hidden, finish stays enabled though the field is empty, and the
        // attempt ends with the failure tip.
        assertTrue(view(login, "btn_finish").isEnabled());
        click(login, "btn_finish");
        assertEquals("注册失败", waitForTip());
    }

    @Test
    public void phoneRegistrationScreenAnswersABadSmsReplyAndFinishesWithoutAPassword() {
        backend().addAccount("13700137005", "", "13700137005");
        // The screen is started directly from the game.
        PhoneRegisterDialog screen = start(PhoneRegisterDialog.class, new Intent(game, PhoneRegisterDialog.class));
        ((CheckBox) view(screen, "chk_agree")).setChecked(true);
        type(screen, "et_phone_number", "13700137005");
        SdkConfig.sendSmsUrl = backend().baseUrl() + "web/agreement.html"; // a reply that is no JSON
        click(screen, "btn_send");
        // The EnsureDialog still appears for this passwordless number although the SMS URL now
        // returns a page.
        waitUntil("ensure dialog", () -> dialog() instanceof EnsureDialog);
        dtap("btn_no_password");
        // The reply that is not JSON ends as "未知错误" instead of the SMS success tip.
        assertEquals("未知错误", waitForTip());
        type(screen, "et_verification_code", "123456");
        // After choosing no password, a code alone enables finish.
        assertTrue(view(screen, "btn_finish").isEnabled());
    }

    @Test
    public void userNameRegistrationChecksItsInput() {
        backend().addAccount("taken01", "secret01", "");
        // The screen is built directly, without the login flow.
        UserRegisterDialog screen = Robolectric.buildActivity(UserRegisterDialog.class).setup().get();
        ((CheckBox) view(screen, "chk_agree")).setChecked(true);
        // Each row holds the name, password, confirmation and expected tip, in the order the
        // screen checks them; each breaks one rule only, so "abc" starts with a letter and reaches
        // the length rule.
        String[][] cases = {
                {"", "abcdef1", "abcdef1", "用户名密码输入不完整"},
                {"1hero01", "abcdef1", "abcdef1", "账号首字符必须是字母"},
                {"abc", "abcdef1", "abcdef1", "账号必须由5~15位字母、数字组成"},
                {"hero0001", "abc", "abc", "密码必须由6~18位字母、数字组成"},
                {"hero0001", "abcdef1", "abcdef2", "两次密码输入有误"},
        };
        for (String[] c : cases) {
            type(screen, "et_user_name", c[0]);
            type(screen, "et_set_password", c[1]);
            type(screen, "et_ensure_password", c[2]);
            click(screen, "btn_finish");
            // c[0] as the message names the row that failed.
            assertEquals(c[0], c[3], tip());
        }
        // et_set_password still holds "abcdef1" from the last row, so typing the name and a
        // matching confirmation makes a valid form, and the backend then refuses the taken name.
        type(screen, "et_user_name", "taken01");
        type(screen, "et_ensure_password", "abcdef1");
        click(screen, "btn_finish");
        assertEquals("用户名已存在", waitForTip());
    }
}
