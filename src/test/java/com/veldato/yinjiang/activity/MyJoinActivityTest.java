/*
 * Robolectric tests check the joined-activities screen reached from the Mine tab. A guest's tap
 * goes to login; after login the screen lists the user's activities, and a row opens
 * WebViewActivity on its page URL with the session token appended. The second test opens the
 * screen directly while logged out and waits for it to start LoginActivity.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: my joined activities, the Mine tab's 我的活动. */
@RunWith(RobolectricTestRunner.class)
public class MyJoinActivityTest {

    @Test
    public void theMineTabOpensTheJoinedActivitiesAfterLoginAndThoseOpenTheirPageWithTheToken() {
        MainActivity main = AppHost.launchToMain();
        View mine = MineFragmentTest.mineTab(main).getView();
        mine.findViewById(R.id.myjoin).performClick();
        Activity login = AppHost.follow(main);
        assertTrue(login instanceof LoginActivity);
        // Login runs on the LoginActivity the first tap started.
        MineFragmentTest.logIn(login, "13800000000");
        // The second tap, now logged in, opens MyJoinActivity.
        mine.findViewById(R.id.myjoin).performClick();
        MyJoinActivity screen = (MyJoinActivity) AppHost.follow(main);
        RecyclerView list = screen.findViewById(R.id.activity_recycle);
        // The adapter is checked for null first, as the list may have none until it loads.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // After layout the window's visible texts are the title and the two activity names, in
        // order.
        assertEquals("[我的活动, 社保查询, 水电缴费]", AppHost.visibleTexts(screen.getWindow().getDecorView()).toString());

        // Row 1 is 水电缴费; its URL is the backend's /page/service-s4 with activity_id and the
        // current Constant.usertoken.
        list.getChildAt(1).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + AppHost.backend().getPort() + "/page/service-s4?activity_id=s4&token=" + Constant.usertoken,
                web.getStringExtra("url"));
        assertEquals("水电缴费", web.getStringExtra("title"));
    }

    @Test
    public void loggedOutItLeadsToLogin() {
        AppHost.startAppAgainstBackend();
        Activity screen = Robolectric.buildActivity(MyJoinActivity.class).setup().get();
        // The logged-out screen starts login by itself, so the test waits, bounded by 10000, for
        // the next started activity.
        Activity login = AppHost.awaitNext(screen, 10000);
        assertTrue(login instanceof LoginActivity);
    }
}
