/*
 * Drives the 互动 tab end to end under Robolectric against a local backend, checking the URLs its H5
 * pages load and the messages passed between page and app. openInteractiveTab writes the three
 * page addresses into the app's preferences, launches to MainActivity, opens the tab and keeps its
 * ViewPager in the pages field; web(index) then reaches the DWebView of one page. Each test calls
 * a bridge method on a page through Page.call, watches what the app starts or shows, and reads the
 * script sent back with Page.lastScript. openInteractiveTab must run before web(), since base and
 * pages are set there.
 */
package com.veldato.yinjiang.fragment;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.activity.SettingsActivity;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.SplashActivityTest;
import com.veldato.yinjiang.activity.WebViewActivity;
import com.veldato.yinjiang.bridge.Page;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.veldato.yinjiang.news.Views;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.host.AppHost;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: the 互动 tab's three H5 pages and what passes between them and the app through DSBridge. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTabFragmentTest {
    private String base;
    private MainActivity main;
    private ViewPager pages;

    /** Points the pages at the backend's /page/ through the app's own settings, starts and opens 互动. */
    private void openInteractiveTab() {
        base = "http://127.0.0.1:" + AppHost.backend().getPort() + "/";
        Application app = AppHost.startAppAgainstBackend();
        // Each address ends in "?" so that the query the app adds follows directly; the first test
        // expects "page/wenzheng?appkey=" plus the key.
        PrefsHelper.putValue(app, "wenzhengUrl", base + "page/wenzheng?");
        PrefsHelper.putValue(app, "huatiUrl", base + "page/huati?");
        PrefsHelper.putValue(app, "gangchangUrl", base + "page/gangchang?");
        main = AppHost.launchToMain();
        main.findViewById(R.id.secondlayout).performClick();
        // Gives the app time to create the tab's fragment and its views before the fragment
        // manager is searched below.
        AppHost.run(500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If no InteractiveTabFragment is found, pages keeps its previous value (null on the
            // first call) and web() then fails.
            if (f instanceof InteractiveTabFragment) pages = f.getView().findViewById(R.id.viewpager);
        }
    }

    private DWebView web(int index) {
        // The adapter position picks the page: the assertions below expect 0 to load the wenzheng
        // address and 1 the huati one.
        Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
        return page.getView().findViewById(R.id.webviewlayout);
    }

    @Test
    public void pagesLoadWithTheAppKeyAndTokenAndHearOfLoginAndLogout() {
        openInteractiveTab();
        assertTrue(AppHost.visibleTexts(pages.getRootView()).containsAll(java.util.Arrays.asList("民生", "话题", "广场")));
        // Before any login the URL carries the app key and no token.
        assertEquals(base + "page/wenzheng?appkey=" + Constant.appKey, shadowOf(web(0)).getLastLoadedUrl());

        // null means the bridge call carries no argument.
        Page.call(web(0), "nativeLogin", null);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A request started from a fragment reaches the activity with extra bits packed above the
        // low 16, so only those are compared: (3 << 16) + 100 is 196708, and 196708 & 0xffff is
        // 100.
        assertEquals(100, login.requestCode & 0xffff);
        Page.logIn(login.intent, "13950000001");
        // The result comes back as RESULT_CANCELED after Page.logIn has set up a session for the
        // number, yet the page is expected to get nativeLoginFinished with the token; the third
        // test shows the same code without a session ending in a failure toast.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        String token = Constant.usertoken;
        // The token arrives as a one-element JSON array argument, e.g. ["t1"].
        assertTrue(Page.lastScript(web(0)).contains("[\"" + token + "\"]"));
        assertTrue(Page.lastScript(web(0)).contains("nativeLoginFinished"));

        pages.setCurrentItem(1);
        AppHost.run(300);
        // Opened after login, the second page gets the token appended after the app key: base +
        // "page/huati?appkey=" + key + "&token=" + token.
        assertEquals(base + "page/huati?appkey=" + Constant.appKey + "&token=" + token, shadowOf(web(1)).getLastLoadedUrl());

        // Logging out through a separately built SettingsActivity is still expected to reach the
        // page already open in the tab.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        AppHost.run(300);
        assertTrue(Page.lastScript(web(0)).contains("\"userLogout\""));
    }

    @Test
    public void onlyModulesWithAPageGetATabAndThePagesComeBackWhenTheScreenIsRotated() {
        openInteractiveTab();
        // a menu with a module that this tab has no page for, in the config the app keeps
        String config = PrefsHelper.getValue(main, "allInfo", null);
        // Swaps the module "topic" for "exposure" inside the stored allInfo JSON; the replace is a
        // plain string match, so nothing changes if the stored list is written differently.
        PrefsHelper.putValue(main, "allInfo", config.replace("[\"asking\",\"topic\",\"square\"]", "[\"asking\",\"exposure\",\"square\"]"));
        // Network goes off before the restart below, whose tab strip is expected to follow the
        // edited menu.
        SplashActivityTest.network(false);
        // The second call overwrites main and pages with those of the restarted app.
        openInteractiveTab();
        View strip = ((View) pages.getParent()).findViewById(R.id.interactive_tab);
        // Views.all counts only visible TextViews, root included, so hidden views in the strip do
        // not add to the two.
        assertEquals(2, Views.all(strip, TextView.class).size());
        assertEquals(Arrays.asList("民生", "广场"), AppHost.visibleTexts(strip));

        // the older interaction pages of the same menu, as a screen shows them
        MenuItemNew menu = Constant.config.getBaseConfiguration().getMenu().get(1);
        // commitNow attaches the fragment synchronously, so it exists when the activity is rotated
        // next.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, InteractionFragment.newInstance(menu)).commitNow();
        AppHost.run(300);
        // rotate yields a new activity, so main is reassigned and the lookups below use it.
        main = AppHost.rotate(main);
        main.findViewById(R.id.secondlayout).performClick();
        AppHost.run(500);
        // the pages shown are the ones the system brought back
        Fragment page = Views.fragments(main.getSupportFragmentManager(), BaseServiceFragment.class).get(0);
        assertEquals(base + "page/wenzheng?appkey=" + Constant.appKey, shadowOf((DWebView) page.getView().findViewById(R.id.webviewlayout)).getLastLoadedUrl());
        Fragment older = Views.fragments(main.getSupportFragmentManager(), InteractionDetailFragment.class).get(0);
        // The older detail page is expected to load the same wenzheng address as the tab's first
        // page.
        assertEquals(base + "page/wenzheng?appkey=" + Constant.appKey, shadowOf((DWebView) older.getView().findViewById(R.id.webviewlayout)).getLastLoadedUrl());
    }

    @Test
    public void cancelledOrFailedLoginIsToldToThePage() {
        openInteractiveTab();
        Page.call(web(0), "nativeLogin", null);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        // The login screen is built from the very intent the app sent, so its cancel button
        // answers that request.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        screen.findViewById(R.id.cancel).performClick();
        AppHost.run(300);
        assertTrue(Page.lastScript(web(0)).contains("\"cancelLogin\""));
        // Without a session, a cancelled result produces the 登录失败 toast.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSharesOpensAPageAndScans() throws Exception {
        openInteractiveTab();
        // The share request carries url, title, description and image.
        JSONObject share = new JSONObject().put("url", base + "page/wenzheng-1").put("title", "问政")
                .put("description", "一条问政").put("image", base + "img/w.png");
        Page.call(web(0), "nativeShare", share);
        AppHost.run(300);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        RecyclerView targets = panel.getContentView().findViewById(R.id.share_list);
        targets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_share).performClick(); // 微信, not installed here
        AppHost.run(300);
        assertFalse(panel.isShowing());
        // The failed share closes the panel and tells the page nativeShareFailed.
        assertTrue(Page.lastScript(web(0)).contains("\"nativeShareFailed\""));

        Page.call(web(0), "nativeOpenNewPage", new JSONObject().put("url", base + "page/detail").put("title", "详情"));
        android.content.Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page's url and title reach WebViewActivity as the "url" and "title" extras.
        assertEquals(base + "page/detail", page.getStringExtra("url"));
        assertEquals("详情", page.getStringExtra("title"));

        Page.call(web(0), "nativeScanCode", null);
        // Scanning starts CaptureActivity for a result.
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
