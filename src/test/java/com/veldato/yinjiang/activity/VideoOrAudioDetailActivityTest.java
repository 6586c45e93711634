/*
 * Exercises the video article screen under Robolectric. One test reads the article and its comment
 * count, logs in from the comment bar and sends a comment, then reopens the article to see the
 * count and the list include it. The other test drives the video player into full screen and back.
 * The open helper builds VideoOrAudioDetailActivity with the article id in the article extra and
 * waits until the bottom bar is shown and the comment list has an adapter, so every check starts
 * on a loaded screen. Login and the comment input popup come from ArticleDetailActivityTest's
 * helpers.
 */
package com.veldato.yinjiang.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.widget.ComonEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J24: a video article: its details, the comment list and the bar, and the player. The way here is SearchActivityTest's. */
@RunWith(RobolectricTestRunner.class)
public class VideoOrAudioDetailActivityTest {

    @Test
    public void videoArticleListsCommentsAndTakesANewOne() {
        AppHost.startAppAgainstBackend();
        VideoOrAudioDetailActivity detail = open("a11");
        List<String> texts = AppHost.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("纪录片《山水本县》开播"));
        assertTrue(texts.contains("播放100次"));
        ComonEditLayout bar = detail.findViewById(R.id.bottom_layout);
        // The count shown before commenting is kept as a number so that the reopened screen can be
        // checked for exactly one more.
        int count = Integer.parseInt(bar.commentCountText.getText().toString());

        // Tapping the comment text with no user logged in starts a login, which is completed
        // before the input popup is taken from the bar.
        bar.commentText.performClick();
        ArticleDetailActivityTest.logIn(AppHost.follow(detail));
        PopupWindow input = ArticleDetailActivityTest.commentInput(bar);
        ((EditText) input.getContentView().findViewById(R.id.conment_et)).setText("纪录片拍得很美");
        input.getContentView().findViewById(R.id.commmet_send).performClick();
        // The send is checked only by its toast; the new comment itself is looked for on a freshly
        // opened screen.
        AppHost.await(() -> "评论成功，等待审核".equals(ShadowToast.getTextOfLatestToast()), 5000);

        VideoOrAudioDetailActivity again = open("a11");
        assertEquals(String.valueOf(count + 1), ((ComonEditLayout) again.findViewById(R.id.bottom_layout)).commentCountText.getText().toString());
        RecyclerView comments = again.findViewById(R.id.comment_recycleview);
        List<String> first = AppHost.visibleTexts(comments.getChildAt(0));
        // The newest comment is expected in the first row, under the logged-in user's name.
        assertEquals("示例用户", first.get(0));
        assertTrue(first.contains("纪录片拍得很美"));
    }

    @Test
    public void playerGetsTheMediaAndGoesFullScreenAndBack() {
        AppHost.startAppAgainstBackend();
        VideoOrAudioDetailActivity detail = open("a11");
        StandardGSYVideoPlayer player = detail.findViewById(R.id.detail_player);
        assertEquals(View.GONE, player.getTitleTextView().getVisibility());
        player.getStartButton().performClick();
        // getCurrentState must read 2 right after the start tap, with no wait in between.
        assertEquals(2, player.getCurrentState());

        View normalParent = (View) player.getParent();
        // Full screen moves the player under the window's content view and requests landscape; the
        // old parent is kept to check that it comes back.
        player.getFullscreenButton().performClick();
        assertEquals(android.R.id.content, ((View) player.getParent()).getId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());

        // The first back leaves full screen, returning the player to its old parent and to
        // portrait without finishing; only the second back finishes the screen.
        detail.onBackPressed();
        assertSame(normalParent, player.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /** The screen as the video rows start it, once the details and the comment list are shown. */
    private static VideoOrAudioDetailActivity open(String articleid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoOrAudioDetailActivity.class).putExtra("article", articleid);
        VideoOrAudioDetailActivity detail = Robolectric.buildActivity(VideoOrAudioDetailActivity.class, intent).setup().get();
        RecyclerView comments = detail.findViewById(R.id.comment_recycleview);
        // The wait needs both the bottom bar to be visible and the comment adapter to be set, up
        // to 5000 ms; another 200 ms then lets the rows lay out.
        AppHost.await(() -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE
                && comments.getAdapter() != null, 5000);
        AppHost.run(200);
        return detail;
    }
}
