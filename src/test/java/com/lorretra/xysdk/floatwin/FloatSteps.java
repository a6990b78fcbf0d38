package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.testing.SdkScreens.next;
import static com.lorretra.xysdk.testing.SdkScreens.startGame;
import static com.lorretra.xysdk.testing.SdkScreens.submitLogin;
import static com.lorretra.xysdk.testing.SdkScreens.tick;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;

import android.app.Activity;
import android.view.View;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.LoginDialog;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Shared steps of the float/popup/download/market tests. */
final class FloatSteps {

    private FloatSteps() {
    }

    /** The example game, initialised, with player01 logged in through the login screen. */
    static ExampleGameActivity loggedInGame() {
        ExampleGameActivity game = startGame(0);
        backend().addAccount("player01", "secret01", "13800138001");
        game.login();
        submitLogin(next(LoginDialog.class), "player01", "secret01");
        tick(1600);
        waitUntil("login 200", () -> game.events.contains("login 200"));
        return game;
    }

    /** The view with that id among the windows added to the game's WindowManager (the float windows), or null. */
    static View floatView(Activity game, String id) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View root : wm.getViews()) {
            View v = root.findViewById(ResourceUtils.getIdByName(game, "id", id));
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
