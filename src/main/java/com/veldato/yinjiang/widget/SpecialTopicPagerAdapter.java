package com.veldato.yinjiang.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.veldato.yinjiang.adapter.TabPagerAdapter;

import java.util.List;

/**
 * The pages of the special-topic slider, one SpecialTopicFragment each: a TabPagerAdapter without
 * page titles.
 */
public class SpecialTopicPagerAdapter extends TabPagerAdapter {

    public SpecialTopicPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments, null);
    }
}
