/*
 * Tests GuideActivity, the boot-page screen that SplashActivity opens after the app starts against
 * the backend. guideIntent captures that intent by polling the splash's started activities, and
 * guide builds the screen from it. The tests follow the countdown in override_time through both
 * pages to MainActivity, and check that skip opens MainActivity at once. They also check that the
 * count holds still while the screen is paused or stopped, whether by a late first picture or by
 * an opened boot link, and goes on afterwards.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldato.module.common.Model.BootModel;
import com.veldato.module.common.Model.Constant;
import com.veldato.yinjiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the boot pages (residence times 2 s and 1 s in the stand-in's data) with their countdown and skip. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** Starts the app and returns the intent of the GuideActivity that SplashActivity opens. */
    private static Intent guideIntent() {
        AppHost.startAppAgainstBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The array slot lets the lambda keep the intent it found, since a lambda cannot assign a
        // local variable.
        AppHost.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
        assertEquals(GuideActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the app and brings up the GuideActivity that SplashActivity opens. */
    private static ActivityController<GuideActivity> guide() {
        return Robolectric.buildActivity(GuideActivity.class, guideIntent()).setup();
    }

    private static String shown(Activity guide) {
        return ((TextView) guide.findViewById(R.id.override_time)).getText().toString();
    }

    @Test
    public void countdownWalksTheBootPagesThenOpensMain() {
        GuideActivity guide = guide().get();
        ViewPager pager = guide.findViewById(R.id.bootviewpager);
        // Pages of 2 s and 1 s give (3s) at the start, and (1s) once the second page is current.
        AppHost.await(() -> "(3s)".equals(shown(guide)), 20000);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.override_layout).getVisibility());
        assertEquals(0, pager.getCurrentItem());
        AppHost.await(() -> "(1s)".equals(shown(guide)), 20000);
        assertEquals(1, pager.getCurrentItem());
        // When the count ends MainActivity is started and the guide finishes.
        assertTrue(AppHost.awaitNext(guide, 20000) instanceof MainActivity);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skipOpensMainAtOnce() {
        GuideActivity guide = guide().get();
        View skip = guide.findViewById(R.id.override_layout);
        AppHost.await(() -> skip.getVisibility() == View.VISIBLE, 20000);
        skip.performClick();
        assertTrue(AppHost.follow(guide) instanceof MainActivity);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void countdownStartsOnResumeWhenTheFirstPictureCameWhilePaused() {
        Intent intent = guideIntent();
        // a first picture that no screen has loaded yet, whose reply waits until the screen is paused
        Constant.boots.set(0, new Gson().fromJson("{\"img_url\":\"http://127.0.0.1:" + AppHost.backend().getPort()
                + "/img/boot-late.png\",\"residence_time\":2}", BootModel.class));
        ActivityController<GuideActivity> controller;
        // Holding the backend's lock keeps the picture reply back until after pause, so it arrives
        // while the screen is paused.
        synchronized (AppHost.backend()) {
            controller = Robolectric.buildActivity(GuideActivity.class, intent).setup().pause();
        }
        GuideActivity guide = controller.get();
        View skip = guide.findViewById(R.id.override_layout);
        AppHost.await(() -> skip.getVisibility() == View.VISIBLE, 20000);
        String whileAway = shown(guide);
        AppHost.run(1500);
        // An unchanged label after 1.5 s shows the countdown does not run while paused.
        assertEquals(whileAway, shown(guide));
        controller.resume();
        // Resuming starts the countdown, which then ends in MainActivity.
        assertTrue(AppHost.awaitNext(guide, 20000) instanceof MainActivity);
    }

    @Test
    public void countdownGoesOnAfterTheBootPageLinkIsClosed() {
        ActivityController<GuideActivity> controller = guide();
        GuideActivity guide = controller.get();
        View skip = guide.findViewById(R.id.override_layout);
        AppHost.await(() -> skip.getVisibility() == View.VISIBLE, 20000);
        ViewPager pager = guide.findViewById(R.id.bootviewpager);
        // Page 1 has no link, so tapping it starts nothing; page 0 opens WebViewActivity with a
        // url ending in /page/boot-1.
        pager.getChildAt(1).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());

        pager.getChildAt(0).performClick();
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/page/boot-1"));
        // Pauses and stops the guide as the web page covers it, and the label must not move for
        // 1.5 s.
        controller.pause().stop();
        String whileAway = shown(guide);
        AppHost.run(1500);
        assertEquals(whileAway, shown(guide));

        // A cancelled result stands for the web screen closing; restart and resume then let the
        // countdown finish.
        shadowOf(guide).receiveResult(web, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertTrue(AppHost.awaitNext(guide, 20000) instanceof MainActivity);
    }
}
