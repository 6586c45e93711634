/*
 * Robolectric tests drive the live detail screen end to end. openDetail reaches it from the main
 * activity's live tab by tapping a named row's comment area, and the other helpers read a label,
 * wait for a comment to appear and send a comment through the popup input. The first test checks
 * the item's fields, logs in, comments and likes, then reopens the item to see that both changes
 * outlast the screen. The second test first opens the item while the comment list call is out of
 * service, then checks that a guest's like leads to login without changing the count and that a
 * blank comment is refused.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.LiveFragment;
import com.veldato.yinjiang.fragment.LivingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a live item's detail: its data, the comment list, sending a comment, like. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class LiveDetailActivityTest {

    /** Opens the live tab and taps the comment count of the live item with this name. */
    private static Activity openDetail(MainActivity main, String name) {
        // The live page is reached through the second bottom tab, secondlayout, which the default
        // tabs map to LiveFragment, as MainActivityTest's default-tab test shows.
        LiveFragment live = DefaultTabs.open(main, R.id.secondlayout, LiveFragment.class);
        // The live list is not the LiveFragment's own view but one of its child fragments, so it
        // is picked out of the child fragment manager by class.
        LivingFragment now = DefaultTabs.child(live.getChildFragmentManager().getFragments(), LivingFragment.class);
        RecyclerView list = now.getView().findViewById(R.id.living_recycle_view);
        // awaitRow waits until a row showing this name is bound; the click goes to that row's
        // comment_layout, which is what the next check expects to open the detail screen.
        DefaultTabs.awaitRow(list, name).findViewById(R.id.comment_layout).performClick();
        // The instanceof check fails the test at once if the tap started any other screen.
        Activity detail = AppHost.follow(main);
        assertTrue(detail instanceof LiveDetailActivity);
        return detail;
    }

    /**
     * A view with this id that is not a TextView throws ClassCastException here.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Comments arrive after the screen opens, so the list is polled with a bound of 10000 until
     * content is among its visible texts.
     */
    private static void awaitComment(Activity detail, String content) {
        View list = detail.findViewById(R.id.comment_recycleview);
        AppHost.await(() -> AppHost.visibleTexts(list).contains(content), 10000);
    }

    /** Taps the bar's comment field, types the text into the input that opens and sends it. */
    private static void comment(Activity detail, String content) {
        detail.findViewById(R.id.comment_txt).performClick();
        // The input is not in the activity's layout but opens as a popup window, so it is found
        // through the application shadow's latest popup.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) input.findViewById(R.id.conment_et)).setText(content);
        // Sending reads whatever text was set just before, so a blank string reaches the screen's
        // own check.
        input.findViewById(R.id.commmet_send).performClick();
    }

    @Test
    public void showsTheItemWithItsCommentsAndTakesACommentAndALike() {
        // launch gives the main screen with default tabs, which is what puts LiveFragment behind
        // secondlayout.
        MainActivity main = DefaultTabs.launch();
        Activity detail = openDetail(main, "两会特别直播");
        assertEquals("两会特别直播", text(detail, R.id.title));
        // Only the label's prefix is fixed; the time and the count depend on data, so the count is
        // matched as 播放, one or more digits, 次.
        assertTrue(text(detail, R.id.time).startsWith("直播时间: "));
        assertTrue(text(detail, R.id.play_count).matches("播放\\d+次"));
        // This comment must already be listed for the item before the test writes anything.
        awaitComment(detail, "直播很清晰。");

        // The first tap on the comment bar comes from a guest, so logIn is run on the detail
        // screen before comment() taps the bar again.
        detail.findViewById(R.id.comment_txt).performClick();
        DefaultTabs.logIn(detail, "13940000011");
        comment(detail, "画面很稳");
        // The toast says the comment awaits review, yet the reopen below still expects it in the
        // list.
        AppHost.await(() -> "评论成功，等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The count is read before the like, so the expectation is relative: 7 before the tap must
        // become 8.
        int likes = Integer.parseInt(text(detail, R.id.like_count));
        detail.findViewById(R.id.dianzan).performClick();
        AppHost.await(() -> String.valueOf(likes + 1).equals(text(detail, R.id.like_count)), 10000);
        // Finishing makes the second openDetail build a new detail activity that loads everything
        // afresh.
        detail.finish();

        Activity again = openDetail(main, "两会特别直播");
        awaitComment(again, "画面很稳");
        // Read without a wait of its own; it relies on awaitComment having given the item's data
        // time to load.
        assertEquals(String.valueOf(likes + 1), text(again, R.id.like_count));
    }

    @Test
    public void refusesABlankCommentAndAsksAGuestToLogIn() {
        MainActivity main = DefaultTabs.launch();
        // an error page instead of the comments leaves the item shown
        Backend.outOfService(() -> {
            // run(1000) lets the failing comment request finish before the title is checked.
            Activity first = openDetail(main, "城市早高峰路况");
            AppHost.run(1000);
            assertEquals("城市早高峰路况", text(first, R.id.title));
            first.finish();
        }, "Interaction/getUserCommentList");
        // Outside outOfService the comment list call works again for this second open.
        Activity detail = openDetail(main, "城市早高峰路况");
        String likes = text(detail, R.id.like_count);
        // A guest's like opens LoginActivity instead of counting; after 500 ms the label text must
        // equal the value read before the tap.
        detail.findViewById(R.id.dianzan).performClick();
        assertTrue(AppHost.follow(detail) instanceof LoginActivity);
        AppHost.run(500);
        assertEquals(likes, text(detail, R.id.like_count));

        detail.findViewById(R.id.comment_txt).performClick();
        // The guest is logged in here so that the blank check below is the one reached, not login.
        DefaultTabs.logIn(detail, "13940000012");
        // Three spaces count as empty: the toast 请输入评论 is shown and the input popup stays open.
        comment(detail, "   ");
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
