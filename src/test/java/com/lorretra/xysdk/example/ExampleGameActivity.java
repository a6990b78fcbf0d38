/*
 * An Activity that plays a game built on XYSDK. init() registers the init and login/logout
 * listeners. The login, pay, user centre, float window and logout methods each forward to the
 * matching XYSDK entry point. Every callback goes through record, which prints it and appends a
 * short string to events; tests poll that list. The tests call init() and wait for its event
 * before the other calls.
 */
package com.lorretra.xysdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.InitCallbackListener;
import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.PayCallbackListener;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.XYSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game: it plays the game's part, calls XYSDK the way a game does and records every
 * callback the SDK makes: printed, and as text in events ("init 200 ...", "login 200", "pay 202",
 * "logout 200 SDK_LOGOUT_ACCOUNT").
 */
public class ExampleGameActivity extends Activity {

    /**
     * A synchronized list, so appends from callbacks and polling reads from tests don't race on
     * the ArrayList; tests clear it between phases.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Example game");
        text.setTextSize(24);
        // Plain text content, so screenshots show a game screen behind the SDK's views.
        setContentView(text);
    }

    public void init() {
        GameParamInfo info = new GameParamInfo();
        // App id 1001 and this secret are what the backend stub expects; StatisticsTest checks
        // that every event carries app id 1001.
        info.setAppid("1001");
        info.setAppsecret("xy-test-secret");
        XYSDK.initSDK(this, info, new InitCallbackListener() {
            @Override
            public void onSDKInitFinished(int code, String message) {
                record("onSDKInitFinished(" + code + ", " + message + ")", "init " + code + " " + message);
            }
        }, new LoginCallbackListener() {
            @Override
            public void onLoginFinished(int code) {
                record("onLoginFinished(" + code + ")", "login " + code);
            }

            @Override
            public void onLogoutFinished(int code, String type) {
                record("onLogoutFinished(" + code + ", " + type + ")", "logout " + code + " " + type);
            }
        });
    }

    /**
     * The printed form goes to stdout for the example run; the event form is the compact string
     * tests match, such as "login 200".
     */
    private void record(String printed, String event) {
        System.out.println("[game] " + printed);
        events.add(event);
    }

    public void login() {
        XYSDK.showLoginView(this);
    }

    public void pay(int amount) {
        PaymentInfo info = new PaymentInfo();
        info.setProductName("Gems");
        info.setProductBody(amount + " gems");
        info.setAmount(amount);
        // Built from the current millis so each pay call in a run gets its own trade number; two
        // calls in the same millisecond would share one.
        info.setTradeno("game-" + System.currentTimeMillis());
        info.setRoleId("1");
        info.setRoleName("Hero");
        info.setServerId("1");
        info.setServerName("S1");
        XYSDK.showPayView(this, info, new PayCallbackListener() {
            @Override
            public void onPayFinished(int code) {
                record("onPayFinished(" + code + ")", "pay " + code);
            }
        });
    }

    public void userCenter() {
        XYSDK.showUserView(this);
    }

    public void userCenter(ArrayList<String> pages) {
        XYSDK.showUserView(this, pages);
    }

    /**
     * Creates, then shows; FloatWindowTest shows that neither adds a window unless a user is
     * logged in.
     */
    public void floatWindow() {
        XYSDK.createFloatWindow(this);
        XYSDK.showFloatWindow(this);
    }

    public void logout() {
        // The type comes back in the callback, giving "logout 200 SDK_LOGOUT_ACCOUNT", which
        // ExampleGameRun waits for.
        XYSDK.logoutAccount(this, XYSDK.SDK_LOGOUT_ACCOUNT);
    }
}
