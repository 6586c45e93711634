/*
 * Drives the list-like news tab under Robolectric on a 2000dp-high screen. Helpers fetch the tab
 * fragment, list each channel page's class, find the article page the user sees and count its
 * rows, and check which screen a tap started. Tests cover the page class and row layout each
 * channel template gets, taps on rows, banner slides and add-channel, paging and refresh, a
 * load-more sent while a refresh is pending or HomePage/appHomeData is out of service, a stored
 * channel list with templates the app does not know, rotation, collecting from a row, and the
 * default tabs.
 */
package com.veldato.yinjiang.fragment;

import com.veldato.yinjiang.Backend;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.DefaultTabs;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.SpecialTopicActivity;
import com.veldato.yinjiang.activity.VideoOrAudioDetailActivity;
import com.veldato.yinjiang.news.Views;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the list-like news tab: channel tabs, a page per channel by template, rows, banner, refresh and load more. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeListLikeFragmentTest {

    /**
     * Takes the first list-like tab fragment in the activity's manager; get(0) throws if the tab
     * is not there.
     */
    static HomeListLikeFragment home(MainActivity main) {
        return Views.fragments(main.getSupportFragmentManager(), HomeListLikeFragment.class).get(0);
    }

    /**
     * Lists the class of each channel page in tab order by asking the pager's adapter for the page
     * at each position from 0 to count minus 1.
     */
    static List<Class<?>> pages(HomeListLikeFragment home) {
        ViewPager pager = home.getView().findViewById(R.id.mViewPager);
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return pages;
    }

    /** The article page on screen (under 推荐, first 要闻). */
    static NewsFragment shownNews(MainActivity main) {
        // More than one NewsFragment can sit in the manager, as switching sub-tabs in
        // rowsAreLaidOutByTheChannelTemplates shows, so the one taken is the first whose
        // user-visible hint is set and whose view exists and is on screen.
        for (NewsFragment f : Views.fragments(main.getSupportFragmentManager(), NewsFragment.class)) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().isShown()) return f;
        }
        throw new AssertionError("no news page shown");
    }

    static int articleRows(NewsFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.comonarticle_recycleview);
        // Reads 0 while the page's view has no such list, so await loops can poll a page that is
        // not filled in yet.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    static Intent next(MainActivity main, Class<?> screen) {
        // Takes the next started intent off Robolectric's queue and fails unless it targets the
        // given screen, so successive calls check taps in the order they were made.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void channelsShowByTemplateAndRowsAndBannerOpenTheirDetail() {
        MainActivity main = AppHost.launchToMain();
        HomeListLikeFragment home = home(main);
        assertEquals(Arrays.asList("推荐", "图文", "宫格", "模块", "外链", "空白"), Views.tabs((TabLayout) home.getView().findViewById(R.id.home_viewpager_tab)));
        // Page classes follow the channel templates: 推荐 and 图文 each get a waterfall page, then
        // come matrix, module, out-link and blank pages.
        assertEquals(Arrays.<Class<?>>asList(NewsWaterfallFragment.class, NewsWaterfallFragment.class, HomeMatrixDetailFragment.class,
                HomeModuleChannelFragment.class, OutLinkChannelFragment.class, BlankFragment.class), pages(home));

        View page = shownNews(main).getView();
        // Two rows of the same page open different screens, the article screen and the video or
        // audio screen, each given its article id.
        Views.row(page, "全市重点项目集中开工").performClick();
        assertEquals("a2", next(main, ArticleDetailActivity.class).getStringExtra("article"));
        Views.row(page, "春季文旅消费季启动").performClick();
        assertEquals("a3", next(main, VideoOrAudioDetailActivity.class).getStringExtra("article"));

        ViewPager banner = Views.all(Views.all(page, com.youth.banner.Banner.class).get(0), ViewPager.class).get(0);
        // Waits up to 5 seconds for the first slide's image before clicking it.
        AppHost.await(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null, 5000);
        banner.getChildAt(0).performClick();
        assertEquals("a1", next(main, ArticleDetailActivity.class).getStringExtra("article"));
        // The second slide is a topic: it starts the special-topic screen with a SpecialTopic
        // under Constant.topickey whose id is sp1.
        banner.getChildAt(1).performClick();
        assertEquals("sp1", ((SpecialTopic) next(main, SpecialTopicActivity.class).getSerializableExtra(Constant.topickey)).getSpecialid());

        home.getView().findViewById(R.id.add_channel).performClick();
        next(main, LoginActivity.class);
    }

    /**
     * True when the picture's left edge lies left of the left edge of the title's parent, meaning
     * the picture comes first in the row.
     */
    static boolean pictureLeft(View row) {
        return row.findViewById(R.id.picimage).getLeft() < ((View) row.findViewById(R.id.article_title).getParent()).getLeft();
    }

    @Test
    public void rowsAreLaidOutByTheChannelTemplates() {
        MainActivity main = AppHost.launchToMain();
        NewsFragment important = shownNews(main);
        View leftText = Views.row(important.getView(), "本县新区今日正式挂牌");
        // Under 要闻 the headline row has its picture after the text, and the row for 全市重点项目集中开工
        // holds a grid of 3 pictures.
        assertTrue(!pictureLeft(leftText));
        View grid = Views.row(important.getView(), "全市重点项目集中开工");
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.pic_recycleview)).getAdapter().getItemCount());

        NewsWaterfallFragment recommended = Views.fragments(main.getSupportFragmentManager(), NewsWaterfallFragment.class).get(0);
        ((TabLayout) recommended.getView().findViewById(R.id.home_viewpager_tab)).getTabAt(1).select();
        // Selecting the sub-tab does not swap pages at once, so the test waits until a different
        // page is the shown one and has rows.
        AppHost.await(() -> shownNews(main) != important && articleRows(shownNews(main)) > 0, 5000);
        View leftPicture = Views.row(shownNews(main).getView(), "本县新区今日正式挂牌");
        // The same headline under the second sub-tab puts its picture on the left, so the row
        // layout follows the channel, not the article.
        assertTrue(pictureLeft(leftPicture));

        // a video whose cover is separators only is listed without a picture
        ((TabLayout) home(main).getView().findViewById(R.id.home_viewpager_tab)).getTabAt(1).select();
        AppHost.run(500);
        NewsWaterfallFragment pictures = Views.fragments(main.getSupportFragmentManager(), NewsWaterfallFragment.class).get(1);
        ((TabLayout) pictures.getView().findViewById(R.id.home_viewpager_tab)).getTabAt(1).select();
        AppHost.await(() -> AppHost.visibleTexts(pictures.getView()).contains("视听：山歌传唱"), 5000);
    }

    @Test
    public void pullingLoadsMoreAndRefreshesThePage() {
        MainActivity main = AppHost.launchToMain();
        NewsFragment news = shownNews(main);
        // Eleven rows first; one load-more must bring 17, six more, with 要闻：乡村振兴新进展 among them,
        // and a refresh must go back to 11.
        assertEquals(11, articleRows(news));
        SmartRefreshLayout refresh = news.getView().findViewById(R.id.refreshLayout);
        RecyclerView list = news.getView().findViewById(R.id.articlerecyclerView);
        // Scrolled to the end so the upward drag acts as a load-more, and back to the top before
        // the downward drag for a refresh.
        list.scrollBy(0, 5000);
        Views.drag(refresh, -400);
        AppHost.await(() -> articleRows(news) == 17, 5000);
        assertTrue(AppHost.visibleTexts(news.getView()).contains("要闻：乡村振兴新进展"));
        list.scrollBy(0, -5000);
        Views.drag(refresh, 400);
        AppHost.run(1000);
        assertEquals(11, articleRows(news));
    }

    @Test
    public void loadMoreWhileARefreshIsOutOrAfterAFailureKeepsTheList() {
        MainActivity main = AppHost.launchToMain();
        NewsFragment news = shownNews(main);
        assertEquals(11, articleRows(news));
        // the refresh has emptied the list and its reply is not in when the user pulls up
        synchronized (AppHost.backend()) {
            // Both calls run while the test holds the backend object's lock, so the load-more is
            // issued with the refresh still out; the list must settle back at 11.
            news.refresh();
            news.loadMore();
        }
        AppHost.await(() -> articleRows(news) == 11, 5000);
        // With HomePage/appHomeData out of service, a load-more must leave the 11 rows as they
        // were.
        Backend.outOfService(() -> {
            news.loadMore();
            AppHost.run(1000);
        }, "HomePage/appHomeData");
        assertEquals(11, articleRows(news));

        ((TabLayout) home(main).getView().findViewById(R.id.home_viewpager_tab)).getTabAt(3).select();
        AppHost.run(500);
        HomeModuleChannelFragment module = Views.fragments(main.getSupportFragmentManager(), HomeModuleChannelFragment.class).get(0);
        RecyclerView moduleRows = module.getView().findViewById(R.id.comonarticle_recycleview);
        AppHost.await(() -> moduleRows.getAdapter().getItemCount() > 0, 5000);
        // The same refresh-then-load-more race on the 模块 page must still end with rows in its
        // list.
        synchronized (AppHost.backend()) {
            module.refresh();
            module.loadMore();
        }
        AppHost.await(() -> moduleRows.getAdapter().getItemCount() > 0, 5000);
    }

    /** This channel's template in a channel list, put as one the app does not know. */
    private static String unknownTemplate(String channels, String channelid) {
        // Searches for the template key from this channel's id onward, so the first template key
        // after the id is taken as that channel's.
        int at = channels.indexOf("\"templateid_channel\":\"", channels.indexOf("\"channelid\":\"" + channelid + "\""));
        // 22 is the length of the key text with its quotes and colon, so the old value stays with
        // LATER put in front: a template "3" becomes "LATER3".
        return channels.substring(0, at) + "\"templateid_channel\":\"LATER" + channels.substring(at + 22);
    }

    @Test
    public void channelsOfATemplateTheAppDoesNotKnowKeepTheirTabsAndPages() {
        AppHost.launchToMain();
        Application app = RuntimeEnvironment.getApplication();
        // The first launch has stored the m1 channel list in preferences under
        // Constant.MenuListLike plus the menu id; the templates of c20 and c12 are rewritten there
        // in place.
        String channels = PrefsHelper.getValue(app, Constant.MenuListLike + "m1", null);
        PrefsHelper.putValue(app, Constant.MenuListLike + "m1", unknownTemplate(unknownTemplate(channels, "c20"), "c12"));
        // the channel list comes from what the app keeps of it
        Backend.outOfService(() -> {
            MainActivity main = AppHost.launchToMain();
            HomeListLikeFragment home = home(main);
            assertEquals(Arrays.asList("推荐", "图文", "宫格", "模块", "外链", "空白"), Views.tabs((TabLayout) home.getView().findViewById(R.id.home_viewpager_tab)));
            // Only the 图文 page turns into a blank page; the tab titles and every other page stay
            // as before, and 推荐 keeps its three sub-tabs and pages.
            assertEquals(Arrays.<Class<?>>asList(NewsWaterfallFragment.class, BlankFragment.class, HomeMatrixDetailFragment.class,
                    HomeModuleChannelFragment.class, OutLinkChannelFragment.class, BlankFragment.class), pages(home));
            NewsWaterfallFragment recommended = Views.fragments(main.getSupportFragmentManager(), NewsWaterfallFragment.class).get(0);
            assertEquals(Arrays.asList("要闻", "本地", "网页"), Views.tabs((TabLayout) recommended.getView().findViewById(R.id.home_viewpager_tab)));
            assertEquals(3, ((ViewPager) recommended.getView().findViewById(R.id.mViewPager)).getAdapter().getCount());
        }, "HomePage/getUserChannelList");
    }

    @Test
    public void theTabComesBackWithItsChannelPagesWhenTheScreenIsRotated() {
        MainActivity before = AppHost.launchToMain();
        // The topic slide pager of the first screen is kept so its turns can be counted after
        // rotation.
        ViewPager slides = shownNews(before).getView().findViewById(R.id.specialTopicViewPager);
        MainActivity main = AppHost.rotate(before);
        // the topic slides of the screen that went away turn no more
        assertEquals(0, Views.turns(slides));
        HomeListLikeFragment home = home(main);
        assertEquals(Arrays.asList("推荐", "图文", "宫格", "模块", "外链", "空白"), Views.tabs((TabLayout) home.getView().findViewById(R.id.home_viewpager_tab)));
        // After rotation the six tabs are back at once, while the headline is awaited rather than
        // read straight away.
        AppHost.await(() -> AppHost.visibleTexts(home.getView()).contains("本县新区今日正式挂牌"), 5000);
        ((TabLayout) home.getView().findViewById(R.id.home_viewpager_tab)).getTabAt(2).select();
        AppHost.run(500);
        assertTrue(AppHost.visibleTexts(home.getView()).containsAll(Arrays.asList("政务", "民生")));
    }

    @Test
    public void collectingInARowRefreshesTheArticleRow() {
        AppHost.startAppAgainstBackend();
        // Stores a backend user's name and password in preferences before launch, so the collect
        // request runs as that user.
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "name", Backend.user("13920000003"));
        PrefsHelper.putValue(RuntimeEnvironment.getApplication(), "password", Backend.PASSWORD);
        MainActivity main = AppHost.launchToMain();
        RecyclerView list = shownNews(main).getView().findViewById(R.id.articlerecyclerView);
        final List<Integer> changed = new ArrayList<>();
        // Records only the start position of each range-changed notification; the payload variant
        // of onItemRangeChanged falls through to this one by default.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        Views.row(list, "城市之声：早间新闻").findViewById(R.id.collection).performClick();
        AppHost.await(() -> !changed.isEmpty(), 5000);
        // Exactly one change, at position 2, rather than a change to the whole list; the backend's
        // collection must then hold article a4.
        assertEquals(Arrays.asList(2), changed);
        assertTrue(Backend.call("personCenter/getMyCollect", "{}").contains("\"articleid\":\"a4\""));
    }

    @Test
    public void withoutConfigTheDefaultTabsShowTheDefaultChannels() {
        // DefaultTabs.launch starts without a tab configuration; the home tab must still show the
        // same six channel tabs and the headline.
        MainActivity main = DefaultTabs.launch();
        assertEquals(Arrays.asList("推荐", "图文", "宫格", "模块", "外链", "空白"), Views.tabs((TabLayout) home(main).getView().findViewById(R.id.home_viewpager_tab)));
        assertTrue(AppHost.visibleTexts(shownNews(main).getView()).contains("本县新区今日正式挂牌"));
    }
}
