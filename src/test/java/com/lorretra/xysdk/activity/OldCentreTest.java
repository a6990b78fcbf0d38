/*
 * Robolectric tests of the older user centre, opened for a logged-in user. They check the password
 * change, SMS password reset and account cancel pages against a backend stub, plus opening a page
 * by intent and logging out. Input checks that need no server show their tip at once and are
 * asserted directly. Server replies are awaited with waitUntil until the matching tip appears. The
 * stub's stored password hash and the account's presence confirm that the server side changed.
 */
package com.lorretra.xysdk.activity;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.AccountCancelFragment;
import com.lorretra.xysdk.fragment.ChangePasswordFragment;
import com.lorretra.xysdk.fragment.ForgetPasswordFragment;
import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The older user centre's menu and its account pages, opened from the float window. */
@RunWith(RobolectricTestRunner.class)
public class OldCentreTest {
    private static final String USER = "olduser";
    private static final String PHONE = "13800000001";
    private ExampleGameActivity game;
    private SdkUserCenterActivity centre;
    private BackendStub backend;

    @Before
    public void setUp() {
        game = loggedInGame(USER, PHONE, true);
        backend = SdkTestSupport.backend();
        centre = openOldCentre(game);
    }

    /**
     * Fills all three password fields and submits; an empty string leaves a field blank.
     */
    private void submitPassword(View page, String old, String neu, String twice) {
        type(page, "et_old", old);
        type(page, "et_new", neu);
        type(page, "et_twice", twice);
        click(page, "btn_finish");
    }

    @Test
    public void changePasswordChecksInputAndReply() {
        View page = row(centre, "ll_change_pwd", ChangePasswordFragment.class);
        // Each of the first three cases has a single local fault and is asserted without waiting,
        // so its tip is shown synchronously.
        submitPassword(page, "", "newpass1", "newpass1");
        assertEquals(string("xy_tips_pls_fill_all_info"), tip());
        submitPassword(page, "secret01", "newpass1", "newpass2");
        assertEquals(string("xy_tips_new_password_no_match"), tip());
        // A space in the new password fails the format check.
        submitPassword(page, "secret01", "new pass", "new pass");
        assertEquals(string("xy_tips_password_format_error"), tip());
        // A wrong old password reaches the server, whose reply code -4 maps to the old-password
        // tip.
        submitPassword(page, "wrong12", "newpass1", "newpass1");
        SdkTestSupport.waitUntil("rc -4", () -> string("xy_tips_old_password_error").equals(tip()));
        submitPassword(page, "secret01", "newpass1", "newpass1");
        SdkTestSupport.waitUntil("rc 0", () -> string("xy_tips_change_password_success").equals(tip()));
        // The stub stores an MD5 hex string; lower-casing makes the comparison independent of the
        // case the client sent.
        assertEquals(BackendStub.md5("newpass1"), backend.account(USER).password.toLowerCase());
    }

    @Test
    public void forgetPasswordResetsBySmsAndCloses() {
        // Forget password is reached from the change password page, not from a menu row of its
        // own.
        click(row(centre, "ll_change_pwd", ChangePasswordFragment.class), "btn_forget");
        View page = page(centre, ForgetPasswordFragment.class).getView();
        // The bound phone is shown masked.
        assertTrue(text(page, "tv_current_phone_number").endsWith("138****0001"));
        type(page, "et_password", "reset123");
        click(page, "btn_finish");
        // Submitting without a code gives the fill-code tip, before any SMS has been requested.
        assertEquals(string("xy_tips_pls_fill_phone_auth"), tip());
        click(page, "btn_auth");
        SdkTestSupport.waitUntil("sms sent", () -> string("xy_tips_send_sms_success").equals(tip()));
        type(page, "et_auth", "000000");
        click(page, "btn_finish");
        // A wrong code gets reply code -8 and the SMS error tip; the right code is then read back
        // from the stub.
        SdkTestSupport.waitUntil("rc -8", () -> string("xy_tips_sms_code_error").equals(tip()));
        type(page, "et_auth", backend.lastSmsCode(PHONE));
        click(page, "btn_finish");
        SdkTestSupport.waitUntil("reset", () -> BackendStub.md5("reset123").equalsIgnoreCase(backend.account(USER).password));
        SdkTestSupport.waitUntil("tip", () -> string("xy_tips_change_password_success").equals(tip()));
        // Advances the clock 5 seconds so the page's delayed close runs, after which the
        // right-hand container is hidden.
        tick(5000);
        assertEquals(View.GONE, centre.findViewById(ResourceUtils.getWidgetId(centre, "container_right")).getVisibility());
    }

    @Test
    public void cancelAccountChecksAgreementPasswordAndCode() {
        click(row(centre, "ll_change_pwd", ChangePasswordFragment.class), "btn_cancel_account");
        View page = page(centre, AccountCancelFragment.class).getView();
        assertEquals(string("xy_account") + USER, text(page, "tv_account"));
        click(page, "btn_finish");
        // The agreement is checked first, then the password, then the SMS code, each with its own
        // tip.
        assertEquals("请阅读并同意《账号注销协议》", tip());
        ((CheckBox) view(page, "chk_agree")).setChecked(true);
        click(page, "btn_finish");
        assertEquals(string("xy_tips_password_empty"), tip());
        type(page, "et_password", "secret01");
        click(page, "btn_finish");
        assertEquals(string("xy_tips_pls_fill_phone_auth"), tip());
        click(page, "btn_auth");
        SdkTestSupport.waitUntil("sms sent", () -> string("xy_tips_send_sms_success").equals(tip()));
        type(page, "et_auth", backend.lastSmsCode(PHONE));
        click(page, "btn_finish");
        // With all input valid, a confirm dialog appears; only its ensure button sends the cancel
        // request.
        CommonEnsureDialog ensure = (CommonEnsureDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确认注销账号？", ensure.getContentView().getText().toString());
        ensure.getEnsureBtn().performClick();
        SdkTestSupport.waitUntil("cancelled", () -> string("xy_tips_cancel_account_success").equals(tip()));
        // The stub has deleted the account.
        assertNull(backend.account(USER));
        // After 2.5 seconds the SDK logs out, and the game receives the logout event with code
        // 200.
        tick(2500);
        SdkTestSupport.waitUntil("logout", () -> game.events.contains("logout 200 SDK_LOGOUT_ACCOUNT"));
        assertFalse(XYSDK.checkLoginStatus());
    }

    @Test
    public void typeTwoOpensTheListedPage() {
        // Type 2 with a nextPage list opens the named fragment directly, found by its simple class
        // name.
        Intent intent = new Intent(game, SdkUserCenterActivity.class).putExtra("type", 2)
                .putStringArrayListExtra("nextPage", new ArrayList<>(Arrays.asList("ChangePasswordFragment")));
        assertTrue(shown(start(SdkUserCenterActivity.class, intent), ChangePasswordFragment.class));
    }

    @Test
    public void logoutRowLogsOutAndCloses() {
        // The logout row sits in the activity's own layout, so it is found through the decor view.
        click(centre.getWindow().getDecorView(), "ll_logout");
        SdkTestSupport.waitUntil("logout", () -> game.events.contains("logout 200 SDK_LOGOUT_ACCOUNT"));
        assertTrue(centre.isFinishing());
    }
}
