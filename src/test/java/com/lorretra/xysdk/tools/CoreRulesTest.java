package com.lorretra.xysdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.R;
import com.lorretra.xysdk.bean.AccountInfo;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.BindTipsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the core helpers rest on: ID numbers, resource lookup, remembered values, real-name and login state. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SdkConfig.appContext = context;
        SdkConfig.verifyFlags = 0;
        SdkConfig.loggedIn = false;
        SdkConfig.loginListener = null;
        SdkConfig.phoneNumber = "";
    }

    @Test
    public void idCardNeedsValidCheckDigitAndBirthDate() {
        assertTrue(Validator.isIDCard("11010519491231002X"));
        assertTrue(Validator.isIDCard("11010519491231002x"));
        assertFalse("wrong check digit", Validator.isIDCard("110105194912310021"));
        assertFalse("no 31 February", Validator.isIDCard("110105194902310029"));
        assertFalse("born in the future", Validator.isIDCard("110105299912310023"));
        assertFalse("17 characters", Validator.isIDCard("11010519491231002"));
        assertFalse("X in the middle", Validator.isIDCard("1101051949X231002X"));
        assertTrue("old 15-digit number", Validator.isIDCard("110105491231002"));
        assertFalse("old number with a bad date", Validator.isIDCard("110105491331002"));
        assertFalse(Validator.isIDCard(null));
    }

    @Test
    public void resourcesAreFoundByTypeAndName() {
        assertEquals(R.layout.xy_dialog_common_ensure, ResourceUtils.getLayId(context, "xy_dialog_common_ensure"));
        assertEquals(R.id.tv_content, ResourceUtils.getWidgetId(context, "tv_content"));
        assertEquals(R.string.xy_loading, ResourceUtils.getStringID(context, "xy_loading"));
        assertEquals(R.drawable.xy_ic_clear, ResourceUtils.getDrawableId(context, "xy_ic_clear"));
        assertEquals(R.color.xy_loading_text, ResourceUtils.getColorId(context, "xy_loading_text"));
        assertEquals(0, ResourceUtils.getLayId(context, "xy_no_such_layout"));
        assertEquals("a name of another type is not found", 0, ResourceUtils.getDrawableId(context, "xy_loading_text"));
    }

    @Test
    public void popupIsShownAtMostMaxTimesADayAndNeverAfterOptOut() {
        assertTrue(BindTipsHelper.needShowPopupWindowToday(context, "http://a/1.png", 2));
        assertTrue(BindTipsHelper.needShowPopupWindowToday(context, "http://a/1.png", 2));
        assertFalse(BindTipsHelper.needShowPopupWindowToday(context, "http://a/1.png", 2));
        assertTrue("counted per key", BindTipsHelper.needShowPopupWindowToday(context, "http://a/2.png", 2));
        BindTipsHelper.setShowPopupWindowCountToday(context, "http://a/2.png", -1);
        assertFalse(BindTipsHelper.needShowPopupWindowToday(context, "http://a/2.png", 9999));

        assertTrue(BindTipsHelper.getBindTips(context, true));
        BindTipsHelper.setBindTips(context, false);
        assertFalse(BindTipsHelper.getBindTips(context, true));
    }

    @Test
    public void rememberedAccountsKeepTheLatestFirstWithoutDuplicates() {
        AccountManager.setAccountOrder("alice", "p1");
        AccountManager.setAccountOrder("bob", "p2");
        AccountManager.setAccountOrder("alice", "p3");
        AccountManager.setInfo("carol", "", 3);
        AccountManager.setLoginAccountCount(3);

        List<String> names = new ArrayList<String>();
        for (AccountInfo info : AccountManager.getAccountOrder()) {
            names.add(info.getName());
        }
        assertEquals("an entry without a password is not offered", "[alice, bob]", names.toString());
        assertEquals("p3", AccountManager.getFirstPassword());
    }

    @Test
    public void realNameCheckFollowsInitSwitchAndLoginReply() throws Exception {
        SdkConfig.syncFtInfo(new JSONObject("{\"idverify\":1}"));
        SdkConfig.syncBaseInfo(new JSONObject("{\"username\":\"alice\",\"phonenumber\":\"\",\"idverified\":0}"));
        assertTrue(SdkConfig.needVerifyId());
        assertFalse(SdkConfig.verifyForce());
        assertFalse(SdkConfig.isVerified());
        assertFalse(SdkConfig.userInfo.isRealNameAuth());
        assertEquals("alice", SdkConfig.currentAccount);

        // IDActivity's success path
        SdkConfig.verifyFlags = SdkConfig.verifyFlags | 4;
        assertFalse(SdkConfig.needVerifyId());
        assertTrue(SdkConfig.isVerified());
        assertTrue(SdkConfig.userInfo.isRealNameAuth());

        SdkConfig.syncFtInfo(new JSONObject("{\"idverify\":2}"));
        SdkConfig.syncBaseInfo(new JSONObject("{\"username\":\"bob\",\"phonenumber\":\"13800000000\",\"idverified\":0}"));
        assertTrue(SdkConfig.needVerifyId());
        assertTrue(SdkConfig.verifyForce());
        assertEquals("13800000000", SdkConfig.currentAccount);

        SdkConfig.syncFtInfo(new JSONObject("{\"idverify\":0}"));
        assertFalse("check switched off", SdkConfig.needVerifyId());
    }

    @Test
    public void bindPhoneIsAskedOnlyWhenRequiredAndNoPhoneIsBound() throws Exception {
        SdkConfig.syncBaseInfo(new JSONObject("{\"username\":\"alice\",\"phonenumber\":\"\",\"needbindphone\":1}"));
        assertTrue(SdkConfig.isShowBindPhoneDialog());
        SdkConfig.syncBaseInfo(new JSONObject("{\"username\":\"alice\",\"phonenumber\":\"13800000000\",\"needbindphone\":1}"));
        assertFalse(SdkConfig.isShowBindPhoneDialog());
        SdkConfig.syncBaseInfo(new JSONObject("{\"username\":\"alice\",\"phonenumber\":\"\",\"needbindphone\":0}"));
        assertFalse(SdkConfig.isShowBindPhoneDialog());
    }

    @Test
    public void loginResultReachesTheGameAndMarksTheUserLoggedIn() {
        final List<String> events = new ArrayList<String>();
        SdkConfig.loginListener = new LoginCallbackListener() {
            @Override
            public void onLoginFinished(int code) {
                events.add("login " + code);
            }

            @Override
            public void onLogoutFinished(int code, String type) {
                events.add("logout " + code + " " + type);
            }
        };
        SdkConfig.onLoginCallback(201);
        assertFalse(SdkConfig.loggedIn);
        SdkConfig.onLoginCallback(200);
        assertTrue(SdkConfig.loggedIn);
        SdkConfig.onLoginoutCallback(200, "SDK_LOGOUT_ACCOUNT");
        assertEquals("[login 201, login 200, logout 200 SDK_LOGOUT_ACCOUNT]", events.toString());
    }

    @Test
    public void phoneNumberIsShownInGroups() {
        EditText edit = new EditText(context);
        edit.addTextChangedListener(new InputFormatWatcher(edit));
        edit.setText("13812345678");
        assertEquals("138 1234 5678", edit.getText().toString());
        edit.getText().delete(12, 13);
        assertEquals("138 1234 567", edit.getText().toString());
        assertNotEquals(0, edit.getSelectionEnd());
    }
}
