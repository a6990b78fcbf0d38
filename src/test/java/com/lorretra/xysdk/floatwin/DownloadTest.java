/*
 * Tests the download path: the market offer dialog starting DownloadService, FileDownloader's
 * retries on a missing file, and exitSDK tearing down the bound service. Robolectric records
 * service starts but does not run them, so the first test builds the service from the intent that
 * nextDownload returns. The third test wires a bind result in by hand before init. Assertions
 * check the written file and the paths the backend stub saw.
 */
package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.testing.SdkScreens.id;
import static com.lorretra.xysdk.testing.SdkScreens.nextDownload;
import static com.lorretra.xysdk.testing.SdkScreens.startGame;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.idle;
import static com.lorretra.xysdk.testing.SdkTestSupport.resetSdk;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.FileDownloader;
import com.lorretra.xysdk.view.DownloadEnsureDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void marketOfferDownloadsTheMarketAppThroughTheServiceWithProgress() {
        ExampleGameActivity game = startGame(0);
        // Built directly on the game rather than through the float window, so this test covers
        // only the offer and the service.
        DownloadEnsureDialog offer = new DownloadEnsureDialog(game);
        offer.show();
        offer.findViewById(id("xysdk_ensure")).performClick();
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(DownloadService.class, nextDownload()).create().startCommand(0, 1);
        waitUntil("download finished", () -> "应用商店下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // A length of 1200000 bytes, the size served for app_market.apk, shows the whole body
        // reached the file.
        assertEquals(1200000, new File(Environment.getExternalStorageDirectory(), "Download/app_market.apk").length());
        assertTrue(backend().requestedPaths().contains("/new_market/apk/app_market.apk"));
    }

    @Test
    public void downloadIsRetriedThenReportedFailed() {
        startGame(0);
        final List<Integer> states = new ArrayList<>();
        // run() executes on the test thread, so every attempt has finished before the assertions.
        new FileDownloader(backend().baseUrl() + "new_market/missing.bin", "missing.bin",
                (state, speed, total, contentLen) -> states.add(state)).run();
        // Only one state is reported, 2, after all attempts; no other state reaches the listener.
        assertEquals(Collections.singletonList(2), states);
        // Seven requests for the same path: the first try plus the retries, each answered missing
        // before FileDownloader reports failure.
        assertEquals(7, Collections.frequency(backend().requestedPaths(), "/new_market/missing.bin"));
    }

    @Test
    public void exitSdkUnbindsAndStopsTheService() {
        resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // The shadow binds only to services registered this way; passing the service's own binder
        // means the SDK's bind during init receives a real DownloadService binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(new Intent()));
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.init();
        waitUntil("init 200", () -> game.events.contains("init 200 SDK初始化成功"));
        // Lets the posted connection callback run, which is what sets the binder checked next.
        idle();
        assertNotNull(SdkConfig.downloadServiceBinder);

        XYSDK.exitSDK(game);
        // Checks both halves of exitSDK: the connection kept in SdkConfig is the one unbound, and
        // a stop was issued for DownloadService.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(SdkConfig.downloadServiceConnection));
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
