/*
 * Robolectric tests check the collections screen against the backend: which articles are listed,
 * removing one, and loading further pages. userWithCollections logs in a new user and collects
 * each article through ChannelApi, waiting after each until the backend's
 * personCenter/getMyCollect reply contains it, so the collections are made in argument order.
 * titles() lays the list out large enough for every row and reads each row's title.
 */
package com.veldato.yinjiang.activity;

import com.veldato.yinjiang.Backend;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J39: my collections, paged, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class MyCollecttionActivityTest {

    /** A new logged-in user who collected these articles through ChannelApi, the first one oldest. */
    private static void userWithCollections(String phone, String... articleids) throws Exception {
        AppHost.startAppAgainstBackend();
        Backend.user(phone);
        MineFragmentTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        for (String id : articleids) {
            ChannelApi.collect("1", id);
            AppHost.await(() -> collections().contains("\"articleid\":\"" + id + "\""), 10000);
        }
    }

    /**
     * Backend.call's exception is rethrown unchecked so callers need no throws clause; pageSize 50
     * covers more than any test collects.
     */
    private static String collections() {
        try {
            return Backend.call("personCenter/getMyCollect", "{\"pageSize\":\"50\"}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The titles of the rows shown. */
    private static List<String> titles(RecyclerView list) {
        // Measuring and laying out at 480 by 4000 makes the RecyclerView attach a child for each
        // row these tests hold, so getChildCount covers them all.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.article_title);
            if (title == null) title = list.getChildAt(i).findViewById(R.id.title); // a video's row
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void collectedArticlesAreListedAndDeletingOneRemovesIt() throws Exception {
        // a20, a video whose cover is separators only, is listed without a picture
        userWithCollections("13960000021", "a20", "a1", "a2");
        MyCollecttionActivity screen = Robolectric.buildActivity(MyCollecttionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        AppHost.await(() -> list.getAdapter().getItemCount() == 3, 10000);
        // Rows come newest first: a2, a1, then a20, collected first.
        assertEquals(Arrays.asList("全市重点项目集中开工", "本县新区今日正式挂牌", "视听：山歌传唱"), titles(list));

        // Row 0 is a2, the newest, so its delete must remove a2 at the backend.
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        AppHost.await(() -> list.getAdapter().getItemCount() == 2, 10000);
        assertFalse(collections().contains("\"a2\""));
        assertEquals(Arrays.asList("本县新区今日正式挂牌", "视听：山歌传唱"), titles(list));
    }

    @Test
    public void loadMoreAddsTheNextPageUntilTheLastOneAndAsksForAFailedPageAgain() throws Exception {
        // Twelve collections make a first page of ten and a second page of two.
        userWithCollections("13960000022", "a1", "a2", "a5", "a8", "a9", "a10", "a12", "a13", "a15", "a16", "a17", "a18");
        MyCollecttionActivity screen = Robolectric.buildActivity(MyCollecttionActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycleView);
        AppHost.await(() -> list.getAdapter().getItemCount() == 10, 10000);
        Backend.outOfService(() -> {
            // This loadMore fails while getMyCollect is out of service and adds nothing; the next
            // loadMore must ask for that same page again and get the last two.
            screen.loadMore();
            AppHost.run(1000);
        }, "personCenter/getMyCollect");
        assertEquals(10, list.getAdapter().getItemCount());
        screen.loadMore();
        AppHost.await(() -> list.getAdapter().getItemCount() == 12, 10000);
        // Past the last page, another loadMore leaves the count at 12.
        screen.loadMore();
        AppHost.run(1000);
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
