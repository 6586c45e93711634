/*
 * Tests the article detail screen against the backend AppHost runs. One test reads article a10,
 * comments after being sent to log in, likes and collects, then reopens the screen to see the
 * backend kept the counts and flags, and undoes both. One checks that with no user every bar
 * button starts LoginActivity and that a blank comment is not sent. One checks that the bar hides
 * comments for a9 and that an unknown id shows the empty layout. The helper open builds the screen
 * from an intent with the article id and waits until the bar is shown, the sign that the details
 * have loaded.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.widget.ComonEditLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23: an article's content and its bar: comment (after logging in), like and unlike, collect and
 * uncollect, with the counts the stand-in keeps. The way here from the search is SearchActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    @Test
    public void readCommentLikeAndCollectAnArticle() {
        AppHost.startAppAgainstBackend();
        ArticleDetailActivity detail = open("a10");
        ComonEditLayout bar = detail.findViewById(R.id.bottom_layout);
        assertEquals("老街改造完成 焕发新颜", ((android.widget.TextView) detail.findViewById(R.id.title)).getText().toString());
        String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + AppHost.backend().getPort() + "/page/article-a10", page);
        // The comment count is read as it stands, and the reopened screen must show one more; the
        // like count starts at 3.
        int comments = Integer.parseInt(bar.commentCountText.getText().toString());
        assertEquals("3", bar.likeCountText.getText().toString());

        // With no user the comment text starts LoginActivity; logIn finishes it, and commentInput
        // then taps the comment text again, now as a logged-in user.
        bar.commentText.performClick();
        logIn(AppHost.follow(detail));
        PopupWindow input = commentInput(bar);
        ((EditText) input.getContentView().findViewById(R.id.conment_et)).setText("老街改得真好");
        input.getContentView().findViewById(R.id.commmet_send).performClick();
        // The popup closes as soon as send is tapped, before the reply, so the toast is awaited
        // after.
        assertFalse(input.isShowing());
        AppHost.await(() -> "评论成功，等待审核".equals(ShadowToast.getTextOfLatestToast()), 5000);

        bar.likeButton.performClick();
        // The await waits for the reply to set liked; the count then reads 4, one above the 3 of
        // before.
        AppHost.await(() -> bar.liked, 5000);
        assertEquals("4", bar.likeCountText.getText().toString());
        bar.collectButton.performClick();
        AppHost.await(() -> bar.collected, 5000);

        // Each open builds a new screen that loads the article again, so these values come from
        // the backend and not from the first screen's fields.
        ComonEditLayout again = open("a10").findViewById(R.id.bottom_layout);
        assertEquals(String.valueOf(comments + 1), again.commentCountText.getText().toString());
        assertEquals("4", again.likeCountText.getText().toString());
        assertTrue(again.liked && again.collected);

        // Tapping like and collect again undoes them: the count drops back to 3 and a third fresh
        // screen shows neither flag.
        again.likeButton.performClick();
        AppHost.await(() -> !again.liked, 5000);
        assertEquals("3", again.likeCountText.getText().toString());
        again.collectButton.performClick();
        AppHost.await(() -> !again.collected, 5000);
        ComonEditLayout third = open("a10").findViewById(R.id.bottom_layout);
        assertEquals("3", third.likeCountText.getText().toString());
        assertFalse(third.liked || third.collected);
    }

    @Test
    public void loggedOutBarLeadsToLoginAndEmptyCommentIsNotSent() {
        AppHost.startAppAgainstBackend();
        ArticleDetailActivity detail = open("a10");
        ComonEditLayout bar = detail.findViewById(R.id.bottom_layout);
        // Each of the four buttons must start LoginActivity while Constant.user is null;
        // getNextStartedActivity takes each intent off the queue, so each round sees only its own.
        for (View button : new View[]{bar.commentText, bar.commentButton, bar.likeButton, bar.collectButton}) {
            button.performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // No like went through while logged out.
        assertEquals("3", bar.likeCountText.getText().toString());

        // A bare User in Constant.user is enough for the comment text to open the input rather
        // than start LoginActivity.
        Constant.user = new com.veldato.module.common.Model.User();
        String comments = bar.commentCountText.getText().toString();
        PopupWindow input = commentInput(bar);
        ((EditText) input.getContentView().findViewById(R.id.conment_et)).setText("  ");
        input.getContentView().findViewById(R.id.commmet_send).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        ComonEditLayout again = open("a10").findViewById(R.id.bottom_layout);
        assertEquals(comments, again.commentCountText.getText().toString());
    }

    @Test
    public void barFollowsWhatTheArticleAllowsAndAnUnknownArticleShowsEmpty() {
        AppHost.startAppAgainstBackend();
        // For a9 the comment text and comment count are hidden, while the like part stays shown.
        ComonEditLayout bar = open("a9").findViewById(R.id.bottom_layout);
        assertEquals(View.GONE, bar.commentText.getVisibility());
        assertEquals(View.GONE, bar.commentLayout.getVisibility());
        assertEquals(View.VISIBLE, bar.likeLayout.getVisibility());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article", "a999");
        // a999 has no article at the backend, so the screen shows nocontentlayout and hides both
        // the web view and the bar.
        Activity missing = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        AppHost.await(() -> missing.findViewById(R.id.nocontentlayout).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, missing.findViewById(R.id.webviewlayout).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.bottom_layout).getVisibility());
    }

    /** The detail screen as the article rows start it, once its details are shown. */
    static ArticleDetailActivity open(String articleid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article", articleid);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        ComonEditLayout bar = detail.findViewById(R.id.bottom_layout);
        // The bar showing marks the details as loaded; for an unknown article it stays hidden,
        // which is why the a999 case builds its screen without open.
        AppHost.await(() -> bar.getVisibility() == View.VISIBLE, 5000);
        return detail;
    }

    /** Logs the seeded user in on the app's login screen. */
    static void logIn(Activity login) {
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(com.veldato.module.common.R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(com.veldato.module.common.R.id.et_pwd)).setText("12345678");
        login.findViewById(com.veldato.module.common.R.id.login_text).performClick();
        // Waits for both the user being set and the login screen finishing, so the caller goes on
        // with a screen that sees the user.
        AppHost.await(() -> Constant.user != null && login.isFinishing(), 5000);
    }

    /** Taps "write a comment" and returns the input popup it shows. */
    static PopupWindow commentInput(ComonEditLayout bar) {
        bar.commentText.performClick();
        // The popup is the latest popup window the application's shadow has recorded.
        PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(input.isShowing());
        return input;
    }
}
