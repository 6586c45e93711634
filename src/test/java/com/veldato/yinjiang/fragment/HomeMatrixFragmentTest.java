/*
 * Checks the matrix news tab with the backend set to lead with menu m2: there is one tab per
 * channel type, the second type's grid lists its channels, and tapping one starts the channel
 * screen with that channel and its children.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ChannelDetailActivity;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.news.Views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J16: the matrix news tab: a tab per channel type, a grid of its channels, a channel opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HomeMatrixFragmentTest {

    /**
     * Resets the leading menu so later tests start from the default order.
     */
    @After
    public void defaultMenu() {
        AppHost.backend().putMenuFirst(null);
    }

    @Test
    public void channelTypesGetATabAndTheirChannelsOpen() {
        AppHost.backend().putMenuFirst("m2");
        MainActivity main = AppHost.launchToMain();
        HomeMatrixFragment matrix = Views.fragments(main.getSupportFragmentManager(), HomeMatrixFragment.class).get(0);
        TabLayout tabs = matrix.getView().findViewById(R.id.home_matrix_tab);
        assertEquals(Arrays.asList("新闻", "专栏"), Views.tabs(tabs));
        tabs.getTabAt(1).select();
        AppHost.run(500);
        // get(1) is the second grid fragment in the matrix's own child manager, the one behind 专栏;
        // the short run lets it be built first.
        HomeMatrixDetailFragment grid = Views.fragments(matrix.getChildFragmentManager(), HomeMatrixDetailFragment.class).get(1);
        assertEquals(Arrays.asList("专栏", "网站", "单页"), AppHost.visibleTexts(grid.getView()));

        Views.tap(grid.getView(), "单页");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        // The channel handed over carries its children, with 公告 first.
        ChannelItem channel = (ChannelItem) next.getSerializableExtra("channel");
        assertEquals("c96", channel.getChannelid());
        assertEquals("公告", channel.getChildren().get(0).getChannel_name());
    }
}
