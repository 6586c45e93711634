/*
 * Covers the mine tab before and after login: mineTab clicks the fifth bottom button and returns
 * the MineFragment, and logIn fills and submits the app's LoginActivity, then waits for the
 * session. The tests follow which screen each entry starts, check the user name, head image and
 * advert once logged in, and check the tab's pager position and hidden advert when
 * Constant.isConfiguration is off. Login state lives in the static Constant.user, which the tests
 * read directly.
 */
package com.veldato.yinjiang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.AdviceActivity;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.activity.SettingsActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.MineInfoActivity;
import com.veldato.yinjiang.activity.MyCollecttionActivity;
import com.veldato.yinjiang.activity.MyCommentActivity;
import com.veldato.yinjiang.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: the mine tab, logged out and logged in, its advert and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** Logs in through the app's LoginActivity and waits for the session. */
    public static void logIn(Activity login, String phone) {
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("12345678");
        // The password is fixed; the phone number is the parameter.
        login.findViewById(R.id.login_text).performClick();
        // Waits up to 10000 for both a user in Constant.user and the login screen finishing.
        AppHost.await(() -> Constant.user != null && login.isFinishing(), 10000);
    }

    public static MineFragment mineTab(MainActivity main) {
        main.findViewById(R.id.fifth_layout).performClick();
        // Searches the activity's top-level fragments and returns the first MineFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        // Fails the test at once rather than returning null.
        throw new AssertionError("no mine tab");
    }

    @Test
    public void loggedOutLeadsToLoginThenShowsUserAdvertAndEntries() {
        MainActivity main = AppHost.launchToMain();
        View view = mineTab(main).getView();
        TextView name = view.findViewById(R.id.username);
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.edit_information).getVisibility());

        // A logged-out tap on the collection entry opens LoginActivity, which is then used to log
        // in.
        view.findViewById(R.id.mycollection).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity);
        logIn(login, "13800000000");

        // Switches to the first tab and back; name and view, fetched earlier, are expected to show
        // the new user, so the tab keeps its view.
        main.findViewById(R.id.firstlayout).performClick();
        mineTab(main);
        assertEquals("示例用户", name.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.edit_information).getVisibility());
        ImageView head = view.findViewById(R.id.user_head);
        // Glide loads the head image asynchronously, so the check waits for a GlideDrawable.
        AppHost.await(() -> head.getDrawable() instanceof GlideDrawable, 10000);

        ImageView advert = view.findViewById(R.id.guanshanurl);
        // The advert is waited for up to 10000 until it becomes visible.
        AppHost.await(() -> advert.getVisibility() == View.VISIBLE, 10000);
        advert.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The advert's address and title reach WebViewActivity as extras.
        assertEquals("http://127.0.0.1:" + AppHost.backend().getPort() + "/page/adv", web.getStringExtra("url"));
        assertEquals("本县文旅节", web.getStringExtra("title"));

        // entries and screens pair by index; getNextStartedActivity consumes one started intent
        // per tap.
        int[] entries = {R.id.mycollection, R.id.mycomment, R.id.userinfo_layout, R.id.setting_layout, R.id.advice_layout, R.id.share};
        Class<?>[] screens = {MyCollecttionActivity.class, MyCommentActivity.class, MineInfoActivity.class,
                SettingsActivity.class, AdviceActivity.class, WebViewActivity.class};
        for (int i = 0; i < entries.length; i++) {
            view.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutTheUserEntriesAskForLoginButSettingsAndFeedbackOpen() {
        MainActivity main = AppHost.launchToMain();
        View view = mineTab(main).getView();
        // Logged out, the first three entries lead to login while settings and feedback open
        // directly.
        int[] entries = {R.id.mycollection, R.id.mycomment, R.id.userinfo_layout, R.id.setting_layout, R.id.advice_layout};
        Class<?>[] screens = {LoginActivity.class, LoginActivity.class, LoginActivity.class, SettingsActivity.class, AdviceActivity.class};
        for (int i = 0; i < entries.length; i++) {
            view.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // None of the taps logged anyone in.
        assertNull(Constant.user);
    }

    @Test
    public void withoutConfigurationTheMineTabIsTheDefaultFourthPageWithoutAdvert() {
        // Constant.isConfiguration is static, so the finally block restores it for later tests.
        Constant.isConfiguration = false;
        try {
            MainActivity main = AppHost.launchToMain();
            View view = mineTab(main).getView();
            // Without configuration the mine tab is pager item 3, the fourth page.
            assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals("未登录", ((TextView) view.findViewById(R.id.username)).getText().toString());
            // Gives the app time to load an advert before checking it stays hidden.
            AppHost.run(1000);
            assertEquals(View.GONE, view.findViewById(R.id.guanshanurl).getVisibility());
        } finally {
            Constant.isConfiguration = true;
        }
    }
}
