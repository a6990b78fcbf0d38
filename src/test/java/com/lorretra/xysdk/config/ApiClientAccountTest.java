/*
 * Drives ApiClient's SMS, registration and login calls directly, with no UI, against BackendStub.
 * Replies arrive as Messages on a main-looper Handler and are copied into replies. next() waits
 * for the first reply after the current count, so calls are made one at a time and their replies
 * read in order. setUp resets SDK statics and sets the game info and channel in SdkConfig before
 * the server URLs are built.
 */
package com.lorretra.xysdk.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorretra.xysdk.stub.BackendStub;
import com.lorretra.xysdk.testing.SdkScreens;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.SdkToolUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Registration and login through ApiClient against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientAccountTest {
    private static final String PHONE = "13800138000";

    private BackendStub backend;
    /**
     * Filled only by handler on the main looper; next() reads it by index and never removes
     * entries.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) makes a copy because the looper recycles the original after
            // handleMessage returns; keeping msg itself would leave what and obj cleared.
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
        backend = SdkTestSupport.backend();
        SdkConfig.gameParamInfo = SdkScreens.gameInfo("xy-test-secret");
        SdkConfig.channel = "xysdk";
        SdkConfig.initServerUrls();
    }

    @Test
    public void phoneRegistrationThenLogin() throws Exception {
        ApiClient.sendSms(handler, PHONE, "1");
        assertEquals(153, next().what);
        String code = backend.lastSmsCode(PHONE);
        assertNotNull(code);

        // Makes a code that differs from the real one but still has six digits: "999999" becomes
        // (999999 + 1) % 1000000 = 0, formatted "000000".
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        ApiClient.registerAccount(handler, "", PHONE, wrongCode, "secret1");
        assertEquals(-8, next().what);

        ApiClient.registerAccount(handler, "", PHONE, code, "secret1");
        Message registered = next();
        assertEquals(0, registered.what);
        assertEquals(PHONE, new JSONObject((String) registered.obj).getString("username"));
        // The stub stores the MD5 of the password, so registration hashes the plain password it is
        // given; accountLogin below is passed the hash directly.
        assertEquals(SdkToolUtils.get32MD5Str("secret1"), backend.account(PHONE).password);

        ApiClient.accountLogin(handler, PHONE, SdkToolUtils.get32MD5Str("secret1"));
        Message login = next();
        assertEquals(0, login.what);
        JSONObject json = new JSONObject((String) login.obj);
        assertEquals(PHONE, json.getString("phonenumber"));
        assertEquals(backend.account(PHONE).token, json.getString("token"));

        ApiClient.accountLogin(handler, PHONE, SdkToolUtils.get32MD5Str("wrong-password"));
        assertEquals(-4, next().what);
        // the number is taken now: a second registration is refused before its code is checked
        ApiClient.sendSms(handler, PHONE, "1");
        assertEquals(-2, next().what);
    }

    /**
     * The count is taken first, so a reply already in the list is never returned twice; if several
     * arrive, only the first after that count is returned.
     */
    private Message next() {
        int before = replies.size();
        SdkTestSupport.waitUntil("ApiClient reply", () -> replies.size() > before);
        return replies.get(before);
    }
}
