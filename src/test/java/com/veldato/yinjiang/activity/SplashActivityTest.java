/*
 * Checks the splash screen's start path under Robolectric. It covers loading and caching the
 * configuration, choosing between the guide and the main screen by whether boot pages came back,
 * falling back to the cached config when offline, and logging in from saved credentials. Every
 * test first has its saved preference keys cleared by forgetSavedState, then calls
 * AppHost.startAppAgainstBackend before building SplashActivity with splash(). Results are read
 * from the static fields of Constant, the saved preferences, the next started intent and the
 * latest toast, each polled with AppHost.await because the requests finish asynchronously.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.widget.MultipleStatusView;
import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start (config, boot pages, offline) and J2 auto-login from saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs before each test; removing all five keys means no test starts logged in or with a
     * cached allInfo configuration unless it saves them itself.
     */
    @Before
    public void forgetSavedState() {
        // PrefsHelper keeps one SharedPreferences for the whole JVM, so drop what earlier tests saved.
        for (String key : new String[]{"allInfo", "name", "password", "loginType", "openid"}) {
            PrefsHelper.removeValue(RuntimeEnvironment.getApplication(), key);
        }
    }

    private static SplashActivity splash() {
        // setup() drives the activity through create, start and resume, so whatever the splash
        // starts in those callbacks has run when it returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * The class of the screen that the splash starts, which is not brought up: the guide's pictures
     * would still be loading when the next test starts.
     */
    private static String nextScreen(SplashActivity splash) {
        // A one-element array lets the lambda store the intent it found, since a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll keeps the one it saw
        // rather than asking twice; the wait gives up after 20000 ms.
        AppHost.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
        return next[0].getComponent().getClassName();
    }

    /**
     * Sets what Robolectric's ConnectivityManager reports: a connected Wi-Fi NetworkInfo for true,
     * no active network at all for false.
     */
    public static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void startLoadsAndCachesConfigThenShowsBootPages() {
        AppHost.startAppAgainstBackend();
        SplashActivity splash = splash();
        assertEquals(GuideActivity.class.getName(), nextScreen(splash));
        AppHost.await(() -> Constant.config != null, 20000);
        // Two boot pages come back from the backend; the remaining asserts read fields filled from
        // the same configuration, and allInfo shows that the raw JSON was saved for later offline
        // starts.
        assertEquals(2, Constant.boots.size());
        assertEquals("首页", Constant.config.getBaseConfiguration().getMenu().get(0).getName());
        assertEquals("#F5231F", Constant.frame.getChannel_select_color());
        assertEquals("100000000", Constant.QQ_appid);
        assertTrue(PrefsHelper.getValue(splash, "allInfo", "").contains("\"menuid\":\"m1\""));
    }

    @Test
    public void withoutBootPagesStartGoesStraightToMain() {
        // Boot pages are switched off on the shared backend, and the finally block switches them
        // back on so later tests see the default even if an assert fails.
        AppHost.backend().serveBootPages(false);
        try {
            AppHost.startAppAgainstBackend();
            assertTrue(AppHost.awaitNext(splash(), 20000) instanceof MainActivity);
            assertTrue(Constant.boots.isEmpty());
        } finally {
            AppHost.backend().serveBootPages(true);
        }
    }

    @Test
    public void aFailedBootPageRequestStillLeadsToMain() {
        AppHost.startAppAgainstBackend();
        // The assertion runs inside Backend.outOfService with the boot page path named, and it
        // must still see MainActivity started.
        Backend.outOfService(() -> assertTrue(AppHost.awaitNext(splash(), 20000) instanceof MainActivity), "BootPage/getBootPage");
    }

    @Test
    public void offlineStartUsesTheCachedConfig() {
        AppHost.startAppAgainstBackend();
        SplashActivity online = splash();
        // The first, online start must save allInfo before the network goes off; waiting for its
        // next started activity gives it the time to do so.
        AppHost.await(() -> shadowOf(online).getNextStartedActivity() != null, 20000);
        assertTrue(PrefsHelper.getValue(online, "allInfo", "").contains("\"menuid\":\"m1\""));

        network(false);
        // The second start has no network, so the main screen's menu text and channel colour have
        // to come from the saved allInfo.
        AppHost.startAppAgainstBackend();
        Activity main = AppHost.awaitNext(splash(), 20000);
        assertTrue(main instanceof MainActivity);
        assertEquals("首页", ((TextView) main.findViewById(R.id.first_menu_txt)).getText().toString());
        assertEquals("#F5231F", Constant.frame.getChannel_select_color());
    }

    @Test
    public void offlineWithoutCacheShowsNoNetworkUntilRetryFindsIt() {
        network(false);
        AppHost.startAppAgainstBackend();
        SplashActivity splash = splash();
        // 2500 ms of looper time with no next activity shows that the splash stays put when
        // offline with nothing cached.
        AppHost.run(2500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        MultipleStatusView statusView = splash.findViewById(R.id.multiplestatues);
        // The status text is taken as the last child of the MultipleStatusView.
        TextView status = (TextView) statusView.getChildAt(statusView.getChildCount() - 1);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("网络不可用，点击重试", status.getText().toString());

        // A retry while still offline shows a toast but leaves the error text in place.
        status.performClick();
        assertEquals("正在尝试重新请求!", ShadowToast.getTextOfLatestToast());
        assertEquals("网络不可用，点击重试", status.getText().toString());

        // Once the network is back, a tap runs the full start, reaches the guide and hides the
        // status text.
        network(true);
        status.performClick();
        assertEquals(GuideActivity.class.getName(), nextScreen(splash));
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void savedPasswordLogsInAtStart() {
        Application app = AppHost.startAppAgainstBackend();
        PrefsHelper.putValue(app, "name", "13800000000");
        PrefsHelper.putValue(app, "password", "12345678"); // as saved before it was kept encrypted
        splash();
        // The login counts as done once Constant.user is set; the token must then be non-empty and
        // equal to the user's own.
        AppHost.await(() -> Constant.user != null, 20000);
        assertEquals("13800000000", Constant.user.getPhone());
        assertFalse(Constant.usertoken.isEmpty());
        assertEquals(Constant.user.getToken(), Constant.usertoken);
        // the start saves it again, encrypted, and the next start logs in with that
        assertNotEquals("12345678", PrefsHelper.getValue(app, "password", null));
        AppHost.startAppAgainstBackend();
        splash();
        AppHost.await(() -> Constant.user != null, 20000);
    }

    @Test
    public void wrongSavedPasswordLeavesTheUserLoggedOut() {
        Application app = AppHost.startAppAgainstBackend();
        PrefsHelper.putValue(app, "name", "13800000000");
        PrefsHelper.putValue(app, "password", "wrongpass1");
        // nextScreen is used only to let the start run until it leaves the splash; after that, a
        // null user and an empty token are expected.
        nextScreen(splash());
        assertNull(Constant.user);
        assertEquals("", Constant.usertoken);
    }

    @Test
    public void savedThirdPartyLoginLogsInAutomatically() {
        Application app = AppHost.startAppAgainstBackend();
        // A saved login type and openid take the third-party path; this openid is one that the
        // backend links to the phone number asserted below.
        PrefsHelper.putValue(app, "loginType", "qq");
        PrefsHelper.putValue(app, "openid", "QQOPENID0001");
        splash();
        AppHost.await(() -> Constant.user != null, 20000);
        assertEquals("13800000000", Constant.user.getPhone());
        assertEquals(Constant.user.getToken(), Constant.usertoken);
        assertFalse(Constant.usertoken.isEmpty());
    }

    @Test
    public void unboundThirdPartyLoginIsRefused() {
        Application app = AppHost.startAppAgainstBackend();
        PrefsHelper.putValue(app, "loginType", "qq");
        // This openid has no bound phone, so the refusal is seen only through its toast, awaited
        // for up to 20000 ms.
        PrefsHelper.putValue(app, "openid", "QQOPENID13970000001");
        splash();
        AppHost.await(() -> "该账号尚未绑定手机号".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertNull(Constant.user);
    }
}
