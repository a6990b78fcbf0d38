package com.lorretra.xysdk.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.webkit.WebView;

import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.view.LoginDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Duration;

/** Drives the SDK's screens as a player does: views found by their resource names. */
public final class SdkScreens {

    private static final java.util.Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    private SdkScreens() {
    }

    /** A fresh SDK and stand-in (real-name check off unless idverify is given), the example game, init done. */
    public static ExampleGameActivity startGame(int idverify) {
        settle();
        SdkTestSupport.resetSdk();
        SdkTestSupport.backend().setSwitch("idverify", idverify);
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.init();
        SdkTestSupport.waitUntil("init 200", () -> game.events.contains("init 200 SDK初始化成功"));
        return game;
    }

    /**
     * Waits until the post-login popup requests have all answered, so that none lands in the next test. Answers the
     * runner dropped with the last test's main looper never come: it stops once the stand-in has been idle for 1 s.
     */
    public static void settle() {
        final long[] idleSince = {System.currentTimeMillis()};
        SdkTestSupport.waitUntil("popup requests", () -> {
            if (SdkTestSupport.backend().activeRequests() > 0) {
                idleSince[0] = System.currentTimeMillis();
            }
            return !flag("dataRequested") || System.currentTimeMillis() - idleSince[0] > 1000
                    || flag("levelUpDone") && flag("rechargeDone") && flag("shotDone") && flag("couponsDone");
        });
    }

    /**
     * A flag of the popup manager, false while there is none. Read without getInstance(): a manager made here before
     * resetSdk's first snapshot would be put back by every reset with its once-only "dataRequested" still set.
     */
    private static boolean flag(String name) {
        try {
            java.lang.reflect.Field instance = PopupManage.class.getDeclaredField("instance");
            java.lang.reflect.Field f = PopupManage.class.getDeclaredField(name);
            instance.setAccessible(true);
            f.setAccessible(true);
            return instance.get(null) != null && f.getBoolean(instance.get(null));
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    /** Types name and password into the open login form, agrees and taps "login"; waits for the answer's tip. */
    public static void submitLogin(LoginDialog login, String user, String password) {
        enterLogin(login, user, password);
        waitForTip();
    }

    /** Types name and password into the open login form, agrees and taps "login". */
    public static void enterLogin(LoginDialog login, String user, String password) {
        type(login, "et_user_name", user);
        type(login, "et_password", password);
        ((android.widget.CheckBox) view(login, "chk_agree")).setChecked(true);
        click(login, "btn_login");
    }

    /** Waits until the backend's answer shows a tip other than the loading one. */
    public static String waitForTip() {
        SdkTestSupport.waitUntil("tip", () -> !tip().isEmpty() && !tip().startsWith("正在"));
        return tip();
    }

    /** The player taps the sign-in page's "authorize" link in the SDK's web page; returns what it handed back. */
    public static Activity authorize(Activity web) throws Exception {
        WebView webView = (WebView) view(web, "web_view");
        String url = shadowOf(webView).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher m = Pattern.compile("id=\"authorize\" href=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no authorize link in " + page);
        }
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, m.group(1).replace("&amp;", "&"));
        return web;
    }

    /** The next Activity started (by anyone) of the given class, created and resumed. */
    public static <T extends Activity> T next(Class<T> cls) {
        return start(cls, nextIntent(cls));
    }

    /** The Intent of the next Activity started (by anyone) of the given class. */
    public static Intent nextIntent(Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        SdkTestSupport.waitUntil("start of " + cls.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Creates and resumes an Activity for the intent (kept so that destroy() can end it as the system would). */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Ends a finishing Activity the way the system does (onPause ... onDestroy). */
    public static void destroy(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
        SdkTestSupport.idle();
    }

    /** Opens the login screen from the game and logs in with the form; waits for the game's "login 200". */
    public static void login(ExampleGameActivity game, String user, String password) {
        int before = java.util.Collections.frequency(game.events, "login 200");
        game.login();
        submitLogin(next(LoginDialog.class), user, password);
        tick(1600);
        SdkTestSupport.waitUntil("login 200", () -> java.util.Collections.frequency(game.events, "login 200") > before);
    }

    public static View view(Activity activity, String name) {
        View view = activity.findViewById(ResourceUtils.getIdByName(activity, "id", name));
        assertNotNull(name, view);
        return view;
    }

    public static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    public static void click(Activity activity, String name) {
        view(activity, name).performClick();
        SdkTestSupport.idle();
    }

    /** Lets the main looper's clock run on, e.g. past a 1.5 s tip. */
    public static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Text of the latest hint dialog (tips and errors). */
    public static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return "";
        }
        View text = dialog.findViewById(ResourceUtils.getIdByName(dialog.getContext(), "id", "xysdk_tipTextView"));
        return text == null ? "" : ((TextView) text).getText().toString();
    }

    /** Saves the Activity's window as target/example/name.png. */
    public static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.LTGRAY);
        root.draw(canvas);
        File dir = new File("target/example");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
