/*
 * Tests the settings screen reached from the mine tab. With a user logged in and a 4096-byte file
 * put in the cache dir, it checks the version text, a non-zero cache size and clearing it to
 * 0.00K. Logging out must then clear Constant.user, the token and the stored name and password,
 * hide the button, tell the page in MainActivity and leave the mine tab logged out. A second test
 * opens settings with no user and expects the logout button gone.
 */
package com.veldato.module.common.activity;

import android.app.Activity;
import android.view.View;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.host.AppHost;

import static com.veldato.module.common.activity.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J12: settings from the mine tab: version, cache size, clear cache, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowVersionClearCacheAndLogOut() throws Exception {
        MainActivity main = LoginActivityTest.launchToMine();
        LoginActivityTest.loginAs("13800000000", "12345678");
        // The file makes the cache size non-zero, so reading 0.00K after the clear shows the clear
        // removed something.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "probe.bin"))) {
            out.write(new byte[4096]);
        }
        main.findViewById(com.veldato.yinjiang.R.id.setting_layout).performClick();
        Activity settings = AppHost.follow(main);
        assertTrue(settings instanceof SettingsActivity);
        assertEquals("V1.0", text(settings, R.id.versionname));
        assertNotEquals("0.00K", text(settings, R.id.app_cache));

        settings.findViewById(R.id.cache_layout).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00K", text(settings, R.id.app_cache));

        View logout = settings.findViewById(R.id.logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        assertEquals("注销登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(Constant.user);
        assertEquals("", Constant.usertoken);
        assertNull(PrefsHelper.getValue(settings, "name", null));
        assertNull(PrefsHelper.getValue(settings, "password", null));
        // After logout the button is INVISIBLE and keeps its space, while a guest opening settings
        // gets GONE, as the second test checks.
        assertEquals(View.INVISIBLE, logout.getVisibility());
        // Gives the page time to receive userLogout before pageTold checks for it.
        AppHost.run(300);
        assertTrue(LoginActivityTest.pageTold(main, "userLogout"));
        // Switching to the first tab and back to the fifth shows the mine tab afresh, now with the
        // logged-out name.
        main.findViewById(com.veldato.yinjiang.R.id.firstlayout).performClick();
        main.findViewById(com.veldato.yinjiang.R.id.fifth_layout).performClick();
        assertEquals("未登录", text(main, com.veldato.yinjiang.R.id.username));
    }

    @Test
    public void logoutIsHiddenForGuest() {
        AppHost.startAppAgainstBackend();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
    }
}
