/*
 * Tests the channel management screen opened from the news tab's add button. openAs registers a
 * phone at the backend and stores it with the password as the remembered user, launches to
 * MainActivity, selects a tab and follows the started intent, which must carry menu id m1, into
 * ChannelActivity. Subscribed channels are listed in recyle_top, available ones in recyle_bottom
 * and ones just removed in recent_delete. Tests tap in edit mode, wait for recyle_top to read as
 * expected, then check the other lists, the backend's stored list and the news tab after the
 * screen is closed. Each test uses its own phone, so one test's subscriptions do not show in
 * another.
 */
package com.veldato.yinjiang.activity;

import com.veldato.yinjiang.Backend;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.HomeListLikeFragment;
import com.veldato.yinjiang.fragment.HomeMatrixDetailFragment;
import com.veldato.yinjiang.fragment.OutLinkChannelFragment;
import com.veldato.yinjiang.news.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: managing the subscribed channels of the list-like news tab, and the tab coming back with the new set. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    /**
     * Kept by openAs so the first test can check the news tab after the channel screen is gone.
     */
    private MainActivity main;
    private HomeListLikeFragment home;

    /** Logs in at the start as the app remembers a user, then opens channel management from the news tab. */
    private ActivityController<ChannelActivity> openAs(String phone, int tab) {
        AppHost.startAppAgainstBackend();
        // The name and password in PrefsHelper are the remembered login; Backend.user registers
        // the phone at the backend first when it is new.
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "name", Backend.user(phone));
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "password", Backend.PASSWORD);
        main = AppHost.launchToMain();
        home = Views.fragments(main.getSupportFragmentManager(), HomeListLikeFragment.class).get(0);
        ((TabLayout) home.getView().findViewById(R.id.home_viewpager_tab)).getTabAt(tab).select();
        home.getView().findViewById(R.id.add_channel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("m1", intent.getStringExtra("menuid"));
        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        // Waits until the available list is shown, the sign the screen has loaded.
        AppHost.await(() -> controller.get().findViewById(R.id.recyle_bottom).isShown(), 5000);
        return controller;
    }

    private static List<String> texts(ChannelActivity screen, int id) {
        return AppHost.visibleTexts(screen.findViewById(id));
    }

    /**
     * In recyle_top a channel is removed by its delete icon, found under the same parent as its
     * text; in the other lists the text itself is tapped, which subscribes it again. The await
     * compares the whole top list in order, so it also checks where the channel went.
     */
    private static void tapAndWait(ChannelActivity screen, int list, String channel, List<String> expectedTop) {
        View view = Views.text(screen.findViewById(list), channel);
        (list == R.id.recyle_top ? ((View) view.getParent()).findViewById(R.id.img_toprecycle_delete) : view).performClick();
        AppHost.run(500);
        AppHost.await(() -> texts(screen, R.id.recyle_top).equals(expectedTop), 5000);
    }

    @Test
    public void subscribingAndUnsubscribingChangeTheNewsTabs() {
        ActivityController<ChannelActivity> controller = openAs("13920000001", 5);
        ChannelActivity screen = controller.get();
        // The first set has six channels, and 宫格, being subscribed, is not among the available
        // ones.
        assertEquals(Arrays.asList("推荐", "图文", "宫格", "模块", "外链", "空白"), texts(screen, R.id.recyle_top));
        assertFalse(texts(screen, R.id.recyle_bottom).contains("宫格"));

        // tv_caozuo switches edit mode, which shows the delete icons; the short run lets the lists
        // redraw.
        screen.findViewById(R.id.tv_caozuo).performClick();
        AppHost.run(100);
        tapAndWait(screen, R.id.recyle_top, "宫格", Arrays.asList("推荐", "图文", "模块", "外链", "空白"));
        // A removed channel sits in recent_delete and also back in recyle_bottom among the
        // available ones.
        assertEquals(Arrays.asList("宫格"), texts(screen, R.id.recent_delete));
        assertEquals(Arrays.asList("专栏", "宫格", "其他"), texts(screen, R.id.recyle_bottom));

        // Subscribing it again appends it at the end of the top list, and recent_layout hides
        // since nothing is left in it.
        tapAndWait(screen, R.id.recyle_bottom, "宫格", Arrays.asList("推荐", "图文", "模块", "外链", "空白", "宫格"));
        assertFalse(screen.findViewById(R.id.recent_layout).isShown());
        // A separate request with the app's token shows the backend's stored subscriptions now
        // start with channel id c40.
        assertTrue(Backend.call("HomePage/getUserChannelList", "{\"menuid\":\"m1\"}").contains("\"subscribeList\":[{\"channelid\":\"c40\""));

        screen.findViewById(R.id.back).performClick();
        // The back button asks the screen to finish; pause, stop and destroy run its lifecycle so
        // the news tab is checked with the screen fully gone.
        controller.pause().stop().destroy();
        TabLayout tabs = home.getView().findViewById(R.id.home_viewpager_tab);
        ViewPager pager = home.getView().findViewById(R.id.mViewPager);
        assertEquals(Arrays.asList("推荐", "图文", "模块", "外链", "空白", "宫格"), Views.tabs(tabs));
        // Pager item 3 is the link channel's page, and item 5 the grid channel's, now at the end.
        assertEquals(OutLinkChannelFragment.class, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getClass());
        assertEquals(HomeMatrixDetailFragment.class, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(5).getClass());
        // The last tab, chosen before, stays the one shown and marked.
        assertEquals(5, pager.getCurrentItem());
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A tab counts as marked when its custom view's text color equals channel_selected;
            // only index 5 may be.
            if (((TextView) tabs.getTabAt(i).getCustomView()).getCurrentTextColor() == main.getResources().getColor(R.color.channel_selected)) marked.add(i);
        }
        assertEquals(Arrays.asList(5), marked);
    }

    @Test
    public void quickTapsMoveTheTappedChannelsEvenWithoutTheAvailableList() {
        // The available list's request gets an error page, yet the taps must still move the
        // channels; outOfService restores it when the block ends, even if an assertion fails
        // inside.
        Backend.outOfService(() -> {
            ActivityController<ChannelActivity> controller = openAs("13920000003", 0);
            ChannelActivity screen = controller.get();
            screen.findViewById(R.id.tv_caozuo).performClick();
            AppHost.run(100);
            // both taps before the first reply
            for (String channel : new String[]{"宫格", "模块"}) {
                ((View) Views.text(screen.findViewById(R.id.recyle_top), channel).getParent()).findViewById(R.id.img_toprecycle_delete).performClick();
            }
            // Both removals must land; recent_delete is compared as a set, so its order is not
            // checked.
            AppHost.await(() -> texts(screen, R.id.recyle_top).equals(Arrays.asList("推荐", "图文", "外链", "空白")), 5000);
            assertEquals(new HashSet<>(Arrays.asList("宫格", "模块")), new HashSet<>(texts(screen, R.id.recent_delete)));

            Views.text(screen.findViewById(R.id.recent_delete), "宫格").performClick();
            Views.text(screen.findViewById(R.id.recent_delete), "模块").performClick();
            // Both are restored from recent_delete; the await waits for six channels and the top
            // list is then compared as a set, without its order.
            AppHost.await(() -> texts(screen, R.id.recyle_top).size() == 6, 5000);
            assertEquals(new HashSet<>(Arrays.asList("推荐", "图文", "外链", "空白", "宫格", "模块")), new HashSet<>(texts(screen, R.id.recyle_top)));
            assertFalse(screen.findViewById(R.id.recent_layout).isShown());
            controller.pause().stop().destroy();
        }, "HomePage/getUsableChannelList");
    }

    @Test
    public void editModeOffersOnlyChannelsThatAreNotFixed() {
        ActivityController<ChannelActivity> controller = openAs("13920000002", 0);
        ChannelActivity screen = controller.get();
        TextView edit = screen.findViewById(R.id.tv_caozuo);
        edit.performClick();
        // In edit mode only channels that can be removed carry an ImageView delete icon, so the
        // first two, 推荐 and 图文, are missing from this list.
        AppHost.run(100);
        assertEquals("完成", edit.getText().toString());
        List<String> removable = new ArrayList<>();
        for (View delete : Views.all(screen.findViewById(R.id.recyle_top), android.widget.ImageView.class)) {
            removable.add(((TextView) ((View) delete.getParent()).findViewById(R.id.tv_single)).getText().toString());
        }
        assertEquals(Arrays.asList("宫格", "模块", "外链", "空白"), removable);

        // Tapping a fixed channel in edit mode leaves the top list as it was.
        Views.text(screen.findViewById(R.id.recyle_top), "推荐").performClick();
        AppHost.run(500);
        assertEquals(Arrays.asList("推荐", "图文", "宫格", "模块", "外链", "空白"), texts(screen, R.id.recyle_top));

        tapAndWait(screen, R.id.recyle_top, "外链", Arrays.asList("推荐", "图文", "宫格", "模块", "空白"));
        assertEquals(Arrays.asList("外链"), texts(screen, R.id.recent_delete));
        // From recent_delete the text itself is tapped, and the channel comes back at the end of
        // the top list.
        tapAndWait(screen, R.id.recent_delete, "外链", Arrays.asList("推荐", "图文", "宫格", "模块", "空白", "外链"));
        assertFalse(screen.findViewById(R.id.recent_layout).isShown());
        // Once subscribed again, the channel is no longer offered among the available ones.
        assertFalse(texts(screen, R.id.recyle_bottom).contains("外链"));
        controller.pause().stop().destroy();
    }
}
