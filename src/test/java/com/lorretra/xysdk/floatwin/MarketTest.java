/*
 * Checks the market and booking API of XYSDK as the game sees it. call() hands a ResultCallback to
 * one request, waits until either method stores a result, and returns it. names() turns an AppBean
 * into its app names in order. The single test runs the requests in an order where later answers
 * depend on earlier ones: booking a game flips its booking status, and downloadGame adds it to the
 * user's games.
 */
package com.lorretra.xysdk.floatwin;

import static com.lorretra.xysdk.testing.SdkScreens.gameInfo;
import static com.lorretra.xysdk.testing.SdkScreens.loggedInGame;
import static com.lorretra.xysdk.testing.SdkScreens.nextDownload;
import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.ApiResponse;
import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.download.DownloadInfo;
import com.lorretra.xysdk.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /** What the SDK handed the game's callback ("failure <rc>" on failure). */
    private static Object call(Consumer<ResultCallback> request) {
        // A one-element array, so the anonymous callback can write into a local that waitUntil
        // polls.
        final Object[] result = new Object[1];
        request.accept(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure is flattened to a string, so assertEquals can match "failure -1"
                // directly while success data keeps its own type.
                result[0] = "failure " + code;
            }
        });
        // null marks "no answer yet", so a success that delivers null data would never end this
        // wait.
        waitUntil("answer", () -> result[0] != null);
        return result[0];
    }

    private static List<String> names(Object apps) {
        List<String> names = new ArrayList<>();
        for (AppBean.AppInfo app : ((AppBean) apps).getData()) {
            names.add(app.getName());
        }
        return names;
    }

    @Test
    public void marketAndBookingCallsHandTheGameTheStandInsAnswers() {
        ExampleGameActivity game = loggedInGame("player01", "13800138001", false);
        GameParamInfo info = gameInfo("xy-test-secret");

        assertEquals("[星海远征, 山海奇缘]", names(call(cb -> XYSDK.getAutoDownloadList(game, info, "auto", cb))).toString());
        assertEquals("failure -1", call(cb -> XYSDK.getAutoDownloadList(game, info, "no-such-app", cb)));
        assertEquals("[剑舞长歌]", names(call(cb -> XYSDK.getBookingList(game, info, 10, 1, "s1", cb))).toString());
        assertEquals("[]", names(call(cb -> XYSDK.getBookingList(game, info, 10, 2, "s1", cb, true))).toString());
        assertTrue(((String) call(cb -> XYSDK.getGameBookStatus(game, info, "2003", "2003", "com.lorretra.game.jianwu", cb)))
                .contains("\"booked\":false"));
        // rc 0 for the booking; the status for the same id is read before and after, to show this
        // call changed it.
        assertEquals(0, ((ApiResponse) call(cb -> XYSDK.bookGame("2003", cb))).getRc());
        assertTrue(((String) call(cb -> XYSDK.getGameBookStatus(game, info, "2003", "2003", "com.lorretra.game.jianwu", cb)))
                .contains("\"booked\":true"));
        assertEquals("[剑舞长歌]", names(call(cb -> XYSDK.getUserBooked(game, "player01", cb))).toString());
        // Empty until downloadGame below adds the game to this user's list.
        assertEquals("[]", names(call(cb -> XYSDK.getUserGames(game, "player01", cb))).toString());

        XYSDK.downloadGame("2001");
        assertEquals("星海远征", ((DownloadInfo) nextDownload().getSerializableExtra("downloadInfo")).getAppName());
        assertEquals("[星海远征]", names(call(cb -> XYSDK.getUserGames(game, "player01", cb))).toString());

        XYSDK.recordInstalledApp("星海远征", "com.lorretra.game.star");
        // recordInstalledApp returns before the backend has the record, so the test waits for it
        // rather than checking at once.
        waitUntil("install recorded", () -> backend().installedApps().size() == 1);
        assertEquals("com.lorretra.game.star", backend().installedApps().get(0).get("packagename").getAsString());
        assertEquals("player01", backend().installedApps().get(0).get("username").getAsString());
    }
}
