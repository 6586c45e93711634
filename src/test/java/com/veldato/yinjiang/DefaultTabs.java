package com.veldato.yinjiang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.activity.MainActivity;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the live and on-demand tabs, which MainActivity shows as its default tabs, the
 * ones it builds when no config is loaded: the app is started while the backend answers the config
 * request with an error, so Splash finds neither a config nor a cached one.
 */
public final class DefaultTabs {
    private static final String CONFIG = "/app/BootPage/getConfig";

    private DefaultTabs() {
    }

    /** Start -> Splash -> Guide -> MainActivity with the default tabs (news, live, on demand, mine). */
    public static MainActivity launch() {
        // camera granted before, so MainActivity's permission request starts no screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost.backend().outOfService.add(CONFIG);
        try {
            return AppHost.launchToMain();
        } finally {
            AppHost.backend().outOfService.remove(CONFIG);
        }
    }

    /** Taps the tab in this slot (R.id.secondlayout: live, R.id.thirdlayout: on demand) and returns its page. */
    public static <T extends Fragment> T open(MainActivity main, int slot, Class<T> type) {
        main.findViewById(slot).performClick();
        AppHost.run(300);
        return child(main.getSupportFragmentManager().getFragments(), type);
    }

    public static <T extends Fragment> T child(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Brings up the screen of this type that the given one has just started, with its controller. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Back on this screen: it finishes and goes through onPause, onStop and onDestroy. */
    public static void back(ActivityController<? extends Activity> screen) {
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        AppHost.run(300);
    }

    /** The shown row of this list whose R.id.title reads title, or null. */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the list shows a row with this title, and returns it. */
    public static View awaitRow(final RecyclerView list, final String title) {
        AppHost.await(() -> row(list, title) != null, 10000);
        return row(list, title);
    }

    /** The text of the view with this id in a row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Logs in through the LoginActivity that the given screen has just started, with a phone
     * registered at the backend first when it is new (password {@link Backend#PASSWORD}).
     */
    public static void logIn(Activity from, String phone) {
        Backend.user(phone);
        final Activity login = AppHost.follow(from);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(com.veldato.module.common.R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(com.veldato.module.common.R.id.et_pwd)).setText(Backend.PASSWORD);
        login.findViewById(com.veldato.module.common.R.id.login_text).performClick();
        AppHost.await(() -> login.isFinishing() && Constant.user != null, 10000);
        AppHost.run(500);
    }

    /**
     * Pulls the list's refresh layout down as a finger does, twice before the first reply is in, and
     * waits until the list is loaded again. The rows go at once, so no row of the old list stays to
     * be tapped while the reply is out.
     */
    public static void pullToRefresh(final RecyclerView list) {
        View layout = (View) list.getParent();
        synchronized (AppHost.backend()) { // the backend answers nothing until both pulls are done
            for (int pull = 0; pull < 2; pull++) {
                long t = SystemClock.uptimeMillis();
                float x = layout.getWidth() / 2f;
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
                for (int y = 40; y <= 400; y += 60) {
                    layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
                }
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
                assertEquals("the pull starts a reload", 0, list.getAdapter().getItemCount());
                AppHost.run(300);
                assertEquals("the old rows are gone", 0, list.getChildCount());
            }
        }
        AppHost.await(() -> list.getAdapter().getItemCount() > 0, 10000);
        AppHost.run(300);
    }
}
