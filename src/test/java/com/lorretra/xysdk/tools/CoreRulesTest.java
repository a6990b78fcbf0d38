/*
 * Robolectric tests of the helpers the account screens rest on. They cover Validator's ID number
 * checks and BindTipsHelper's per-key daily popup counts and opt-out flag. They also cover
 * AccountManager's remembered-account order and InputFormatWatcher's phone grouping.
 */
package com.lorretra.xysdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.lorretra.xysdk.bean.AccountInfo;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.format.BindTipsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the core helpers rest on: ID numbers, popup counts, remembered accounts, phone number grouping. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Stored before each test, since the AccountManager calls below take no Context.
        SdkConfig.appContext = context;
    }

    @Test
    public void idCardNeedsValidCheckDigitAndBirthDate() {
        // The last character is a check digit and may be X in either case.
        assertTrue(Validator.isIDCard("11010519491231002X"));
        assertTrue(Validator.isIDCard("11010519491231002x"));
        // Same number as above except for its last digit, so only the check digit is wrong.
        assertFalse("wrong check digit", Validator.isIDCard("110105194912310021"));
        // Date part 19490231 names a day that does not exist.
        assertFalse("no 31 February", Validator.isIDCard("110105194902310029"));
        // A birth year of 2999 lies past the current date.
        assertFalse("born in the future", Validator.isIDCard("110105299912310023"));
        assertFalse("17 characters", Validator.isIDCard("11010519491231002"));
        assertFalse("X in the middle", Validator.isIDCard("1101051949X231002X"));
        // 15 characters with a six-digit date (491231) are taken as the old format.
        assertTrue("old 15-digit number", Validator.isIDCard("110105491231002"));
        // Month 13 in the old format's date part.
        assertFalse("old number with a bad date", Validator.isIDCard("110105491331002"));
        // Null is rejected with false rather than an exception.
        assertFalse(Validator.isIDCard(null));
    }

    @Test
    public void popupIsShownAtMostMaxTimesADayAndNeverAfterOptOut() {
        // With a maximum of 2, each true answer counts one showing, so the third call for the same
        // key is refused.
        assertTrue(BindTipsHelper.needShowPopupWindowToday(context, "http://a/1.png", 2));
        assertTrue(BindTipsHelper.needShowPopupWindowToday(context, "http://a/1.png", 2));
        assertFalse(BindTipsHelper.needShowPopupWindowToday(context, "http://a/1.png", 2));
        assertTrue("counted per key", BindTipsHelper.needShowPopupWindowToday(context, "http://a/2.png", 2));
        // A count of -1 marks an opt-out that no maximum overrides, here 9999.
        BindTipsHelper.setShowPopupWindowCountToday(context, "http://a/2.png", -1);
        assertFalse(BindTipsHelper.needShowPopupWindowToday(context, "http://a/2.png", 9999));

        // Nothing is stored yet, so the call returns true.
        assertTrue(BindTipsHelper.getBindTips(context, true));
        BindTipsHelper.setBindTips(context, false);
        assertFalse(BindTipsHelper.getBindTips(context, true));
    }

    @Test
    public void rememberedAccountsKeepTheLatestFirstWithoutDuplicates() {
        AccountManager.setAccountOrder("alice", "p1");
        AccountManager.setAccountOrder("bob", "p2");
        // Saving alice again moves her to the front instead of adding a second entry, and her
        // newest password p3 replaces p1.
        AccountManager.setAccountOrder("alice", "p3");
        AccountManager.setInfo("carol", "", 3);
        AccountManager.setLoginAccountCount(3);

        List<String> names = new ArrayList<String>();
        for (AccountInfo info : AccountManager.getAccountOrder()) {
            names.add(info.getName());
        }
        // carol was saved with an empty password, so only alice and bob are listed, newest first.
        assertEquals("an entry without a password is not offered", "[alice, bob]", names.toString());
        assertEquals("p3", AccountManager.getFirstPassword());
    }

    @Test
    public void phoneNumberIsShownInGroups() {
        EditText edit = new EditText(context);
        edit.addTextChangedListener(new InputFormatWatcher(edit));
        // Eleven digits are split 3-4-4 with spaces, giving a 13-character text.
        edit.setText("13812345678");
        assertEquals("138 1234 5678", edit.getText().toString());
        // Index 12 is the final 8; removing it reformats the rest to 3-4-3.
        edit.getText().delete(12, 13);
        assertEquals("138 1234 567", edit.getText().toString());
        // After reformatting, the cursor is not left at the start of the text.
        assertNotEquals(0, edit.getSelectionEnd());
    }
}
