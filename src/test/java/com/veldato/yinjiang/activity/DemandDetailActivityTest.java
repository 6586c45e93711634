/*
 * Covers DemandDetailActivity for an on-demand video: title and upload time from the server, a
 * recorded play, comments shown and sent through a popup input, and a like. page opens the
 * on-demand tab, selects a tab by index, and returns the video list of the DemandDetailFragment
 * whose channelId argument matches. The first test sends a comment and a like, closes the screen,
 * and reopens the same row to read the changes back. The second enters through a row's comment
 * button and checks that a video without comments hides its comment controls.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.DemandDetailFragment;
import com.veldato.yinjiang.fragment.DemandFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: an on-demand video's detail: server data, play record, comments, sending a comment, like. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class DemandDetailActivityTest {

    /** The video list of the on-demand tab's page of this channel (tab index). */
    private static RecyclerView page(MainActivity main, int tab, String channelid) {
        DemandFragment demand = DefaultTabs.open(main, R.id.thirdlayout, DemandFragment.class);
        TabLayout tabs = demand.getView().findViewById(R.id.home_viewpager_tab);
        // Waits until the tab at that index exists, since the tabs are filled from a server reply.
        AppHost.await(() -> tabs.getTabCount() > tab, 10000);
        tabs.getTabAt(tab).select();
        AppHost.run(300);
        // Scans every child fragment because more than one page may be alive; the channelId
        // argument picks the right one, and no match fails the test.
        for (Fragment f : demand.getChildFragmentManager().getFragments()) {
            if (f instanceof DemandDetailFragment && channelid.equals(f.getArguments().getString("channelId"))) {
                return f.getView().findViewById(R.id.living_recycle_view);
            }
        }
        throw new AssertionError("no page " + channelid);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static PopupWindow input() {
        // The application's latest popup serves as the comment input; it is null until some popup
        // has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void showsTheVideoRecordsThePlayAndTakesACommentAndALike() {
        MainActivity main = DefaultTabs.launch();
        RecyclerView list = page(main, 0, "d1");
        DefaultTabs.awaitRow(list, "社会广角").findViewById(R.id.detail_click_layout).performClick();
        ActivityController<DemandDetailActivity> screen = DefaultTabs.follow(main, DemandDetailActivity.class);
        Activity detail = screen.get();
        AppHost.await(() -> "社会广角".equals(text(detail, R.id.title)), 10000);
        assertTrue(text(detail, R.id.time).startsWith("上传于"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout).getVisibility());

        // The first tap without a user leads to log-in; the second tap opens the input popup.
        detail.findViewById(R.id.comment_txt).performClick();
        DefaultTabs.logIn(detail, "13940000041");
        detail.findViewById(R.id.comment_txt).performClick();
        View popup = input().getContentView();
        ((EditText) popup.findViewById(R.id.conment_et)).setText("拍得真好");
        popup.findViewById(R.id.commmet_send).performClick();
        // This toast text is the success message for a comment sent for review.
        AppHost.await(() -> "评论成功，等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000);
        detail.findViewById(R.id.dianzan).performClick();
        AppHost.await(() -> "3".equals(text(detail, R.id.like_count)), 10000);
        DefaultTabs.back(screen);

        View row = DefaultTabs.awaitRow(list, "社会广角");
        row.findViewById(R.id.detail_click_layout).performClick();
        Activity again = DefaultTabs.follow(main, DemandDetailActivity.class).get();
        // The reopened screen loads from the server again, so the comment and the like show only
        // if they were stored.
        AppHost.await(() -> AppHost.visibleTexts(again.findViewById(R.id.comment_recycleview)).contains("拍得真好"), 10000);
        AppHost.await(() -> "3".equals(text(again, R.id.like_count)), 10000);
        // the first opening's play record reached the server (50 plays in its data)
        assertTrue(Integer.parseInt(text(again, R.id.play_count).replaceAll("\\D", "")) > 50);
        // The row kept from before now shows one comment.
        assertEquals("1", DefaultTabs.text(row, R.id.comment));
    }

    @Test
    public void commentTapOpensTheInputAndAVideoWithoutCommentsHidesThem() {
        MainActivity main = DefaultTabs.launch();
        RecyclerView list = page(main, 0, "d1");
        View row = DefaultTabs.awaitRow(list, "本县新闻联播");
        // Same pattern of tap, log in and tap again, this time from the row's comment button; the
        // detail screen then opens with the input already showing.
        row.findViewById(R.id.comment_layout).performClick();
        DefaultTabs.logIn(main, "13940000042");
        row.findViewById(R.id.comment_layout).performClick();
        Activity detail = DefaultTabs.follow(main, DemandDetailActivity.class).get();
        AppHost.await(() -> input() != null && input().isShowing(), 10000);
        assertTrue(AppHost.visibleTexts(detail.findViewById(R.id.comment_recycleview)).contains("每天必看。"));

        // Tab index 3 holds channel d4, whose cartoon row hides the comment button; its detail
        // screen hides the comment entry as well.
        View cartoon = DefaultTabs.awaitRow(page(main, 3, "d4"), "动画：小小消防员");
        assertEquals(View.GONE, cartoon.findViewById(R.id.comment_layout).getVisibility());
        cartoon.findViewById(R.id.detail_click_layout).performClick();
        Activity noComments = DefaultTabs.follow(main, DemandDetailActivity.class).get();
        AppHost.await(() -> "动画：小小消防员".equals(text(noComments, R.id.title)), 10000);
        assertEquals(View.GONE, noComments.findViewById(R.id.comment_txt).getVisibility());
    }
}
