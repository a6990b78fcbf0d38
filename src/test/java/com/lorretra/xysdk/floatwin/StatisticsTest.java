/*
 * Checks the statistics events the SDK posts to the backend stub, and the QR download page that
 * init can show. events() flattens each posted JsonObject into "op module type" and asserts along
 * the way that each carries app id 1001. The first test waits for the login event, then checks the
 * init, detail and click events around it. The second follows the QR page from loading its code to
 * its close button and the events that sends, then opens it again for an app the backend doesn't
 * know.
 */
package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.testing.SdkScreens.loggedInGame;
import static com.lorretra.xysdk.testing.SdkScreens.click;
import static com.lorretra.xysdk.testing.SdkScreens.next;
import static com.lorretra.xysdk.testing.SdkScreens.startGame;
import static com.lorretra.xysdk.testing.SdkScreens.view;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.testing.SdkScreens;
import com.lorretra.xysdk.view.QRDownActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** The events the stand-in received, as "op module type|resourceType". */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (JsonObject e : backend().statistics()) {
            // A present type field wins over resourceType; an event with neither makes getAsString
            // fail on the null element.
            String type = e.has("type") ? e.get("type").getAsString() : e.get("resourceType").getAsString();
            events.add(e.get("op").getAsString() + " " + e.get("module").getAsString() + " " + type);
            assertEquals("1001", e.get("appId").getAsString());
        }
        return events;
    }

    @Test
    public void initLoginClickAndDetailEventsReachTheStandIn() {
        loggedInGame("player01", "13800138001", false);
        // The other events are checked only after this one has arrived, from one snapshot of the
        // list.
        waitUntil("login event", () -> events().contains("login login_user 42"));
        List<String> events = events();
        assertTrue(events.toString(), events.contains("login init_sdk 0"));
        assertTrue(events.toString(), events.contains("login init_complete 1"));
        assertTrue(events.toString(), events.contains("detail game login"));
        assertTrue(events.toString(), events.contains("click login 7"));
        JsonObject last = backend().statistics().get(backend().statistics().size() - 1);
        // The most recent event is tagged with the logged-in user name.
        assertEquals("player01", last.get("userName").getAsString());
    }

    @Test
    public void initShowsTheQrDownloadPageWhenTheBackendAsks() {
        // In this setup the backend asks for the QR page on init, so the next started activity is
        // QRDownActivity.
        startGame(0);
        QRDownActivity qr = next(QRDownActivity.class);
        // The QR image arrives asynchronously; a BitmapDrawable in the view shows it has been set.
        waitUntil("QR code", () -> ((ImageView) view(qr, "xysdk_qrcode")).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, view(qr, "xysdk_qr_icon_layout").getVisibility());
        assertEquals(View.GONE, view(qr, "xysdk_loading_animation").getVisibility());
        click(qr, "xysdk_user_register_out");
        assertTrue(qr.isFinishing());
        waitUntil("close event", () -> events().contains("click init-download 98"));
        // The close tap sends both a click event and a detail event.
        assertTrue(events().contains("detail init download"));

        SdkConfig.gameParamInfo.setAppid("1002"); // an app the backend doesn't know: the error picture, no icon
        // A new page built from an intent, so it requests its code again using the changed app id.
        QRDownActivity unknown = SdkScreens.start(QRDownActivity.class, new Intent(qr, QRDownActivity.class));
        waitUntil("error picture", () -> view(unknown, "xysdk_qr_icon_layout").getVisibility() == View.GONE);
    }
}
