/*
 * Robolectric tests check how the main activity builds its bottom tabs and pages: from the config
 * menu the backend serves, from a config cached in preferences under allInfo, or from the default
 * set when no config exists. pages() turns the activity's fragments list into classes in order;
 * its indexes match the view pager's current item, so tests compare the two directly. The @Before
 * step removes the cached allInfo so one test's stored config can't shape the next test's tabs.
 * The last test calls onKeyDown directly to check the two-press exit window.
 */
package com.veldato.yinjiang.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.Backend;
import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.BlankFragment;
import com.veldato.yinjiang.fragment.ConveniceServiceFragment;
import com.veldato.yinjiang.fragment.DemandFragment;
import com.veldato.yinjiang.fragment.HomeCombineFragment;
import com.veldato.yinjiang.fragment.HomeListLikeFragment;
import com.veldato.yinjiang.fragment.HomeMatrixFragment;
import com.veldato.yinjiang.fragment.HomeXiuwenFragment;
import com.veldato.yinjiang.fragment.InteractiveTabFragment;
import com.veldato.yinjiang.fragment.LiveFragment;
import com.veldato.yinjiang.fragment.MineFragment;
import com.veldato.yinjiang.fragment.OutLinkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J3: the bottom tabs from the config menu or the default ones, switching, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void forgetCachedConfig() {
        PrefsHelper.removeValue(RuntimeEnvironment.getApplication(), "allInfo");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Index i here is page i of the view pager, which is why other tests look up main.fragments by
     * getCurrentItem.
     */
    private static List<Class<?>> pages(MainActivity main) {
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : main.fragments) {
            pages.add(f.getClass());
        }
        return pages;
    }

    @Test
    public void tabsComeFromTheConfigMenuAndSwitchPages() {
        // launchToMain runs the app against the backend's config menu, whose five tab labels are
        // listed in tab order.
        MainActivity main = AppHost.launchToMain();
        assertEquals(Arrays.asList("首页", "互动", "服务", "看点", "我的"), Arrays.asList(text(main, R.id.first_menu_txt),
                text(main, R.id.second_menu_txt), text(main, R.id.third_menu_txt), text(main, R.id.fourth_menu_txt), text(main, R.id.fifth_menu_txt)));
        // Eight pages for five tabs: the first five line up with the tabs, as the fifth tab
        // selects item 4 below, and three home fragments follow.
        assertEquals(Arrays.<Class<?>>asList(HomeListLikeFragment.class, InteractiveTabFragment.class, ConveniceServiceFragment.class,
                OutLinkFragment.class, MineFragment.class, HomeMatrixFragment.class, HomeCombineFragment.class, HomeXiuwenFragment.class), pages(main));
        // 推荐 inside the pager shows that the first page's list has loaded.
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.viewpager)).contains("推荐"));

        main.findViewById(R.id.fifth_layout).performClick();
        // run(500) lets the switch settle before the pager index and tab states are read.
        AppHost.run(500);
        assertEquals(4, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        TextView first = main.findViewById(R.id.first_menu_txt), fifth = main.findViewById(R.id.fifth_menu_txt);
        assertTrue(fifth.isSelected());
        assertFalse(first.isSelected());
        // Only the selected tab's text takes #F5231F; the others keep #333333.
        assertEquals(Color.parseColor("#F5231F"), fifth.getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), first.getCurrentTextColor());
        // 未登录 on page 4 shows the Mine page was reached with no user logged in.
        assertTrue(AppHost.visibleTexts(main.fragments.get(4).getView()).contains("未登录"));
    }

    @Test
    public void aNewsMenuOfATemplateTheAppDoesNotKnowKeepsTheOtherTabsOnTheirPages() {
        AppHost.startAppAgainstBackend();
        // The config is fetched straight from BootPage/getConfig and only its result object is
        // kept.
        String config = JsonParser.parseString(Backend.call("BootPage/getConfig", "{\"type\":\"android\"}")).getAsJsonObject().get("result").toString();
        // Every "Listlike" template name is renamed to "Newslike", which the app doesn't know,
        // before the config is cached as allInfo.
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "allInfo", config.replace("\"Listlike\"", "\"Newslike\""));
        SplashActivityTest.network(false); // the start uses the cached config
        MainActivity main = AppHost.launchToMain();
        // The unknown template gets a BlankFragment on page 0, so the page list keeps its length.
        assertEquals(BlankFragment.class, pages(main).get(0));
        main.findViewById(R.id.secondlayout).performClick();
        // Tapping the second tab must still land on InteractiveTabFragment, so the blank page
        // didn't shift the others.
        assertEquals(InteractiveTabFragment.class, main.fragments.get(((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem()).getClass());
    }

    @Test
    public void withoutConfigTheDefaultTabsRun() {
        MainActivity main = DefaultTabs.launch();
        // With allInfo removed and no menu config, Constant.config stays null and only four pages
        // are built.
        assertNull(Constant.config);
        assertEquals(Arrays.<Class<?>>asList(HomeListLikeFragment.class, LiveFragment.class, DemandFragment.class, MineFragment.class), pages(main));
        // The fourth tab layout is hidden, so the fifth tab opens page 3, the Mine page, as
        // checked below.
        assertEquals(View.GONE, main.findViewById(R.id.fourthlayout).getVisibility());
        assertEquals("新闻", text(main, R.id.first_menu_txt));
        assertTrue(AppHost.visibleTexts(main.fragments.get(0).getView()).contains("推荐"));

        main.findViewById(R.id.secondlayout).performClick();
        AppHost.run(500);
        // Here the index is read after run(500); the later switch to page 3 is read with no run at
        // all, so the pager moves at once on the tap.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.second_menu_txt).isSelected());
        assertFalse(main.findViewById(R.id.first_menu_txt).isSelected());

        main.findViewById(R.id.fifth_layout).performClick();
        assertEquals(3, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(main.findViewById(R.id.second_menu_txt).isSelected());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        AppHost.startAppAgainstBackend();
        // MainActivity is built directly rather than through the splash screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed, onKeyDown returns true, and only shows the toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        // 2500 ms is beyond the two-second window, so the next press counts as a first press again
        // and doesn't finish.
        AppHost.run(2500);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());

        // Pressed right after the previous one, within the window, it finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
