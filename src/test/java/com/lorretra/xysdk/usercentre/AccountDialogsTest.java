/*
 * Drives the account page of SdkCenterActivity end to end, opened from ExampleGameActivity and
 * answered by the shared backend stub. Each test logs in its own account name, so stub data from
 * one test does not meet another. It opens one UserFragment dialog, feeds it rejected input first
 * and checks each tip, then completes it using the SMS code the stub recorded. Success is judged
 * from the page's labels, SdkConfig or the game's event list.
 */
package com.lorretra.xysdk.usercentre;

import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.UserFragment;
import com.lorretra.xysdk.ui.view.AuthDialog;
import com.lorretra.xysdk.ui.view.BindPhoneDialog;
import com.lorretra.xysdk.ui.view.ChangePhoneDialog;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account page's dialogs: bind/change phone, real name, change and retrieve password, cancel account. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    @Test
    public void bindPhoneShowsTheNewPhoneThenChangePhoneReplacesIt() {
        // An empty phone, so the page starts with the not-bound label.
        ExampleGameActivity game = loggedInGame("ac_bind", "", true);
        SdkCenterActivity centre = open(game);
        assertEquals(string("xy_no_bind"), text(pv(centre, UserFragment.class, "tv_phone_number")));
        tap(pv(centre, UserFragment.class, "container_phone"));
        assertTrue(dialog() instanceof BindPhoneDialog);

        // A seven-digit number is rejected before any code is sent.
        dtype("et_phone", "1390013");
        dtap("btn_auth");
        waitTip("xy_tips_phone_format_error");
        dtype("et_phone", "13900139002");
        // Finishing before a code was requested yields the ensure-auth tip, not a code check.
        dtype("et_auth", "12");
        dtap("btn_finish");
        waitTip("xy_tips_pls_ensure_phone_auth");
        dtap("btn_auth");
        waitTip("xy_tips_send_sms_success");
        // The code the stub recorded for this number, so only the right code completes the
        // binding.
        dtype("et_auth", backend().lastSmsCode("13900139002"));
        dtap("btn_finish");
        // The page masks the middle four digits: 13900139002 is shown as 139****9002.
        waitUntil("bound phone shown", () -> "139****9002".equals(text(pv(centre, UserFragment.class, "tv_phone_number"))));
        assertEquals("13900139002", SdkConfig.phoneNumber);

        tick(3000);
        tap(pv(centre, UserFragment.class, "container_phone"));
        assertTrue(dialog() instanceof ChangePhoneDialog);
        assertEquals(string("xy_prefix_bind_phone") + "139****9002", text(dv("tv_current_phone_number")));
        dtype("et_phone", "13700137003");
        dtap("btn_auth");
        // Waits on the stub having recorded a code rather than on a tip.
        waitUntil("sms code", () -> backend().lastSmsCode("13700137003") != null);
        dtype("et_auth", backend().lastSmsCode("13700137003"));
        dtap("btn_finish");
        waitUntil("changed phone shown", () -> "137****7003".equals(text(pv(centre, UserFragment.class, "tv_phone_number"))));
    }

    @Test
    public void realNameChecksItsInputsThenMarksTheAccountVerified() {
        ExampleGameActivity game = loggedInGame("ac_auth", "13800138011", false);
        SdkCenterActivity centre = open(game);
        tap(pv(centre, UserFragment.class, "container_auth"));
        assertTrue(dialog() instanceof AuthDialog);
        // Submit has no listener until the ID info has loaded.
        waitUntil("id info", () -> dv("btn_submit").hasOnClickListeners());

        // Ordered so each tip names one fault: empty fields, then a one-character name, then a
        // two-character name with a bad check digit.
        dtap("btn_submit");
        waitTip("xy_tips_id_error_1");
        dtype("et_name", "张");
        dtype("et_id", "110105194912310021");
        dtap("btn_submit");
        waitTip("xy_tips_id_error_3");
        dtype("et_name", "张三");
        dtap("btn_submit");
        waitTip("xy_tips_id_error_2");
        // The number CoreRulesTest accepts, so only the check digit changed from the rejected one.
        dtype("et_id", "11010519491231002X");
        dtap("btn_submit");
        waitUntil("verified", () -> string("xy_authorized").equals(text(pv(centre, UserFragment.class, "tv_auth"))));
        assertTrue(SdkConfig.isVerified());
        // After verification the name field shows the name with all but its last character masked.
        assertEquals("*三", text(dv("et_name")));
    }

    @Test
    public void changePasswordChecksItsRulesAndTheOldPassword() {
        ExampleGameActivity game = loggedInGame("ac_pwd", "13800138012", true);
        SdkCenterActivity centre = open(game);
        tap(pv(centre, UserFragment.class, "container_password"));
        dtap("btn_finish");
        waitTip("xy_tips_pls_fill_all_info");
        // Rules are checked in order: mismatched repeat, then format (three letters fail), then
        // the old password on the server.
        password("secret01", "newpass1", "newpass2");
        waitTip("xy_tips_new_password_no_match");
        password("secret01", "new", "new");
        waitTip("xy_tips_password_format_error");
        // A well-formed change with the wrong old password gets its rejection from the stub.
        password("wrong001", "newpass1", "newpass1");
        waitTip("xy_tips_old_password_error");
        password("secret01", "newpass1", "newpass1");
        waitTip("xy_tips_change_password_success");
    }

    @Test
    public void retrievePasswordAcceptsOnlyTheRightSmsCode() {
        ExampleGameActivity game = loggedInGame("ac_forget", "13800138013", true);
        SdkCenterActivity centre = open(game);
        tap(pv(centre, UserFragment.class, "container_password"));
        dtap("btn_forget");
        // The retrieve dialog opens on the account's bound phone, masked.
        assertEquals(string("xy_prefix_bind_phone") + "138****8013", text(dv("tv_current_phone_number")));
        dtap("btn_auth");
        waitTip("xy_tips_send_sms_success");

        // A wrong code, so the stub's rejection is expected, not success.
        dtype("et_auth", "000000");
        dtype("et_password", "newpass1");
        dtap("btn_finish");
        // Any tip other than the send-success one counts as the reply, since only its not being
        // success is checked.
        waitUntil("reply", () -> !tip().isEmpty() && !tip().equals(string("xy_tips_send_sms_success")));
        assertNotEquals(string("xy_tips_reset_password_success"), tip());

        dtype("et_auth", backend().lastSmsCode("13800138013"));
        dtap("btn_finish");
        waitTip("xy_tips_reset_password_success");
    }

    @Test
    public void cancelAccountNeedsTheAgreementAndCodeThenLogsOut() {
        ExampleGameActivity game = loggedInGame("ac_cancel", "13800138014", true);
        SdkCenterActivity centre = open(game);
        tap(pv(centre, UserFragment.class, "container_password"));
        dtap("btn_cancel_account");
        // The cancel dialog names the account it will remove.
        assertEquals(string("xy_account") + "ac_cancel", text(dv("tv_account")));
        dtap("btn_ensure");
        // The agreement tip is matched by its text prefix.
        waitUntil("agree tip", () -> tip().startsWith("请阅读并同意"));
        dtap("chk_agree");
        dtap("btn_ensure");
        // Once the box is ticked, the missing password is reported next.
        waitTip("xy_tips_password_empty");
        dtype("et_password", "secret01");
        dtap("btn_auth");
        waitTip("xy_tips_send_sms_success");
        dtype("et_auth", backend().lastSmsCode("13800138014"));
        dtap("btn_ensure");
        // A confirmation dialog follows; the cancel goes through only after its ensure button is
        // tapped.
        tap(((CommonEnsureDialog) dialog()).getEnsureBtn());
        waitTip("xy_tips_cancel_account_success");
        // Each check advances the clock by 500 ms so the logout can be delivered to the game,
        // which records it in its events.
        waitUntil("logout", () -> {
            tick(500);
            return game.events.contains("logout 200 SDK_LOGOUT_ACCOUNT");
        });
    }

    /**
     * Fills old, new and repeated password, then taps finish.
     */
    private static void password(String old, String fresh, String twice) {
        dtype("et_old", old);
        dtype("et_new", fresh);
        dtype("et_twice", twice);
        dtap("btn_finish");
    }
}
