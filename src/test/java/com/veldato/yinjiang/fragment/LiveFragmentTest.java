/*
 * Exercises the live tab's lists of live-now, upcoming and finished broadcasts against the test
 * backend, through DefaultTabs helpers that launch the app, open a tab, wait for rows by text and
 * pull to refresh. page() switches the inner TabLayout and returns the RecyclerView of that
 * phase's child fragment, tab 0, 1 and 2 mapping to LivingFragment, AfterLiveFragment and
 * LivefinishFragment. The tests check that refresh and backend errors keep the item count, that
 * likes and collects survive a refresh, that overlapping first loads do not repeat rows, and that
 * opening a detail records a play. The h1400dp qualifier gives a tall screen, so a RecyclerView
 * lays out more rows at once.
 */
package com.veldato.yinjiang.fragment;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.LiveDetailActivity;
import com.veldato.yinjiang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.host.AppHost;

import static com.veldato.yinjiang.DefaultTabs.awaitRow;
import static com.veldato.yinjiang.DefaultTabs.row;
import static com.veldato.yinjiang.DefaultTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: the live tab's three lists (live now, upcoming, finished), like, collect, play record, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class LiveFragmentTest {

    /**
     * Selecting the tab and running 300 lets the child fragment be created; DefaultTabs.child then
     * picks it by type from the child fragment manager.
     */
    private static RecyclerView page(LiveFragment live, int tab, Class<? extends Fragment> type) {
        ((TabLayout) live.getView().findViewById(R.id.live_tab)).getTabAt(tab).select();
        AppHost.run(300);
        Fragment page = DefaultTabs.child(live.getChildFragmentManager().getFragments(), type);
        return page.getView().findViewById(R.id.living_recycle_view);
    }

    private static int icon(View row, int id) {
        // Turns the ImageView's drawable back into the resource id it was created from, so icons
        // can be compared with R.mipmap ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsEachPhaseAndKeepsLikeAndCollectAcrossRefresh() {
        MainActivity main = DefaultTabs.launch();
        LiveFragment live = DefaultTabs.open(main, R.id.secondlayout, LiveFragment.class);
        RecyclerView upcoming = page(live, 1, AfterLiveFragment.class);
        awaitRow(upcoming, "乡村振兴论坛");
        awaitRow(upcoming, "校园音乐节");
        RecyclerView finished = page(live, 2, LivefinishFragment.class);
        assertEquals("非遗展演", text(awaitRow(finished, "非遗展演"), R.id.title));
        // Finished items are expected to show an empty label rather than a phase text.
        assertEquals("the label states no phase", "", text(row(finished, "非遗展演"), R.id.afterliving_tip));
        awaitRow(finished, "马拉松赛事回放");
        int ended = finished.getAdapter().getItemCount();
        DefaultTabs.pullToRefresh(finished);
        // Refresh replaces the list instead of appending, so the count stays.
        assertEquals(ended, finished.getAdapter().getItemCount());
        // an error page instead of the list shows the one kept from before
        Backend.outOfService(() -> DefaultTabs.pullToRefresh(finished), "liveBroad/liveBroadList");
        assertEquals(ended, finished.getAdapter().getItemCount());
        RecyclerView now = page(live, 0, LivingFragment.class);
        awaitRow(now, "两会特别直播");
        View row = awaitRow(now, "城市早高峰路况");
        // Starting values for this row: 1 like, 0 comments.
        assertEquals("1", text(row, R.id.living_dianzan));
        assertEquals("0", text(row, R.id.comment));

        // The first tap comes while logged out; since the count later reads 2, up from 1, that tap
        // is not counted.
        row.findViewById(R.id.like_layout).performClick();
        DefaultTabs.logIn(main, "13940000001");
        row.findViewById(R.id.like_layout).performClick();
        row.findViewById(R.id.collection).performClick();
        AppHost.run(1000);

        // a finished one liked, then unliked: its count goes up, and down again at once
        page(live, 2, LivefinishFragment.class);
        int likes = Integer.parseInt(text(awaitRow(finished, "非遗展演"), R.id.living_dianzan));
        awaitRow(finished, "非遗展演").findViewById(R.id.like_layout).performClick();
        // Waits up to 5000 for the count to read likes + 1, e.g. 3 becoming 4.
        AppHost.await(() -> String.valueOf(likes + 1).equals(text(awaitRow(finished, "非遗展演"), R.id.living_dianzan)), 5000);
        AppHost.run(500);
        View liked = awaitRow(finished, "非遗展演");
        liked.findViewById(R.id.like_layout).performClick();
        // Checked with no run in between, so the unlike must show in the row at once, e.g. 4 back
        // to 3.
        assertEquals(String.valueOf(likes), text(liked, R.id.living_dianzan));
        AppHost.run(1000);
        page(live, 0, LivingFragment.class);

        int lives = now.getAdapter().getItemCount();
        DefaultTabs.pullToRefresh(now);
        // The row is looked up again because the refresh rebinds the list.
        row = awaitRow(now, "城市早高峰路况");
        assertEquals(lives, now.getAdapter().getItemCount());
        assertEquals("2", text(row, R.id.living_dianzan));
        // Liked and collected state comes back after the refresh as the selected icons.
        assertEquals(R.mipmap.living_like_select, icon(row, R.id.like_img));
        assertEquals(R.mipmap.collection_select, icon(row, R.id.collection));
        // the like of a live-now item leaves the upcoming list as it was
        View other = awaitRow(page(live, 1, AfterLiveFragment.class), "乡村振兴论坛");
        assertEquals("1", text(other, R.id.living_dianzan));
        assertEquals(R.mipmap.living_like, icon(other, R.id.like_img));
    }

    @Test
    public void theFirstLoadShowsEachUpcomingBroadcastOnce() {
        // Counts the upcoming broadcasts the backend returns by splitting on "liveid": two
        // occurrences give three pieces, hence the minus one.
        int upcoming = Backend.call("liveBroad/liveBroadList", "{\"type\":\"1\"}").split("\"liveid\"").length - 1;
        MainActivity main = DefaultTabs.launch();
        LiveFragment live = DefaultTabs.open(main, R.id.secondlayout, LiveFragment.class);
        synchronized (AppHost.backend()) { // the backend answers nothing until the page has sent all it sends
            ((TabLayout) live.getView().findViewById(R.id.live_tab)).getTabAt(1).select();
            // idle() runs the queued main-looper work while the lock is held, so the requests made
            // on selecting the tab are sent before any is answered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Selects tab 1 again through page() to fetch its list.
        RecyclerView list = page(live, 1, AfterLiveFragment.class);
        awaitRow(list, "校园音乐节");
        AppHost.run(1000);
        // The row count must equal the backend's, so the overlapping first loads add no
        // duplicates.
        assertEquals(upcoming, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAnUpcomingItemRecordsThePlayAndOpensItsDetail() {
        MainActivity main = DefaultTabs.launch();
        LiveFragment live = DefaultTabs.open(main, R.id.secondlayout, LiveFragment.class);
        RecyclerView upcoming = page(live, 1, AfterLiveFragment.class);
        awaitRow(upcoming, "校园音乐节").findViewById(R.id.detail_click_layout).performClick();
        Activity detail = AppHost.follow(main);
        assertTrue(detail instanceof LiveDetailActivity);
        assertEquals("校园音乐节", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // The play count text before the second open, e.g. "播放12次".
        String first = ((TextView) detail.findViewById(R.id.play_count)).getText().toString();
        detail.finish();
        AppHost.run(500);

        int broadcasts = upcoming.getAdapter().getItemCount();
        DefaultTabs.pullToRefresh(upcoming);
        // Refreshing keeps the number of broadcasts.
        assertEquals(broadcasts, upcoming.getAdapter().getItemCount());
        awaitRow(upcoming, "校园音乐节").findViewById(R.id.detail_click_layout).performClick();
        detail = AppHost.follow(main);
        // Strips non-digits: "播放12次" gives 12, and the second open must then read "播放13次".
        int before = Integer.parseInt(first.replaceAll("\\D", ""));
        assertEquals("播放" + (before + 1) + "次", ((TextView) detail.findViewById(R.id.play_count)).getText().toString());
    }
}
