/*
 * Checks out-link pages in two places: the 看点 bottom tab, an OutLinkFragment, and the 外链 channel
 * of the home list, an OutLinkChannelFragment. find() picks the first fragment of a type that has
 * a view, and selectChannel picks a home channel by its tab label. The tests check the DWebView's
 * loaded URL, at which load progress the page becomes visible, and that both pages load their URLs
 * again after rotation.
 */
package com.veldato.yinjiang.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.host.AppHost;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J35: outside pages, as the 看点 menu item and as a channel of 首页. */
@RunWith(RobolectricTestRunner.class)
public class OutLinkFragmentTest {

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // Fragments without a view are skipped; null is returned if none matches.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static void selectChannel(HomeListLikeFragment home, String channel) {
        TabLayout channels = home.getView().findViewById(R.id.home_viewpager_tab);
        for (int i = 0; i < channels.getTabCount(); i++) {
            // Each channel tab has a custom view holding its label in tab_txt.
            TextView name = channels.getTabAt(i).getCustomView().findViewById(R.id.tab_txt);
            // Every tab whose label matches is selected; with no match nothing changes.
            if (name.getText().toString().equals(channel)) channels.getTabAt(i).select();
        }
        AppHost.run(300);
    }

    @Test
    public void outLinkTabLoadsItsPageAndShowsItOnceMostlyLoaded() {
        MainActivity main = AppHost.launchToMain();
        main.findViewById(R.id.fourthlayout).performClick();
        AppHost.run(300);
        OutLinkFragment tab = find(main.getSupportFragmentManager().getFragments(), OutLinkFragment.class);
        assertEquals("看点", ((TextView) tab.getView().findViewById(R.id.title)).getText().toString());
        DWebView web = tab.getView().findViewById(R.id.webviewlayout);
        assertEquals("http://127.0.0.1:" + AppHost.backend().getPort() + "/page/menu-m7", shadowOf(web).getLastLoadedUrl());

        // The progress callback is driven by hand: at 70 the page stays hidden, at 71 it shows and
        // the loading view goes, so the threshold lies above 70.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 70);
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 71);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.loadView).getVisibility());
    }

    @Test
    public void theLinkTabAndTheLinkChannelComeBackWithTheirPagesWhenTheScreenIsRotated() {
        // Rotates straight after launch, before any tab is opened, so both pages are opened on the
        // activity rotate returns.
        MainActivity main = AppHost.rotate(AppHost.launchToMain());
        main.findViewById(R.id.fourthlayout).performClick();
        AppHost.run(300);
        OutLinkFragment tab = find(main.getSupportFragmentManager().getFragments(), OutLinkFragment.class);
        assertEquals("看点", ((TextView) tab.getView().findViewById(R.id.title)).getText().toString());
        String base = "http://127.0.0.1:" + AppHost.backend().getPort() + "/page/";
        assertEquals(base + "menu-m7", shadowOf((DWebView) tab.getView().findViewById(R.id.webviewlayout)).getLastLoadedUrl());
        HomeListLikeFragment home = find(main.getSupportFragmentManager().getFragments(), HomeListLikeFragment.class);
        selectChannel(home, "外链");
        // The channel fragment lives in the home fragment's child manager, not the activity's.
        OutLinkChannelFragment channel = find(home.getChildFragmentManager().getFragments(), OutLinkChannelFragment.class);
        assertEquals(base + "channel-c50", shadowOf((DWebView) channel.getView().findViewById(R.id.webviewlayout)).getLastLoadedUrl());
    }

    @Test
    public void outLinkChannelLoadsItsPageAndShowsItWhenLoaded() {
        MainActivity main = AppHost.launchToMain();
        HomeListLikeFragment home = find(main.getSupportFragmentManager().getFragments(), HomeListLikeFragment.class);
        selectChannel(home, "外链");
        OutLinkChannelFragment channel = find(home.getChildFragmentManager().getFragments(), OutLinkChannelFragment.class);
        assertNotNull(channel);
        DWebView web = channel.getView().findViewById(R.id.webviewlayout);
        assertEquals("http://127.0.0.1:" + AppHost.backend().getPort() + "/page/channel-c50", shadowOf(web).getLastLoadedUrl());

        // The channel waits for a full load: at 99 it stays hidden, at 100 it shows.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 99);
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
