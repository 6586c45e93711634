/*
 * Robolectric tests check the search screen. Reached from the news tab's search box, it lists
 * results with a row type per article kind, refuses blank words, replaces old results on a new
 * search, and shows a clear button only while text is present. open() starts the screen directly
 * with the extra "type" set to "1"; search() types words, taps the button and waits until the
 * adapter reports a change. Text and audio/video results are told apart by the detail screen their
 * rows start.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ArticleAdapter;
import com.veldato.yinjiang.widget.SearchView;
import com.veldato.yinjiang.widget.SearchViewNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21: the news tab's search box opens the search; results by article type open their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchFromNewsTabListsArticlesByTypeAndOpensTheirDetail() {
        MainActivity main = AppHost.launchToMain();
        SearchView box = main.findViewById(R.id.search_view);
        box.findViewById(R.id.et_search).performClick();
        SearchActivity search = (SearchActivity) AppHost.follow(main);

        RecyclerView list = search(search, "本县");
        // 本县 matches three articles; row 2 is bound by AudioVideoViewHolder rather than a text
        // row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("本县新区今日正式挂牌", AppHost.visibleTexts(list.getChildAt(0)).get(0));
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof ArticleAdapter.AudioVideoViewHolder);
        assertTrue(AppHost.visibleTexts(list.getChildAt(2)).contains("纪录片《山水本县》开播"));

        list.getChildAt(0).performClick();
        // The article row's start is read as the next started Intent: it names
        // ArticleDetailActivity and carries a1 as extra "article".
        Intent article = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a1", article.getStringExtra("article"));
        list.getChildAt(2).performClick();
        // The video row opens VideoOrAudioDetailActivity with a11 as its article.
        Activity video = AppHost.follow(search);
        assertTrue(video instanceof VideoOrAudioDetailActivity);
        assertEquals("a11", video.getIntent().getStringExtra("article"));
    }

    @Test
    public void emptySearchIsRefusedAndANewSearchReplacesTheResults() {
        SearchActivity search = open();
        SearchViewNew box = search.findViewById(R.id.searchView);
        box.searchEditText.setText("   ");
        // Three spaces count as empty: the toast asks for input, and after 500 ms the list still
        // has no items.
        box.searchButton.performClick();
        assertEquals("请输入查找内容！", ShadowToast.getTextOfLatestToast());
        AppHost.run(500);
        RecyclerView list = search.findViewById(R.id.living_recycle_view);
        assertEquals(0, list.getAdapter().getItemCount());

        assertEquals(3, search(search, "本县").getAdapter().getItemCount());
        // a video whose cover is separators only is listed without a picture
        assertTrue(AppHost.visibleTexts(search(search, "山歌")).contains("视听：山歌传唱"));
        // A search with no matches empties the list, replacing the earlier results.
        assertEquals(0, search(search, "没有这样的词").getAdapter().getItemCount());
    }

    @Test
    public void clearButtonShowsForTextAndEmptiesTheBox() {
        SearchViewNew box = open().findViewById(R.id.searchView);
        View clear = box.findViewById(R.id.bt_clear);
        assertEquals(View.GONE, clear.getVisibility());
        box.searchEditText.setText("本县");
        // The clear button follows the text: shown once there is text, hidden again once a click
        // empties it.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", box.searchEditText.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** The search screen as SearchView starts it (extra "type"), the path the first test takes. */
    private static SearchActivity open() {
        AppHost.startAppAgainstBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", "1");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the words, taps the search button and waits for the reply to be listed. */
    private static RecyclerView search(SearchActivity search, String words) {
        SearchViewNew box = search.findViewById(R.id.searchView);
        box.searchEditText.setText(words);
        RecyclerView list = search.findViewById(R.id.living_recycle_view);
        RecyclerView.Adapter before = list.getAdapter();
        final int[] changes = {0};
        // The observer is added to the adapter in place before the tap; the counter is an array so
        // the anonymous class can change it.
        before.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is counted, so an adapter that reported only through the
                // item-range callbacks would not end the wait.
                changes[0]++;
            }
        });
        box.searchButton.performClick();
        // Waits up to 5000 for a change, then runs 200 more so work posted after it also runs.
        AppHost.await(() -> changes[0] > 0, 5000);
        AppHost.run(200);
        return list;
    }
}
