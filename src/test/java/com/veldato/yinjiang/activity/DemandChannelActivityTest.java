/*
 * Exercises DemandChannelActivity, where on-demand channels move between the subscribed list
 * (recyle_top), the recently removed list and the available list. It also checks that the
 * on-demand tab strip follows once the user goes back. Each test opens DemandFragment from
 * MainActivity and waits for its four tabs. It taps add_channel once, logs in, and only then opens
 * the manager through openManager. Cells are found by a recursive search over shown TextViews,
 * polling until they appear. Changes made in the manager reach the DemandFragment tabs only after
 * DefaultTabs.back returns.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.DemandFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;

/** J29: managing the on-demand channels: unsubscribe, subscribe again, and the tab follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class DemandChannelActivityTest {

    /**
     * Reads the tab titles in order; String.valueOf turns a null title into the text null instead
     * of throwing.
     */
    private static List<String> tabs(DemandFragment demand) {
        TabLayout tabs = demand.getView().findViewById(R.id.home_viewpager_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return names;
    }

    /** The cell of a channel grid that shows this name. */
    private static View cell(View grid, String name) {
        // The lambda's match is discarded, so the search runs once more after the wait to return
        // the view itself.
        AppHost.await(() -> find(grid, name) != null, 10000);
        return find(grid, name);
    }

    /**
     * Depth-first search that returns the first match in child order; only shown TextViews whose
     * whole text equals the name count, so hidden cells are skipped.
     */
    private static View find(View view, String name) {
        if (view instanceof TextView && view.isShown() && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Both tests call this only after a first add_channel click followed by a log-in.
     */
    private static ActivityController<DemandChannelActivity> openManager(MainActivity main, DemandFragment demand) {
        demand.getView().findViewById(R.id.add_channel).performClick();
        return DefaultTabs.follow(main, DemandChannelActivity.class);
    }

    @Test
    public void quickTapsMoveTheTappedChannelsEvenWithoutTheChannelList() {
        MainActivity main = DefaultTabs.launch();
        DemandFragment demand = DefaultTabs.open(main, R.id.thirdlayout, DemandFragment.class);
        AppHost.await(() -> tabs(demand).size() == 4, 10000);
        demand.getView().findViewById(R.id.add_channel).performClick();
        DefaultTabs.logIn(main, "13940000022");
        // outOfService runs the block while the named endpoint onDemand/getUsableChannelList is
        // unavailable, so the manager has to work without its channel list.
        Backend.outOfService(() -> {
            ActivityController<DemandChannelActivity> screen = openManager(main, demand);
            View top = screen.get().findViewById(R.id.recyle_top), recent = screen.get().findViewById(R.id.recent_delete);
            // tv_caozuo puts the top list into edit mode so the delete badges can be tapped; the
            // short run lets the badges appear.
            screen.get().findViewById(R.id.tv_caozuo).performClick();
            AppHost.run(300);
            // both taps before the first reply
            for (String channel : new String[]{"纪录", "少儿"}) {
                ((View) cell(top, channel).getParent()).findViewById(R.id.img_toprecycle_delete).performClick();
            }
            // Removing two of the four subscriptions leaves the other two, in their original
            // order.
            AppHost.await(() -> AppHost.visibleTexts(top).equals(Arrays.asList("新闻", "综艺")), 10000);
            // Resubscribes both from the recent list; the check below compares sets because the
            // two may come back in either order.
            cell(recent, "纪录").performClick();
            cell(recent, "少儿").performClick();
            AppHost.await(() -> AppHost.visibleTexts(top).size() == 4, 10000);
            assertEquals(new HashSet<>(Arrays.asList("新闻", "少儿", "综艺", "纪录")), new HashSet<>(AppHost.visibleTexts(top)));
            DefaultTabs.back(screen);
        }, "onDemand/getUsableChannelList");
    }

    @Test
    public void unsubscribedChannelLeavesTheTabAndComesBackWhenSubscribed() {
        MainActivity main = DefaultTabs.launch();
        DemandFragment demand = DefaultTabs.open(main, R.id.thirdlayout, DemandFragment.class);
        AppHost.await(() -> tabs(demand).size() == 4, 10000);
        demand.getView().findViewById(R.id.add_channel).performClick();
        DefaultTabs.logIn(main, "13940000021");

        ActivityController<DemandChannelActivity> screen = openManager(main, demand);
        Activity manager = screen.get();
        View top = manager.findViewById(R.id.recyle_top);
        manager.findViewById(R.id.tv_caozuo).performClick();
        AppHost.run(300);
        // The news channel's delete badge stays hidden even in edit mode, so that channel cannot
        // be unsubscribed.
        assertEquals(View.GONE, ((View) cell(top, "新闻").getParent()).findViewById(R.id.img_toprecycle_delete).getVisibility());
        ((View) cell(top, "少儿").getParent()).findViewById(R.id.img_toprecycle_delete).performClick();
        // Waits for the removed channel to show in recent_delete, so the count below is read after
        // the move.
        cell(manager.findViewById(R.id.recent_delete), "少儿");
        assertEquals(3, ((RecyclerView) top).getAdapter().getItemCount());
        DefaultTabs.back(screen);
        // After going back the tab strip drops the removed channel and keeps the order of the
        // rest.
        assertEquals(Arrays.asList("新闻", "综艺", "纪录"), tabs(demand));

        screen = openManager(main, demand);
        manager = screen.get();
        // In the reopened manager the channel is offered in recyle_bottom; tapping it moves it to
        // the top list and, after going back, to the end of the tabs.
        cell(manager.findViewById(R.id.recyle_bottom), "少儿").performClick();
        cell(manager.findViewById(R.id.recyle_top), "少儿");
        DefaultTabs.back(screen);
        assertEquals(Arrays.asList("新闻", "综艺", "纪录", "少儿"), tabs(demand));
    }
}
