/*
 * Drives ChannelDetailActivity under Robolectric by tapping channel cells in the main screen's
 * grids, then building the screen from the intent that the tap started. Each test checks the
 * title, the tab strip, the pager pages and the loaded content. Every screen is reached through
 * MainActivity, so the menu chosen with putMenuFirst decides which home fragment hosts the grid.
 * The @After hook sets the menu back to null so each test starts from the default menu. open
 * builds the activity through setup and then runs the host for a second, so first replies can land
 * before assertions.
 */
package com.veldato.yinjiang.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.HomeListLikeFragment;
import com.veldato.yinjiang.fragment.HomeMatrixDetailFragment;
import com.veldato.yinjiang.fragment.HomeMatrixFragment;
import com.veldato.yinjiang.news.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: a channel's own screen: one tab per child channel, or the channel's single page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ChannelDetailActivityTest {

    @After
    public void defaultMenu() {
        AppHost.backend().putMenuFirst(null);
    }

    static ChannelDetailActivity open(Intent intent) {
        ChannelDetailActivity screen = Robolectric.buildActivity(ChannelDetailActivity.class, intent).setup().get();
        // Gives the host one second to process pending work before callers inspect the screen.
        AppHost.run(1000);
        return screen;
    }

    @Test
    public void aChannelWithChildrenHasATabPerChild() {
        // With menu m2 the test expects a HomeMatrixDetailFragment among the main fragments, and
        // get(0) takes the first of them.
        AppHost.backend().putMenuFirst("m2");
        MainActivity main = AppHost.launchToMain();
        HomeMatrixDetailFragment grid = Views.fragments(main.getSupportFragmentManager(), HomeMatrixDetailFragment.class).get(0);
        Views.tap(grid.getView(), "时政");
        // The tap only records the started intent; the screen is built here from that intent, so
        // what it shows depends on the extras the tap put in.
        ChannelDetailActivity screen = open(shadowOf(main).getNextStartedActivity());
        assertEquals("时政", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = screen.findViewById(R.id.home_viewpager_tab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Titles are compared in order, so two children must give exactly these two tabs.
        assertEquals(Arrays.asList("国内", "国际"), Views.tabs(tabs));
        // Polls for up to five seconds until the pager shows the headline, which shows that the
        // first child's page has loaded.
        AppHost.await(() -> AppHost.visibleTexts(screen.findViewById(R.id.mViewPager)).contains("本县新区今日正式挂牌"), 5000);
    }

    @Test
    public void aModuleChannelTurnsItsTopicsUntilItsScreenIsClosed() {
        AppHost.backend().putMenuFirst("m2");
        MainActivity main = AppHost.launchToMain();
        HomeMatrixFragment matrix = Views.fragments(main.getSupportFragmentManager(), HomeMatrixFragment.class).get(0);
        ((TabLayout) matrix.getView().findViewById(R.id.home_matrix_tab)).getTabAt(1).select();
        AppHost.run(500);
        Views.tap(Views.fragments(matrix.getChildFragmentManager(), HomeMatrixDetailFragment.class).get(1).getView(), "专栏");
        // Keeps the controller, not just the activity, so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<ChannelDetailActivity> screen = Robolectric.buildActivity(ChannelDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppHost.await(() -> screen.get().findViewById(R.id.specialTopicViewPager) != null, 5000);
        ViewPager slides = screen.get().findViewById(R.id.specialTopicViewPager);
        // A positive turns value shows the topic pager is moving while the screen is live; after
        // destroy it must read 0, so no turning outlives the screen.
        assertTrue(Views.turns(slides) > 0);
        screen.pause().stop().destroy();
        assertEquals(0, Views.turns(slides));
    }

    @Test
    public void aChannelWithoutChildrenIsItsOwnPage() {
        // No putMenuFirst call here, so the default menu set by the @After hook applies, with
        // HomeListLikeFragment as the first home fragment.
        MainActivity main = AppHost.launchToMain();
        HomeListLikeFragment home = Views.fragments(main.getSupportFragmentManager(), HomeListLikeFragment.class).get(0);
        ((TabLayout) home.getView().findViewById(R.id.home_viewpager_tab)).getTabAt(2).select();
        AppHost.run(500);
        HomeMatrixDetailFragment grid = Views.fragments(home.getChildFragmentManager(), HomeMatrixDetailFragment.class).get(0);
        Views.tap(grid.getView(), "政务");
        ChannelDetailActivity screen = open(shadowOf(main).getNextStartedActivity());
        assertEquals("政务", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // A channel without children hides the tab strip, and its pager has exactly one page.
        assertEquals(View.GONE, screen.findViewById(R.id.home_viewpager_tab).getVisibility());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.mViewPager)).getAdapter().getCount());
        AppHost.await(() -> AppHost.visibleTexts(screen.findViewById(R.id.mViewPager)).contains("本县新区今日正式挂牌"), 5000);
        // the channel's picture template (three photos) lays out its picture news
        View pictures = Views.row(screen.findViewById(R.id.mViewPager), "一组图片看本县之美");
        assertEquals(3, ((RecyclerView) pictures.findViewById(R.id.pic_recycleview)).getAdapter().getItemCount());

        // The same grid view is tapped again because MainActivity stays in place while each detail
        // screen is built separately.
        Views.tap(grid.getView(), "网站");
        ChannelDetailActivity site = open(shadowOf(main).getNextStartedActivity());
        assertEquals("网站", ((TextView) site.findViewById(R.id.title)).getText().toString());
        // A web-type channel loads a page whose URL ends in its channel id c33 instead of listing
        // news.
        assertTrue(shadowOf((android.webkit.WebView) site.findViewById(R.id.webviewlayout)).getLastLoadedUrl().endsWith("/page/channel-c33"));

        // a top-level article channel without children opens too
        ChannelItem plain = new Gson().fromJson("{\"channelid\":\"c60\",\"channel_name\":\"空白\",\"content_type\":1,"
                + "\"templateid_channel\":\"WATERFALL\"}", ChannelItem.class);
        // Built by hand with the ChannelItem in the channel extra, so no grid tap is needed to
        // reach this channel.
        ChannelDetailActivity own = open(new Intent(main, ChannelDetailActivity.class).putExtra("channel", plain));
        assertEquals("空白", ((TextView) own.findViewById(R.id.title)).getText().toString());
    }
}
