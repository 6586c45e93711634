/*
 * Serves one prebuilt Fragment per ViewPager page and labels each page with the name of the
 * channel at the same position. The page count comes only from the fragment list, and a null list
 * counts as zero pages.
 */
package com.veldato.yinjiang.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veldato.module.common.Model.ChannelItem;

import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter {

    List<ChannelItem> channelList;
    List<Fragment> fragmentList;

    public ChannelPagerAdapter(FragmentManager fm, List<ChannelItem> channels, List<Fragment> fragments) {
        super(fm);
        channelList = channels;
        fragmentList = fragments;
    }

    @Override
    public Fragment getItem(final int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList==null?0:fragmentList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // channelList must have at least as many entries as fragmentList, because the count checks
        // fragments only; a shorter or null channel list throws here.
        return channelList.get(position).getChannel_name();
    }

    /**
     * Both setters only swap references and do not call notifyDataSetChanged.
     */
    public void setChannelList(List<ChannelItem> channelList) {
        this.channelList = channelList;
    }

    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }
}
