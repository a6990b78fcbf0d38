package com.lorretra.xysdk.config;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.InitCallbackListener;
import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.testing.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** initSDK against the stand-in: accepted for the game's appid and appsecret, refused otherwise, 201 offline. */
@RunWith(RobolectricTestRunner.class)
public class BackendInitTest {
    private ExampleGameActivity game;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.backend();
    }

    @Test
    public void initIsSignedAndCheckedByTheServer() {
        game.init();
        SdkTestSupport.waitUntil("init callback", () -> !game.events.isEmpty());
        assertEquals("init 200 SDK初始化成功", game.events.get(0));
        assertTrue(SdkTestSupport.backend().requestedPaths().contains("/sdk/init.php"));
        assertEquals("示例游戏", SdkConfig.gameName);

        init("another-secret");
        assertEquals("201 SDK初始化失败，请检查appid和appsecret是否正确", results.get(0));

        System.setProperty("xysdk.server", "http://127.0.0.1:1/");
        init("xy-test-secret");
        assertEquals("201 SDK初始化失败，请检查网络", results.get(1));
    }

    private void init(String secret) {
        GameParamInfo info = new GameParamInfo();
        info.setAppid("1001");
        info.setAppsecret(secret);
        int before = results.size();
        XYSDK.initSDK(game, info, new InitCallbackListener() {
            @Override
            public void onSDKInitFinished(int code, String message) {
                results.add(code + " " + message);
            }
        }, new LoginCallbackListener() {
            @Override
            public void onLoginFinished(int code) {
            }

            @Override
            public void onLogoutFinished(int code, String type) {
            }
        });
        SdkTestSupport.waitUntil("init callback", () -> results.size() > before);
    }
}
