/*
 * Drives the topic screens through Robolectric against the app that AppHost starts. One test taps
 * the first slide of the main screen's topic pager and follows the topic into an article's detail.
 * Another opens a channel tab and taps its topic row, and the last starts the topic screen
 * directly from a hand-built SpecialTopic extra. Each test waits for the topic's article list
 * through awaitList, which polls until the adapter reports an exact row count. Views are found by
 * id or by the recursive find helper, which skips any view that is not VISIBLE, along with its
 * subtree.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.SpecialTopic;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.widget.SpecialTopicPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: topic slides and topic rows of the news lists open the topic with its articles by section. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicActivityTest {

    @Test
    public void topicSlideOpensTheTopicWhoseArticlesOpenTheirDetail() {
        MainActivity main = AppHost.launchToMain();
        ViewPager slides = main.findViewById(R.id.specialTopicViewPager);
        assertTrue(slides.getAdapter() instanceof SpecialTopicPagerAdapter);
        View slide = slides.getChildAt(0);
        assertTrue(AppHost.visibleTexts(slide).containsAll(Arrays.asList("重点项目建设", "共3条")));
        slide.findViewById(R.id.layout_top).performClick();

        // awaitNext waits up to 5000 ms for the activity that main starts; the topic is identified
        // by the serialized SpecialTopic under Constant.topickey, not by the screen class.
        Activity topic = AppHost.awaitNext(main, 5000);
        assertEquals("sp1", ((SpecialTopic) topic.getIntent().getSerializableExtra(Constant.topickey)).getSpecialid());
        // awaitList needs exactly four adapter items; the later click on child 1 expects article
        // a2, so the row order of the backend's topic data matters.
        RecyclerView list = awaitList(topic, 4);
        List<String> texts = AppHost.visibleTexts(list);
        assertEquals(Arrays.asList("专题一", "全市重点项目集中开工"), texts.subList(0, 2));
        assertTrue(texts.contains("春季文旅消费季启动"));

        // Child 1 of the RecyclerView is the second laid-out row; its click must start
        // ArticleDetailActivity with a2 in the article extra.
        list.getChildAt(1).performClick();
        Activity detail = AppHost.awaitNext(topic, 5000);
        assertTrue(detail instanceof ArticleDetailActivity);
        assertEquals("a2", detail.getIntent().getStringExtra("article"));
    }

    @Test
    public void topicRowOfAChannelTabOpensThatTopic() {
        MainActivity main = AppHost.launchToMain();
        // find searches the whole decor view for the visible TextView holding the tab's text; the
        // click goes to its parent, the view that takes the tab click.
        View tab = find(main.getWindow().getDecorView(), TextView.class, "本地");
        ((View) tab.getParent()).performClick();
        // The channel's list fills asynchronously, so the topic title is polled for up to 5000 ms
        // before it is looked up again.
        AppHost.await(() -> find(main.getWindow().getDecorView(), TextView.class, "菜篮子工程") != null, 5000);
        View row = find(main.getWindow().getDecorView(), TextView.class, "菜篮子工程");
        // Climbs from the matched title to the view whose parent is the RecyclerView, which is the
        // row itself, so findViewById and performClick act on the whole row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // the channel's topic template, LPRC1, puts the picture left of the words
        assertTrue(row.findViewById(R.id.topic_img).getLeft() < ((View) row.findViewById(R.id.topic_title).getParent()).getLeft());
        row.performClick();

        Activity topic = AppHost.awaitNext(main, 5000);
        // Two items are expected here, and the first two visible texts give the topic label and
        // its only article.
        RecyclerView list = awaitList(topic, 2);
        assertEquals(Arrays.asList("专题三", "本地：菜市场升级改造"), AppHost.visibleTexts(list).subList(0, 2));
    }

    @Test
    public void aTopicWithoutAHeaderPictureListsItsArticlesAlone() {
        AppHost.startAppAgainstBackend();
        // The SpecialTopic carries only id, name and sort, so it has no header picture; the list
        // is then expected to hold exactly one item, the article alone.
        SpecialTopic topic = new SpecialTopic();
        topic.setSpecialid("sp3");
        topic.setSpecial_name("菜篮子工程");
        topic.setSort(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTopicActivity.class).putExtra(Constant.topickey, topic);
        // setup() runs create, start and resume before awaitList starts polling the adapter.
        RecyclerView list = awaitList(Robolectric.buildActivity(SpecialTopicActivity.class, intent).setup().get(), 1);
        assertEquals(Arrays.asList("本地：菜市场升级改造"), AppHost.visibleTexts(list).subList(0, 1));
    }

    private static RecyclerView awaitList(Activity topic, int rows) {
        RecyclerView list = topic.findViewById(R.id.articlerecyclerView);
        // Both a non-null adapter and an exact item count are required; a count that never matches
        // keeps the wait going until the 5000 ms limit.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 5000);
        // A further 200 ms of looper time lets the rows be laid out, since the item count can be
        // right before any child views exist.
        AppHost.run(200);
        return list;
    }

    /** The first shown view of this type (with this text, for a TextView) under root, or null. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // An invisible or gone view ends the search for its whole subtree, so hidden copies of a
        // text are never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With a null text any view of the type matches; with a text, root is cast to TextView, so
        // type must then be TextView or a subclass.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched depth first in index order, so the first match in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
