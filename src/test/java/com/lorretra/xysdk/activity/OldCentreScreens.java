package com.lorretra.xysdk.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.UserCenterFragment;
import com.lorretra.xysdk.testing.SdkScreens;
import com.lorretra.xysdk.testing.SdkTestSupport;
import com.lorretra.xysdk.tools.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The older user centre as a player reaches it: logged in, float window, big window, "user centre". */
public final class OldCentreScreens {
    public static final String USER = "olduser";
    public static final String PASSWORD = "pass123";
    public static final String PHONE = "13800000001";

    private OldCentreScreens() {
    }

    /** Resets the SDK and the stand-in, starts the example game and logs USER (real-name checked) in on the login screen. */
    public static ExampleGameActivity loggedIn(int growth) {
        SdkTestSupport.resetSdk();
        SdkTestSupport.backend().addAccount(USER, PASSWORD, PHONE).growth = growth;
        SdkTestSupport.backend().setIdInfo(USER, "张三", "11010519491231002X", 1);
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.init();
        SdkTestSupport.waitUntil("init", () -> game.events.toString().contains("init 200"));
        SdkScreens.login(game, USER, PASSWORD);
        return game;
    }

    /** Opens the float window, taps it, taps the big window's user-centre entry: the Intent it sends starts the centre. */
    public static SdkUserCenterActivity open(ExampleGameActivity game) {
        game.floatWindow();
        SdkTestSupport.idle();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        List<View> views = windows.getViews();
        views.get(views.size() - 1).performClick();
        views = windows.getViews();
        View big = views.get(views.size() - 1);
        big.findViewById(ResourceUtils.getWidgetId(game, "xy_float_user_center")).performClick();
        SdkUserCenterActivity centre = SdkScreens.next(SdkUserCenterActivity.class);
        SdkTestSupport.idle();
        return centre;
    }

    /** Taps a menu row of the centre and returns the page it shows on the right. */
    public static View row(SdkUserCenterActivity centre, String name) {
        SdkScreens.click(centre, name);
        return page(centre);
    }

    /** The view of the right-side page shown now. */
    public static View page(SdkUserCenterActivity centre) {
        SdkTestSupport.idle();
        List<Fragment> fragments = centre.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.isVisible() && !(f instanceof UserCenterFragment)) {
                return f.getView();
            }
        }
        fail("no page shown");
        return null;
    }

    public static View v(View root, String name) {
        View view = root.findViewById(ResourceUtils.getWidgetId(root.getContext(), name));
        assertNotNull(name, view);
        return view;
    }

    public static String text(View root, String name) {
        return ((TextView) v(root, name)).getText().toString();
    }

    public static void type(View root, String name, String text) {
        ((TextView) v(root, name)).setText(text);
    }

    public static void click(View root, String name) {
        v(root, name).performClick();
        SdkTestSupport.idle();
    }

    /** Text of the latest tip (TipsHelper's dialog). */
    public static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View text = dialog == null ? null : dialog.findViewById(ResourceUtils.getWidgetId(dialog.getContext(), "tv_text"));
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    public static String str(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getString(ResourceUtils.getStringID(app, name));
    }
}
