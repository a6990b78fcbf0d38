package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.floatwin.FloatSteps.floatView;
import static com.lorretra.xysdk.floatwin.FloatSteps.loggedInGame;
import static com.lorretra.xysdk.testing.SdkScreens.click;
import static com.lorretra.xysdk.testing.SdkScreens.next;
import static com.lorretra.xysdk.testing.SdkScreens.startGame;
import static com.lorretra.xysdk.testing.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.download.DownloadInfo;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.DownloadEnsureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void floatWindowNeedsLogin() {
        ExampleGameActivity game = startGame(0);
        game.floatWindow();
        assertNull(floatView(game, "xy_float_small"));
    }

    @Test
    public void smallWindowOpensBigWindowWhoseEntriesOpenUserCentreAndMarketOffer() {
        ExampleGameActivity game = loggedInGame();
        game.floatWindow();
        floatView(game, "xy_float_small").performClick();
        idle();
        assertNull(floatView(game, "xy_float_small"));

        // the user centre entry: the big window goes, and closing the centre brings the small window back
        floatView(game, "xy_float_user_center").performClick();
        SdkUserCenterActivity centre = next(SdkUserCenterActivity.class);
        assertNull(floatView(game, "xy_float_user_center"));
        click(centre, "rl_bg");
        assertTrue(centre.isFinishing());
        assertNotNull(floatView(game, "xy_float_small"));
        // and so does leaving it with Back
        floatView(game, "xy_float_small").performClick();
        floatView(game, "xy_float_user_center").performClick();
        next(SdkUserCenterActivity.class).onBackPressed();
        assertNotNull(floatView(game, "xy_float_small"));

        // the market entry: the download offer replaces the big window; "download" starts the service
        floatView(game, "xy_float_small").performClick();
        floatView(game, "xy_float_market").performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DownloadEnsureDialog);
        assertNull(floatView(game, "xy_float_market"));
        offer.findViewById(ResourceUtils.getIdByName(game, "id", "xysdk_ensure")).performClick();
        idle();
        Intent start;
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.lorretra.xysdk.startdownload".equals(start.getAction()));
        DownloadInfo info = (DownloadInfo) start.getSerializableExtra("downloadInfo");
        assertEquals("应用商店", info.getAppName());
        assertNotNull(floatView(game, "xy_float_small"));

        // the game hides, shows and cancels it
        XYSDK.hideFloatWindow(game);
        assertNull(floatView(game, "xy_float_small"));
        XYSDK.showFloatWindow(game);
        assertNotNull(floatView(game, "xy_float_small"));
        XYSDK.cancelFloatWindow(game);
        assertNull(floatView(game, "xy_float_small"));
        XYSDK.showFloatWindow(game);
        assertNull(floatView(game, "xy_float_small"));
    }
}
