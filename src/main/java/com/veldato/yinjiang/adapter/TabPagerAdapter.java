/*
 * Serves a fixed list of fragments as pager pages, with optional titles taken from a parallel
 * array. The page count comes from the fragment list alone.
 */
package com.veldato.yinjiang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = null;

	private String[] titles;
	
	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {

		// A position past the end of the list returns the first fragment instead of throwing.
		if (position < fragments.size()) {
			return fragments.get(position);
		}
		return fragments.get(0);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		// Titles use the same position as fragments, so when an array is given it needs at least
		// as many entries as there are fragments. A null or empty array gives no titles.
		if (titles != null && titles.length > 0) {

			return titles[position];
		}

		return null;
	}

}
