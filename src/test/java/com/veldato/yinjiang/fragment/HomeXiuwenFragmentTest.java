/*
 * Checks the xiuwen news tab with the backend set to lead with menu m4. Tests tap its featured
 * menu images, a menu channel and the search button; race a load-more against a refresh and
 * against an out-of-service HomePage/appHomeData; rotate the screen; and, without launching, build
 * HomeAdapter straight from feed JSON to read which row types it gets with and without banner,
 * topics and menu channels.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.HomeData;
import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ChannelDetailActivity;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.SearchActivity;
import com.veldato.yinjiang.adapter.HomeAdapter;
import com.veldato.yinjiang.news.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the xiuwen news tab: banner, featured and menu channels, topics and the first channel's articles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeXiuwenFragmentTest {

    @After
    public void defaultMenu() {
        AppHost.backend().putMenuFirst(null);
    }

    /**
     * Fails unless the next started screen is the channel screen, then returns the id of the
     * ChannelItem it was given.
     */
    static String opened(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        return ((ChannelItem) next.getSerializableExtra("channel")).getChannelid();
    }

    @Test
    public void featuredAndMenuChannelsOpenTheirScreens() {
        AppHost.backend().putMenuFirst("m4");
        MainActivity main = AppHost.launchToMain();
        HomeXiuwenFragment xiuwen = Views.fragments(main.getSupportFragmentManager(), HomeXiuwenFragment.class).get(0);
        assertTrue(AppHost.visibleTexts(xiuwen.getView()).containsAll(Arrays.asList("本县新区挂牌", "美食", "风景", "链接", "重点项目建设", "本县新区今日正式挂牌")));
        // Each of the three featured menu images must have a picture loaded, or there is nothing
        // to tap.
        for (int featured : new int[]{R.id.first_menu, R.id.second_menu, R.id.third_menu}) {
            assertNotNull("shows where to tap", ((ImageView) xiuwen.getView().findViewById(featured)).getDrawable());
        }
        // The first and third featured images open channels c111 and c113; the menu channel 美食
        // opens c114.
        xiuwen.getView().findViewById(R.id.first_menu).performClick();
        assertEquals("c111", opened(main));
        xiuwen.getView().findViewById(R.id.third_menu).performClick();
        assertEquals("c113", opened(main));
        Views.tap(xiuwen.getView(), "美食");
        assertEquals("c114", opened(main));
        xiuwen.getView().findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreWhileARefreshIsOutOrAfterAFailureKeepsTheListAndTheTabComesBackRotated() {
        AppHost.backend().putMenuFirst("m4");
        MainActivity main = AppHost.launchToMain();
        HomeXiuwenFragment xiuwen = Views.fragments(main.getSupportFragmentManager(), HomeXiuwenFragment.class).get(0);
        RecyclerView rows = xiuwen.getView().findViewById(R.id.comonarticle_recycleview);
        // The row count before the race is the one the list must come back to.
        int shown = rows.getAdapter().getItemCount();
        String channels = JsonParser.parseString(Backend.call("HomePage/getUserChannelList", "{\"menuid\":\"m4\"}"))
                .getAsJsonObject().get("result").toString();
        // a refresh's channel list is in and has emptied the list; its articles are not in yet
        synchronized (AppHost.backend()) {
            // Both calls run while the test holds the backend object's lock, so the load-more is
            // issued before the refresh's articles are in.
            xiuwen.parseChannelCombine(channels);
            xiuwen.loadMore();
        }
        AppHost.await(() -> rows.getAdapter().getItemCount() == shown, 5000);
        Backend.outOfService(() -> {
            xiuwen.loadMore();
            AppHost.run(1000);
        }, "HomePage/appHomeData");
        // A load-more while HomePage/appHomeData is out of service must leave the count unchanged.
        assertEquals(shown, rows.getAdapter().getItemCount());

        ViewPager slides = xiuwen.getView().findViewById(R.id.specialTopicViewPager);
        // The topic slides must be turning before rotation, so that zero turns after it shows they
        // stopped.
        assertTrue(Views.turns(slides) > 0);
        // Rotation rebuilds the tab in a new activity; its menu channel and headline are awaited
        // on the new fragment.
        HomeXiuwenFragment turned = Views.fragments(AppHost.rotate(main).getSupportFragmentManager(), HomeXiuwenFragment.class).get(0);
        AppHost.await(() -> AppHost.visibleTexts(turned.getView()).containsAll(Arrays.asList("美食", "本县新区今日正式挂牌")), 5000);
        // the topic slides of the screen that went away turn no more
        assertEquals(0, Views.turns(slides));
    }

    /** Row types of a feed; 0 banner, 1 menu, 2 articles, 3 topics. */
    static List<Integer> rows(String homeData, List<ChannelItem> menuChannels) {
        // Only the feed JSON and the menu channel list vary; every other argument is empty or
        // newly made.
        HomeAdapter adapter = new HomeAdapter(new ArrayList<Article>(), new Fragment(), new Gson().fromJson(homeData, HomeData.class),
                RuntimeEnvironment.getApplication(), new ArrayList<ChannelItem>(), menuChannels, new ChannelItem());
        List<Integer> types = new ArrayList<>();
        // Reads the view type of every position the adapter reports.
        for (int i = 0; i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    @Test
    public void withoutMenuChannelsTheFeedKeepsItsMenuTopicsAndArticles() {
        // The smallest JSON pieces that matter: one banner entry and one topic entry.
        String banner = "\"banner_list\":[{\"chart_name\":\"b\"}]", topic = "\"special_list\":[{\"specialid\":\"sp1\"}]";
        List<ChannelItem> none = new ArrayList<>(), one = Arrays.asList(new ChannelItem());
        // In the four cases the menu row is present even with no menu channels, the banner row
        // only when banner_list is given, the topic row only when special_list is given, and
        // articles come last.
        assertEquals(Arrays.asList(0, 1, 3, 2), rows("{" + banner + "," + topic + "}", none));
        assertEquals(Arrays.asList(1, 3, 2), rows("{" + topic + "}", none));
        assertEquals(Arrays.asList(0, 1, 3, 2), rows("{" + banner + "," + topic + "}", one));
        assertEquals(Arrays.asList(1, 2), rows("{}", one));
    }
}
