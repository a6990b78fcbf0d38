/*
 * Tests the float window's states through floatView, which gives the named float view while it is
 * showing and null otherwise. Tapping the small window opens the big one. Its entries open the
 * user centre or the market download offer, and each path must bring the small window back. The
 * last part drives the game-facing hide, show and cancel calls; after cancel, show adds nothing.
 */
package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.testing.SdkScreens.*;
import static com.lorretra.xysdk.testing.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.download.DownloadInfo;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.DownloadEnsureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void floatWindowNeedsLogin() {
        ExampleGameActivity game = startGame(0);
        game.floatWindow();
        // startGame(0) gives no logged-in user, so createFloatWindow and showFloatWindow add no
        // window.
        assertNull(floatView(game, "xy_float_small"));
    }

    @Test
    public void smallWindowOpensBigWindowWhoseEntriesOpenUserCentreAndMarketOffer() {
        ExampleGameActivity game = loggedInGame("player01", "13800138001", false);
        game.floatWindow();
        floatView(game, "xy_float_small").performClick();
        idle();
        // While the big window is open the small one is removed, not just covered.
        assertNull(floatView(game, "xy_float_small"));

        // the user centre entry: the big window goes, and closing the centre brings the small window back
        floatView(game, "xy_float_user_center").performClick();
        SdkUserCenterActivity centre = next(SdkUserCenterActivity.class);
        assertNull(floatView(game, "xy_float_user_center"));
        click(centre, "rl_bg");
        // Tapping the background finishes the centre, and the small window is back at once,
        // without waiting for the activity to be destroyed.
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
        // The download request appears as the next service intent; its DownloadInfo names the
        // market app.
        DownloadInfo info = (DownloadInfo) nextDownload().getSerializableExtra("downloadInfo");
        assertEquals("应用商店", info.getAppName());
        // Confirming the download closes the offer and brings the small window back as well.
        assertNotNull(floatView(game, "xy_float_small"));

        // the game hides, shows and cancels it
        XYSDK.hideFloatWindow(game);
        assertNull(floatView(game, "xy_float_small"));
        XYSDK.showFloatWindow(game);
        assertNotNull(floatView(game, "xy_float_small"));
        XYSDK.cancelFloatWindow(game);
        assertNull(floatView(game, "xy_float_small"));
        // After cancel, show has nothing to show: the window has to be created again.
        XYSDK.showFloatWindow(game);
        assertNull(floatView(game, "xy_float_small"));
    }
}
