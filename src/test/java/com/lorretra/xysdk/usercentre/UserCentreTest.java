/*
 * Tests for the tabbed user centre opened from the game: the tab titles and account summary, the
 * messages and downloads tabs, deep links that pick a tab or open a named privilege page, back
 * navigation, and logging out from the exit row. The second test also turns the backend's recharge
 * switch off, then initialises and logs the game in again, to show that the recharge tab and its
 * link disappear. game.events, the game's log of callback results, is how each test knows a step
 * has finished.
 */
package com.lorretra.xysdk.usercentre;

import static com.lorretra.xysdk.testing.SdkTestSupport.backend;
import static com.lorretra.xysdk.testing.SdkTestSupport.waitUntil;
import static com.lorretra.xysdk.testing.SdkScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lorretra.xysdk.activity.SdkCenterActivity;
import com.lorretra.xysdk.download.DownloadService;
import com.lorretra.xysdk.example.ExampleGameActivity;
import com.lorretra.xysdk.fragment.DownloadFragment;
import com.lorretra.xysdk.fragment.MemberFragment;
import com.lorretra.xysdk.fragment.MessageFragment;
import com.lorretra.xysdk.fragment.PrivilegeFragment;
import com.lorretra.xysdk.fragment.UserCenterFragment2;
import com.lorretra.xysdk.fragment.UserFragment;
import com.lorretra.xysdk.view.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** XYSDK.showUserView (both forms): the tabbed user centre, its deep links, the account summary, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @Test
    public void showUserViewOpensTheTabsWithTheAccountSummary() {
        ExampleGameActivity game = loggedInGame("uc_tabs", "13800138001", true);
        // The backend's usergames reply lists the catalogue games whose ids are in this list, and
        // the downloads tab is expected to show exactly that one game.
        backend().account("uc_tabs").games.add("2001");
        SdkCenterActivity centre = open(game);

        ViewPager pager = (ViewPager) pv(centre, UserCenterFragment2.class, "view_pager");
        assertEquals("我的 福利 充值 消息 下载", titles(pager));
        assertEquals("uc_tabs", text(pv(centre, UserFragment.class, "tv_user_name")));
        assertEquals("138****8001", text(pv(centre, UserFragment.class, "tv_phone_number")));
        assertEquals("已认证", text(pv(centre, UserFragment.class, "tv_auth")));
        // The coupon count arrives after the rest of the summary, so any number followed by 张
        // passes.
        waitUntil("coupon count", () -> text(pv(centre, UserFragment.class, "tv_coupons_count")).matches("\\d+张"));

        // the messages and download tabs load what the stand-in has for this user
        pager.setCurrentItem(3);
        // The tab at index 3, counting from 0 in the title order above, is the messages tab.
        ListView messages = (ListView) pv(centre, MessageFragment.class, "lv_msg");
        waitUntil("messages", () -> messages.getAdapter().getCount() == 2);
        assertEquals("欢迎来到示例游戏", text(messages.getAdapter().getView(0, null, messages).findViewById(id("tv_title"))));
        // Index 4 is the downloads tab.
        pager.setCurrentItem(4);
        ListView games = (ListView) pv(centre, DownloadFragment.class, "lv_download");
        waitUntil("games", () -> games.getAdapter() != null && games.getAdapter().getCount() == 1);
        // Tapping the game row must start the download service, which the next queued download
        // intent names.
        games.performItemClick(null, 0, 0);
        assertEquals(DownloadService.class.getName(), nextDownload().getComponent().getClassName());
    }

    @Test
    public void deepLinksOpenTheRechargeTabAndANamedPrivilege() {
        ExampleGameActivity game = loggedInGame("uc_link", "13800138002", true);
        SdkCenterActivity recharge = open(game, "recharge");
        // The "recharge" link must select index 2, the recharge tab's position when that tab is
        // shown.
        assertEquals(2, ((ViewPager) pv(recharge, UserCenterFragment2.class, "view_pager")).getCurrentItem());

        // The link names each page on the way down and ends with the privilege to show.
        SdkCenterActivity centre = open(game, "UserFragment", "MemberFragment", "PrivilegeFragment", "专属客服");
        waitUntil("privilege page", () -> shown(centre, PrivilegeFragment.class));
        assertEquals("专属客服", text(pv(centre, PrivilegeFragment.class, "tv_name")));

        // back steps down one page at a time, then closes the centre
        tap(pv(centre, PrivilegeFragment.class, "btn_back"));
        assertFalse(shown(centre, PrivilegeFragment.class));
        tap(pv(centre, MemberFragment.class, "btn_back"));
        // After both back buttons the account page remains, and one more back must finish the
        // activity.
        centre.onBackPressed();
        assertTrue(centre.isFinishing());

        // the game starts again with its recharge switch off and logs in by itself: no recharge tab, the link opens none
        backend().setSwitch("recharge", 0);
        game.init();
        // The event log already holds the first init, so a count of 2 means this second init has
        // replied.
        waitUntil("init", () -> Collections.frequency(game.events, "init 200 SDK初始化成功") == 2);
        game.login();
        next(LoginDialog.class);
        waitForTip();
        tick(1600);
        // As with init, the first login is already logged, so a count of 2 marks the new login.
        waitUntil("login", () -> Collections.frequency(game.events, "login 200") == 2);
        ViewPager pager = (ViewPager) pv(open(game, "recharge"), UserCenterFragment2.class, "view_pager");
        assertEquals("我的 福利 消息 下载", titles(pager));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void exitRowLogsOutAndClosesTheCentre() {
        ExampleGameActivity game = loggedInGame("uc_exit", "13800138003", true);
        SdkCenterActivity centre = open(game);
        tap(pv(centre, UserFragment.class, "container_exit"));
        // The finishing check runs only after the logout callback has reached the game's event
        // log.
        waitUntil("logout", () -> game.events.contains("logout 200 SDK_LOGOUT_ACCOUNT"));
        assertTrue(centre.isFinishing());
    }

    /**
     * Joins the page titles with single spaces and no leading or trailing space, so four tabs give
     * three separators.
     */
    private static String titles(ViewPager pager) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : " ").append(pager.getAdapter().getPageTitle(i));
        }
        return titles.toString();
    }
}
