/*
 * Checks DemandChildActivity, which lists one child channel's videos and is reached by clicking a
 * name in the on-demand tab's child strip. openChild waits for the name, clicks every strip row
 * that matches, and follows the activity that was started. The test then checks which rows appear
 * and how refresh behaves. It also checks that a like needs a log-in and that the like count and
 * icon are still there after reopening. Last, a row opens DemandDetailActivity with no popup.
 */
package com.veldato.yinjiang.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.DemandFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J30: a child channel's video list, opened from the on-demand tab's strip, and like. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class DemandChildActivityTest {

    private static ActivityController<DemandChildActivity> openChild(MainActivity main, String name) {
        DemandFragment demand = DefaultTabs.open(main, R.id.thirdlayout, DemandFragment.class);
        View strip = demand.getView().findViewById(R.id.child_item);
        AppHost.await(() -> AppHost.visibleTexts(strip).contains(name), 10000);
        RecyclerView children = (RecyclerView) strip;
        // Only attached children are scanned, so the wait above must ensure the named row is on
        // screen before the loop.
        for (int i = 0; i < children.getChildCount(); i++) {
            if (name.equals(DefaultTabs.text(children.getChildAt(i), R.id.childname))) {
                children.getChildAt(i).performClick();
            }
        }
        return DefaultTabs.follow(main, DemandChildActivity.class);
    }

    private static int icon(View row) {
        // Returns the resource id the like icon's drawable was created from, for comparison with
        // the selected-like mipmap.
        return shadowOf(((ImageView) row.findViewById(R.id.like_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheChildChannelsVideosAndKeepsALike() {
        MainActivity main = DefaultTabs.launch();
        ActivityController<DemandChildActivity> child = openChild(main, "时政");
        assertEquals("时政", ((TextView) child.get().findViewById(R.id.title)).getText().toString());
        RecyclerView list = child.get().findViewById(R.id.living_recycle_view);
        DefaultTabs.awaitRow(list, "本县新闻联播");
        View row = DefaultTabs.awaitRow(list, "今日关注");
        // A video of another channel must not appear in this child's list.
        assertNull(DefaultTabs.row(list, "社会广角"));
        assertEquals("2", DefaultTabs.text(row, R.id.living_dianzan));

        // A refresh empties the shown list at once, so no old row can be tapped while the reply is
        // out; two refreshes before the replies show each video once.
        int videos = list.getAdapter().getItemCount();
        // Holding the backend object's lock keeps its replies back, so both refreshes are sent
        // before either is answered.
        synchronized (AppHost.backend()) {
            child.get().refresh();
            AppHost.run(300);
            assertEquals(0, list.getChildCount());
            child.get().refresh();
            AppHost.run(300);
        }
        row = DefaultTabs.awaitRow(list, "今日关注");
        AppHost.run(500);
        // Two overlapping refreshes must not double the list: the count equals the one read before
        // them.
        assertEquals(videos, list.getAdapter().getItemCount());

        // Without a user the first click leads to log-in and the count stays 2; the second click
        // raises it to 3.
        row.findViewById(R.id.like_layout).performClick();
        DefaultTabs.logIn(child.get(), "13940000031");
        assertEquals("2", DefaultTabs.text(row, R.id.living_dianzan));
        row.findViewById(R.id.like_layout).performClick();
        assertEquals("3", DefaultTabs.text(row, R.id.living_dianzan));
        // Gives the like request time to reach the server before the screen closes, so the
        // reopened list can show it.
        AppHost.run(500);
        DefaultTabs.back(child);

        child = openChild(main, "时政");
        row = DefaultTabs.awaitRow(child.get().findViewById(R.id.living_recycle_view), "今日关注");
        assertEquals("3", DefaultTabs.text(row, R.id.living_dianzan));
        // The selected-like icon on reopening shows the like is remembered for this user.
        assertEquals(R.mipmap.comon_like_select, icon(row));

        row.findViewById(R.id.detail_click_layout).performClick();
        DemandDetailActivity detail = DefaultTabs.follow(child.get(), DemandDetailActivity.class).get();
        AppHost.await(() -> "今日关注".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()), 10000);
        // Opening the detail from the row body must not show any popup window.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
