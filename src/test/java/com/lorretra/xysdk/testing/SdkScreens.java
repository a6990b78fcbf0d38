/*
 * Drives the SDK's screens from tests the way a player would, finding every view by its resource
 * name through ResourceUtils. startGame resets the SDK and backend, drains the Activities and
 * dialogs left by earlier tests, and runs the example game's init; gameWithAccount and
 * loggedInGame build on it. Started Activities and services are picked from Robolectric's queues
 * by nextOf, which drops the entries that don't match. Most taps run the main looper afterwards,
 * so the SDK's posted work is done when they return. settle is meant for the end of each test, so
 * the login popups' late requests don't reach the next test.
 */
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.activity.SdkUserCenterActivity;
import com.lorretra.xysdk.config.SdkConfig;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.format.FormatUtils;
import com.lorretra.xysdk.tools.PopupManage;
import com.lorretra.xysdk.tools.ResourceUtils;
import com.lorretra.xysdk.ui.view.CommonEnsureDialog;
import com.lorretra.xysdk.view.LoginDialog;
import com.lorretra.xysdk.view.QuickPlayActivity;
import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drives the SDK's screens as a player does: views found by their resource names. */
public final class SdkScreens {

    /**
     * Links each Activity built by start() to its controller, so destroy() can step it through the
     * lifecycle; weak keys let Activities that are never destroyed be collected.
     */
    private static final java.util.Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    private SdkScreens() {
    }

    /** A fresh SDK and stand-in (real-name check off unless idverify is given), the example game, init done. */
    public static ExampleGameActivity startGame(int idverify) {
        // Waits out the previous test's popup requests first, so their answers don't arrive after
        // the reset.
        settle();
        SdkTestSupport.resetSdk();
        // what the last test's late answers started or showed is not this test's
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
        ShadowDialog.reset();
        // idverify 0 turns the backend's real-name check off and 1 turns it on; gameWithAccount
        // passes 1 for verified accounts.
        SdkTestSupport.backend().setSwitch("idverify", idverify);
        final ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        game.init();
        // Blocks until the game records a successful init, so callers can log in at once.
        SdkTestSupport.waitUntil("init 200", () -> game.events.contains("init 200 SDK初始化成功"));
        return game;
    }

    /**
     * The example game (startGame) and a new stand-in account, password "secret01". verified: the account has
     * real-name data; otherwise the game's real-name check is off.
     */
    public static ExampleGameActivity gameWithAccount(String user, String phone, boolean verified) {
        ExampleGameActivity game = startGame(verified ? 1 : 0);
        SdkTestSupport.backend().addAccount(user, "secret01", phone);
        if (verified) {
            // Gives the account stored real-name data, matching the real-name check that
            // startGame(1) turned on.
            SdkTestSupport.backend().setIdInfo(user, "张三", "11010519491231002X", 1);
        }
        return game;
    }

    /** gameWithAccount, the account logged in on the login screen. */
    public static ExampleGameActivity loggedInGame(String user, String phone, boolean verified) {
        ExampleGameActivity game = gameWithAccount(user, phone, verified);
        login(game, user, "secret01");
        return game;
    }

    /** The game's appid with the given appsecret, as a game hands them to initSDK. */
    public static GameParamInfo gameInfo(String secret) {
        GameParamInfo info = new GameParamInfo();
        info.setAppid("1001");
        info.setAppsecret(secret);
        return info;
    }

    /**
     * Waits until the post-login popup requests have all answered, so that none lands in the next test. Answers the
     * runner dropped with the last test's main looper never come: it stops once the stand-in has been idle for 1 s.
     */
    public static void settle() {
        // The time the backend was last seen with requests in flight; every poll that sees one
        // moves it forward.
        final long[] idleSince = {System.currentTimeMillis()};
        SdkTestSupport.waitUntil("popup requests", () -> {
            if (SdkTestSupport.backend().activeRequests() > 0) {
                idleSince[0] = System.currentTimeMillis();
            }
            // Done when no popup data was ever requested, when the backend has been quiet for over
            // 1000 ms, or when all four popup steps are done. E.g. with a request answered 1.2 s
            // ago and no new ones, the second case ends the wait.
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
            // False while no manager exists, so settle's first case ends the wait before any
            // login.
            return instance.get(null) != null && f.getBoolean(instance.get(null));
        } catch (ReflectiveOperationException e) {
            // A missing field counts as set, so settle never waits on a flag it cannot read.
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
        // Tips starting with "正在" are loading tips and are skipped; the first other tip is the
        // answer.
        SdkTestSupport.waitUntil("tip", () -> !tip().isEmpty() && !tip().startsWith("正在"));
        return tip();
    }

    /**
     * The player sends the QQ page's form with the QQ number qq (none on other pages), then taps the sign-in page's
     * "authorize" link in the SDK's web page; returns what it handed back.
     */
    public static Activity authorize(Activity web, String qq) throws Exception {
        WebView webView = (WebView) view(web, "web_view");
        // The QQ number is added to the page's last URL as a query parameter only when one is
        // given.
        String url = shadowOf(webView).getLastLoadedUrl() + (qq == null ? "" : "&qq=" + qq);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter makes the Scanner return the whole page as a single token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher m = Pattern.compile("id=\"authorize\" href=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no authorize link in " + page);
        }
        // The link is unescaped from its HTML form and handed straight to the WebView's client, as
        // if the page had navigated to it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, m.group(1).replace("&amp;", "&"));
        return web;
    }

    /** The next Activity started (by anyone) of the given class, created and resumed. */
    public static <T extends Activity> T next(Class<T> cls) {
        return start(cls, nextIntent(cls));
    }

    /** The Intent of the next Activity started (by anyone) of the given class. */
    public static Intent nextIntent(Class<? extends Activity> cls) {
        // Takes from the application's queue, so it finds Activities started by any context.
        return nextOf("start of " + cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                intent -> intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName()));
    }

    /** The Intent caller started for a result for cls (what it started for others is skipped). */
    public static Intent startedForResult(Activity caller, Class<? extends Activity> cls) {
        return nextOf(cls.getSimpleName() + " started", () -> {
            // Only reads the caller's queue of starts for a result; plain starts are not seen
            // here.
            ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        }, intent -> cls.getName().equals(intent.getComponent().getClassName()));
    }

    /** The Intent of the next download the SDK hands to its DownloadService. */
    public static Intent nextDownload() {
        // Only an Intent with the start-download action counts; other service starts are dropped.
        return nextOf("download started", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(),
                intent -> DownloadService.ACTION_START_DOWNLOAD.equals(intent.getAction()));
    }

    /** Takes Intents from queue, waiting for more, until one that matches; the others are dropped. */
    private static Intent nextOf(String what, Supplier<Intent> queue, Predicate<Intent> matches) {
        final Intent[] found = new Intent[1];
        SdkTestSupport.waitUntil(what, () -> {
            Intent intent;
            // Drains the queue on each poll until a match is met; non-matching Intents are gone
            // afterwards. When the queue runs empty, waitUntil polls again later.
            while (found[0] == null && (intent = queue.get()) != null) {
                found[0] = matches.test(intent) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Creates and resumes an Activity for the intent (kept so that destroy() can end it as the system would). */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() creates, starts and resumes the Activity.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Ends a finishing Activity the way the system does (onPause ... onDestroy). */
    public static void destroy(Activity activity) {
        // Precondition: the Activity came from start(); any other gives null here. The looper is
        // then run so work posted during onDestroy is done.
        CONTROLLERS.remove(activity).pause().stop().destroy();
        SdkTestSupport.idle();
    }

    /**
     * Opens the login screen from the game and logs in with the form; without a bound phone the player leaves the
     * quick-play notice with "enter game". Waits for the game's "login 200".
     */
    public static void login(ExampleGameActivity game, String user, String password) {
        // Counts earlier "login 200" events, so a login from before doesn't end the wait below.
        int before = Collections.frequency(game.events, "login 200");
        game.login();
        submitLogin(next(LoginDialog.class), user, password);
        // Lets the 1.5 s answer tip run out before the next screen is looked for.
        tick(1600);
        // Without a bound phone the SDK shows the quick-play notice, which must be left with
        // "enter game" before login completes.
        if (TextUtils.isEmpty(SdkConfig.phoneNumber)) {
            click(next(QuickPlayActivity.class), "xysdk_enter_game_btn");
        }
        SdkTestSupport.waitUntil("login 200", () -> Collections.frequency(game.events, "login 200") > before);
    }

    /** XYSDK.showUserView from the game (with the deep-link pages, if any): the centre it starts. */
    public static SdkCenterActivity open(ExampleGameActivity game, String... pages) {
        if (pages.length == 0) {
            game.userCenter();
        } else {
            // The varargs pages are handed over as a modifiable ArrayList.
            game.userCenter(new ArrayList<>(Arrays.asList(pages)));
        }
        SdkCenterActivity centre = next(SdkCenterActivity.class);
        SdkTestSupport.idle();
        return centre;
    }

    /** The older user centre as a player reaches it: float window, big window, its "user centre" entry. */
    public static SdkUserCenterActivity openOldCentre(ExampleGameActivity game) {
        game.floatWindow();
        SdkTestSupport.idle();
        // Opens the big window from the small float, then taps its user-centre entry.
        floatView(game, "xy_float_small").performClick();
        floatView(game, "xy_float_user_center").performClick();
        SdkUserCenterActivity centre = next(SdkUserCenterActivity.class);
        SdkTestSupport.idle();
        return centre;
    }

    /** The view with that id among the windows added to the game's WindowManager (the float windows), or null. */
    public static View floatView(Activity game, String id) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View root : wm.getViews()) {
            // Float windows are added to the WindowManager rather than to the Activity's window,
            // so every added root is searched.
            View v = root.findViewById(id(id));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps the row called name (a menu entry) and returns the view of the page of class page it shows. */
    public static View row(FragmentActivity activity, String name, Class<? extends Fragment> page) {
        click(activity, name);
        return page(activity, page).getView();
    }

    /** The shown page of class page in activity (also inside another page). */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> page) {
        T found = find(activity.getSupportFragmentManager().getFragments(), page);
        if (found == null) {
            throw new AssertionError("page not shown: " + page.getSimpleName());
        }
        return found;
    }

    public static boolean shown(FragmentActivity activity, Class<? extends Fragment> page) {
        return find(activity.getSupportFragmentManager().getFragments(), page) != null;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> page) {
        for (Fragment f : fragments) {
            // Matches the exact class only, not subclasses; a page not added or hidden is not
            // counted as shown.
            if (page == f.getClass() && f.isAdded() && !f.isHidden()) {
                return page.cast(f);
            }
            // Searches the child pages of added pages depth-first, so nested pages are found too.
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), page) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The view called name in the shown page of class page (pages of one activity share view names). */
    public static View pv(FragmentActivity activity, Class<? extends Fragment> page, String name) {
        return view(page(activity, page).getView(), name);
    }

    public static View view(Activity activity, String name) {
        return view(activity.getWindow().getDecorView(), name);
    }

    public static View view(View root, String name) {
        View view = root.findViewById(id(name));
        // A missing view fails the test with its name as the message.
        assertNotNull(name, view);
        return view;
    }

    public static void type(Activity activity, String name, String text) {
        type(activity.getWindow().getDecorView(), name, text);
    }

    public static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    public static void click(Activity activity, String name) {
        click(activity.getWindow().getDecorView(), name);
    }

    public static void click(View root, String name) {
        tap(view(root, name));
    }

    public static void tap(View view) {
        view.performClick();
        // Runs the main looper after the click, so the work the click posted is done on return.
        SdkTestSupport.idle();
    }

    /** Taps row position of a list or grid, as a player does. */
    public static void tapItem(View list, int position) {
        AdapterView<?> view = (AdapterView<?>) list;
        // The position is used as the row id as well, as tapItem's rows have no other id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        SdkTestSupport.idle();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Text of the view called name, "" while there is none. */
    public static String text(View root, String name) {
        View view = root.findViewById(id(name));
        // A missing view gives "" instead of failing, unlike view().
        return view == null ? "" : text(view);
    }

    public static String text(Activity activity, String name) {
        return text(activity.getWindow().getDecorView(), name);
    }

    public static int id(String name) {
        return ResourceUtils.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    public static String string(String name) {
        return FormatUtils.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Lets the main looper's clock run on, e.g. past a 1.5 s tip. */
    public static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Text of the latest dialog shown if it is a tip (TipsDialog or HintDialog), else "". */
    public static String tip() {
        Dialog dialog = dialog();
        View text = dialog == null ? null : dialog.findViewById(id("tv_text"));
        // Tip dialogs use one of two text ids; the second is tried when the first is missing.
        if (text == null && dialog != null) {
            text = dialog.findViewById(id("xysdk_tipTextView"));
        }
        return text == null ? "" : text(text);
    }

    /** Waits until the latest tip reads the string resource name. */
    public static void waitTip(String name) {
        final String expected = string(name);
        SdkTestSupport.waitUntil("tip " + name, () -> expected.equals(tip()));
    }

    /** The latest dialog shown (the SDK's dialogs are plain Dialogs). */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view called name in the latest showing dialog that has one. */
    public static View dv(String name) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back and takes the first one still showing that has
        // the view.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id(name));
            if (v != null && dialogs.get(i).isShowing()) {
                return v;
            }
        }
        throw new AssertionError("no dialog shows " + name);
    }

    public static void dtype(String name, String text) {
        ((TextView) dv(name)).setText(text);
    }

    public static void dtap(String name) {
        tap(dv(name));
    }

    /** Taps "ensure" on the latest dialog (a CommonEnsureDialog). */
    public static void ensure() {
        tap(((CommonEnsureDialog) dialog()).getEnsureBtn());
    }

    /** Waits for caller to start the Ping++ stand-in for a result, runs it with that result and hands its answer back. */
    public static void payWithPingpp(Activity caller, String result) {
        Intent intent = startedForResult(caller, PaymentActivity.class);
        // The result is set before the Activity is built, so it is in place when the Activity is
        // created with the caller's Intent.
        PaymentActivity.setNextResult(result);
        Activity pay = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Hands the payment Activity's result code and data back to the caller as its
        // onActivityResult, with the Intent the caller started it with.
        shadowOf(caller).receiveResult(intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        SdkTestSupport.idle();
    }

    /** Saves the Activity's window as target/example/name.png. */
    public static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Width and height are at least 1, since a window not yet laid out has size 0 and a bitmap
        // cannot be made that small.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A light grey ground keeps areas the window leaves transparent visible in the image.
        canvas.drawColor(Color.LTGRAY);
        root.draw(canvas);
        File dir = new File("target/example");
        // Creates target/example when it is missing; an existing folder is kept.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
