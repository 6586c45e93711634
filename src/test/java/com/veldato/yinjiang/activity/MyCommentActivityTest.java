/*
 * Robolectric tests check the my-comments screen: each comment with its article's title, deleting
 * after a confirm dialog, a failed refresh or load that keeps what is shown, and the comment
 * adapter rebinding a row. commentsOf is the shared setup: it logs in a new user, posts comments
 * on a2 then a1 through ChannelApi, waits until personCenter/getMyComment lists each, and returns
 * the screen once two rows are there. rows() and tapDelete() work on the laid-out rows; tapDelete
 * also checks the dialog's question before pressing the given button.
 */
package com.veldato.yinjiang.activity;

import com.veldato.yinjiang.Backend;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldato.module.common.Model.CommentBean;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.CommentAdapter2;
import com.veldato.yinjiang.fragment.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J40: my comments with their articles, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {

    /** A new logged-in user who commented on article a2 and then on a1 through ChannelApi; the screen opened. */
    private static MyCommentActivity commentsOf(String phone) throws Exception {
        AppHost.startAppAgainstBackend();
        Backend.user(phone);
        MineFragmentTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        for (String id : new String[]{"a2", "a1"}) {
            ChannelApi.comment("1", id, "评论" + id);
            AppHost.await(() -> comments().contains("评论" + id), 10000);
        }
        MyCommentActivity screen = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        AppHost.await(() -> list.getAdapter().getItemCount() == 2, 10000);
        return screen;
    }

    /**
     * Backend.call's exception is rethrown unchecked so callers need no throws clause.
     */
    private static String comments() {
        try {
            return Backend.call("personCenter/getMyComment", "{}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "comment / article title" of each row shown. */
    private static List<String> rows(MyCommentActivity screen) {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row reads as comment, then article title, for example 评论a1 / 本县新区今日正式挂牌.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.commentContent)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.article_title)).getText());
        }
        return rows;
    }

    private static void tapDelete(MyCommentActivity screen, int row, int button) {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        list.getChildAt(row).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否确定删除该评论", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button is one of AlertDialog's BUTTON_ constants, positive to delete and negative to
        // cancel.
        dialog.getButton(button).performClick();
    }

    @Test
    public void commentsAreListedWithTheirArticlesAndDeletingOneRemovesIt() throws Exception {
        MyCommentActivity screen = commentsOf("13960000031");
        // Newest first: a1 was commented last, so it heads the list.
        assertEquals(Arrays.asList("评论a1 / 本县新区今日正式挂牌", "评论a2 / 全市重点项目集中开工"), rows(screen));

        // Deleting row 0 removes the a1 comment; the toast, the remaining row and the backend list
        // each confirm it.
        tapDelete(screen, 0, AlertDialog.BUTTON_POSITIVE);
        AppHost.await(() -> rows(screen).size() == 1, 10000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("评论a2 / 全市重点项目集中开工"), rows(screen));
        assertFalse(comments().contains("评论a1"));
    }

    @Test
    public void aFailedLoadKeepsTheShownCommentsAndAsksForTheSamePageAgain() throws Exception {
        MyCommentActivity screen = commentsOf("13960000033");
        RecyclerView list = screen.findViewById(R.id.recycleView);
        // a failed refresh shows the comments kept from before, as the screen's own
        Backend.outOfService(() -> {
            screen.refresh();
            AppHost.run(1000);
        }, "personCenter/getMyComment");
        // After the failed refresh the two rows shown before are still there.
        assertEquals(2, rows(screen).size());
        // Deleting still works on the rows kept through the failed refresh.
        tapDelete(screen, 0, AlertDialog.BUTTON_POSITIVE);
        AppHost.await(() -> rows(screen).size() == 1, 10000);

        // one on a20, a video whose cover is separators only, which is listed without a picture
        for (int i = 1; i <= 10; i++) {
            // Posted straight to Interaction/userComment: 评论1 on a20, then 评论2 to 评论10 on a5.
            Backend.call("Interaction/userComment", "{\"type\":\"1\",\"targetid\":\"" + (i == 1 ? "a20" : "a5")
                    + "\",\"comment_content\":\"评论" + i + "\"}");
        }
        // With a2's comment still there, eleven exist, so a refresh shows one page of ten and
        // loadMore must bring the eleventh.
        screen.refresh();
        AppHost.await(() -> list.getAdapter().getItemCount() == 10, 10000);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // 评论1, the comment on a20, is still shown as text.
        assertTrue(AppHost.visibleTexts(list).contains("评论1"));
        Backend.outOfService(() -> {
            // This load fails and adds nothing; the next loadMore must request the same page
            // again.
            screen.loadMore();
            AppHost.run(1000);
        }, "personCenter/getMyComment");
        assertEquals(10, list.getAdapter().getItemCount());
        screen.loadMore();
        AppHost.await(() -> list.getAdapter().getItemCount() == 11, 10000);
    }

    @Test
    public void aRowBoundAgainShowsTheCommentCountOfItsNewArticle() {
        // No login is needed: the adapter is built from beans parsed by Gson.
        AppHost.startAppAgainstBackend();
        List<CommentBean> comments = new Gson().fromJson("[{\"newsArticleVo\":{\"title\":\"甲\",\"content_type\":1,\"commentNumber\":0}},"
                + "{\"newsArticleVo\":{\"title\":\"乙\",\"content_type\":1,\"commentNumber\":3}}]", new TypeToken<List<CommentBean>>() {
        }.getType());
        CommentAdapter2 adapter = new CommentAdapter2(comments, RuntimeEnvironment.getApplication());
        // One row is created and bound twice, so the second bind must undo what the first set.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        TextView count = row.itemView.findViewById(R.id.comment);
        adapter.onBindViewHolder(row, 0);
        // commentNumber 0 hides the count; the next bean's 3 shows it again as 3评论.
        assertEquals(View.GONE, count.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("3评论", count.getText().toString());
    }

    @Test
    public void cancellingKeepsTheCommentAndARefusedDeleteShowsTheReason() throws Exception {
        MyCommentActivity screen = commentsOf("13960000032");
        // Cancel leaves the a1 comment at the backend after 500 ms.
        tapDelete(screen, 0, AlertDialog.BUTTON_NEGATIVE);
        AppHost.run(500);
        assertTrue(comments().contains("评论a1"));

        String reply = comments();
        // Takes the first commentid value in the reply: 13 is the length of the "commentid":"
        // prefix, and the id runs to the next quote.
        String id = reply.substring(reply.indexOf("\"commentid\":\"") + 13, reply.indexOf("\"", reply.indexOf("\"commentid\":\"") + 13));
        // Removing the comment at the backend first makes the screen's own delete refused; the
        // toast carries 评论不存在 and both rows stay.
        Backend.call("personCenter/removeMyComment", "{\"commentid\":\"" + id + "\"}");
        tapDelete(screen, 0, AlertDialog.BUTTON_POSITIVE);
        AppHost.await(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(2, rows(screen).size());
    }
}
