package com.veldato.yinjiang.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J28: the on-demand tab: one page of videos per channel, the child-channel strip, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class DemandFragmentTest {

    /** The tab names, once the channel list has come. */
    static List<String> tabs(DemandFragment demand, int count) {
        final TabLayout tabs = demand.getView().findViewById(R.id.home_viewpager_tab);
        AppHost.await(() -> tabs.getTabCount() == count, 10000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    /** Selects the channel's tab and returns the video list of its page. */
    static RecyclerView page(DemandFragment demand, int tab, String channelid) {
        ((TabLayout) demand.getView().findViewById(R.id.home_viewpager_tab)).getTabAt(tab).select();
        AppHost.run(300);
        for (Fragment f : demand.getChildFragmentManager().getFragments()) {
            if (f instanceof DemandDetailFragment && channelid.equals(f.getArguments().getString("channelId"))) {
                return f.getView().findViewById(R.id.living_recycle_view);
            }
        }
        throw new AssertionError("no page for " + channelid);
    }

    @Test
    public void showsAPagePerChannelWithItsVideosAndChildren() {
        MainActivity main = DefaultTabs.launch();
        DemandFragment demand = DefaultTabs.open(main, R.id.thirdlayout, DemandFragment.class);
        assertEquals(Arrays.asList("新闻", "综艺", "纪录", "少儿"), tabs(demand, 4));
        View strip = demand.getView().findViewById(R.id.child_item);
        RecyclerView news = page(demand, 0, "d1");
        View top = DefaultTabs.awaitRow(news, "本县新闻联播");
        assertEquals(View.VISIBLE, top.findViewById(R.id.top).getVisibility());
        DefaultTabs.awaitRow(news, "今日关注");
        DefaultTabs.awaitRow(news, "社会广角");
        assertEquals(Arrays.asList("时政", "社会"), AppHost.visibleTexts(strip));

        RecyclerView shows = page(demand, 1, "d2");
        assertEquals("2", DefaultTabs.text(DefaultTabs.awaitRow(shows, "春节联欢晚会"), R.id.living_dianzan));
        assertNull(DefaultTabs.row(shows, "本县新闻联播"));
        AppHost.run(300);
        assertEquals(Arrays.asList("晚会"), AppHost.visibleTexts(strip));

        DefaultTabs.pullToRefresh(shows);
        assertEquals(1, shows.getAdapter().getItemCount());
        DefaultTabs.awaitRow(shows, "春节联欢晚会");

        // a channel without children hides the strip, so the last channel's children can't be tapped
        RecyclerView young = page(demand, 3, "d4");
        assertEquals(View.GONE, strip.getVisibility());

        // an error page instead of the videos leaves the ones kept from before
        DefaultTabs.awaitRow(young, "动画：小小消防员");
        Backend.outOfService(() -> DefaultTabs.pullToRefresh(young), "onDemand/demandVideoList");
        assertEquals(1, young.getAdapter().getItemCount());

        // an error page instead of the channels: the tab shows the ones kept from before
        Backend.outOfService(() -> assertEquals(Arrays.asList("新闻", "综艺", "纪录", "少儿"),
                tabs(DefaultTabs.open(DefaultTabs.launch(), R.id.thirdlayout, DemandFragment.class), 4)), "onDemand/getDemandChannelList");
    }
}
