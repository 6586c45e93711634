/*
 * Checks the combined news tab under Robolectric on a 2000dp-high screen, with the backend set to
 * lead with menu m3 before each launch. One test reads the tab's title, channel grid and feed,
 * then taps a grid channel and an article and checks which screen each starts and with which id.
 * The other pulls to load more and to refresh, then issues a load-more while a refresh's channel
 * list has landed but its articles have not, and another while HomePage/appHomeData is out of
 * service; both must leave the first page of eleven rows.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.ChannelDetailActivity;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.news.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the combined news tab: its home channel's feed with the other channels in a grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeCombineFragmentTest {

    /**
     * Both tests set the leading menu to m3, so it is reset after each one and later tests start
     * from the default order.
     */
    @After
    public void defaultMenu() {
        AppHost.backend().putMenuFirst(null);
    }

    /**
     * Counts every item the adapter holds, so rows scrolled off screen count too.
     */
    static int articleRows(View page) {
        return ((RecyclerView) page.findViewById(R.id.comonarticle_recycleview)).getAdapter().getItemCount();
    }

    @Test
    public void homeChannelFeedAndChannelGridOpenTheirScreens() {
        AppHost.backend().putMenuFirst("m3");
        MainActivity main = AppHost.launchToMain();
        View page = Views.fragments(main.getSupportFragmentManager(), HomeCombineFragment.class).get(0).getView();
        assertEquals("综合", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(AppHost.visibleTexts(page).containsAll(java.util.Arrays.asList("本县新区挂牌", "党建", "教育", "重点项目建设", "本县新区今日正式挂牌")));

        Views.tap(page, "党建");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c101", ((ChannelItem) next.getSerializableExtra("channel")).getChannelid());
        Views.tap(page, "全市重点项目集中开工");
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a2", next.getStringExtra("article"));
    }

    @Test
    public void pullingLoadsMoreAndRefreshesTheFeed() {
        AppHost.backend().putMenuFirst("m3");
        MainActivity main = AppHost.launchToMain();
        View page = Views.fragments(main.getSupportFragmentManager(), HomeCombineFragment.class).get(0).getView();
        // Eleven rows on first load; one load-more must bring 14, three more, and a refresh must
        // bring it back to 11.
        assertEquals(11, articleRows(page));
        RecyclerView list = page.findViewById(R.id.articlerecyclerView);
        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // The list is scrolled to its end before the upward drag of 400 so the drag acts as a
        // load-more pull, and back to the top before the downward drag for a refresh.
        list.scrollBy(0, 5000);
        Views.drag(refresh, -400);
        AppHost.await(() -> articleRows(page) == 14, 5000);
        list.scrollBy(0, -5000);
        Views.drag(refresh, 400);
        AppHost.run(1000);
        assertEquals(11, articleRows(page));
        // The refresh must rebuild the channel grid rather than add to it, so 党建 shows once.
        assertEquals(1, java.util.Collections.frequency(AppHost.visibleTexts(page), "党建"));

        // A refresh's channel list is in and has emptied the list, its articles are not: pulling up
        // pages from nothing. A failed page adds nothing.
        HomeCombineFragment combine = Views.fragments(main.getSupportFragmentManager(), HomeCombineFragment.class).get(0);
        String channels = JsonParser.parseString(Backend.call("HomePage/getUserChannelList", "{\"menuid\":\"m3\"}"))
                .getAsJsonObject().get("result").toString();
        // Both calls run while the test holds the backend object's lock, so the load-more is
        // issued before the refresh's articles are in.
        synchronized (AppHost.backend()) {
            combine.parseChannelCombine(channels);
            combine.loadMoreArticles();
        }
        AppHost.await(() -> articleRows(page) == 11, 5000);
        Backend.outOfService(() -> {
            combine.loadMoreArticles();
            AppHost.run(1000);
        }, "HomePage/appHomeData");
        // The failed request must neither clear the rows nor add any.
        assertEquals(11, articleRows(page));
    }
}
