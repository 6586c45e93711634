package com.veldato.yinjiang.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pages of the special-topic slider, one SpecialTopicFragment each.
 */
public class SpecialTopicPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public SpecialTopicPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
