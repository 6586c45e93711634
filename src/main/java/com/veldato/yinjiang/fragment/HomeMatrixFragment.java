/*
 * Shows a menu's channels grouped by type, with one tab per group and a grid of that group's
 * channels on each page. initData requests the menu's channel list, caches the raw response per
 * menu, and replays the cache when the request fails. Parsing gathers the group names in order
 * plus a map from name to channels, and setupAdapter builds one grid page per name. Group names
 * and pages are kept in fields and appended to, never cleared.
 */
package com.veldato.yinjiang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.ChannelBean;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.ChannelMatrix;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMatrixFragment extends BaseFragment {
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    /**
     * Read from the arguments in initView, not onCreate, so loadChannels through initData needs
     * initView to have run first.
     */
    MenuItemNew menuItem;
    private List<HomeMatrixDetailFragment> fragments = new ArrayList<>();
    private MatrixPagerAdapter adapter;

    /**
     * Group names in response order, one per tab; a name repeated in the response appears twice.
     */
    List<String> titles = new ArrayList<>();
    /**
     * Maps a group name to its channels. With two groups both named "A", titles holds "A" twice
     * but the map keeps only the second list, so both tabs show that same grid.
     */
    Map<String, List<ChannelItem>> map = new HashMap<>();

    @Override
    public View initView() {
        menuItem = (MenuItemNew) getArguments().getSerializable("menuItem");
        View view = View.inflate(getActivity(), R.layout.fragment_home_matrix, null);
        mViewPager = (ViewPager) view.findViewById(R.id.homematixviewpager);
        mTablayout = (TabLayout) view.findViewById(R.id.home_matrix_tab);
        mTablayout.setSelectedTabIndicatorHeight(0);// 设置下滑线高度为0

        applyTheme(view);
        return view;
    }

    public void applyTheme(View view) {
        //视图模块
        //频道
        if (Constant.isConfiguration && Constant.config != null) {
            // Unselected tab text is #333333 and selected text takes the configured channel
            // colour. There is no add icon here, only the top background and logo from
            // Constant.frame.
            mTablayout.setTabTextColors(Color.parseColor("#333333"),
                    Color.parseColor(Constant.config.getBaseConfiguration().getFrame().getChannel_select_color()));


            LinearLayout ll = (LinearLayout) view.findViewById(R.id.fragmentbglayout);
            setTopbg(Constant.frame.getTop_bg_url(), ll);

            ImageView bg_logo = (ImageView) view.findViewById(R.id.common_logo);
            Glide.with(this).load(Constant.frame.getBg_logo_url()).into(bg_logo);

        }
    }

    public static HomeMatrixFragment newInstance(MenuItemNew menuItem) {
        HomeMatrixFragment instance = new HomeMatrixFragment();
        Bundle args = new Bundle();
        args.putSerializable("menuItem", menuItem);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Caches under Constant.MenuMatrix and the menu id. Only a successful response overwrites the
     * cache; on failure the cached text is parsed, if any.
     */
    public void loadChannels(MenuItemNew menuItem) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("menuid", menuItem.getMenuid());
        RequestUtils.getRequest(RequestUrl.getUserChannelList, requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(String response) {
                //如果成功,更新缓存
                PrefsHelper.putValue(getHoldingActivity(), Constant.MenuMatrix + menuItem.getMenuid(), response);
                parseChannels(response);
            }

            @Override
            public void onFailure(String reason) {
                //读取缓存数据
                String channelList = PrefsHelper.getValue(getHoldingActivity(), Constant.MenuMatrix + menuItem.getMenuid(), null);
                if (!TextUtils.isEmpty(channelList)) {
                    parseChannels(channelList);
                }
            }
        });
    }


    public void parseChannels(String src) {
        // Empty or null text leaves the screen as it is.
        if (TextUtils.isEmpty(src)) return;
        Gson gson = new Gson();
        ChannelMatrix channels = gson.fromJson(src, ChannelMatrix.class);
        // With no groups, no adapter is ever set and the pager stays empty.
        if (channels.getChannel() == null || channels.getChannel().size() == 0) return;

        for (ChannelBean bean : channels.getChannel()) {
            titles.add(bean.getChannel_type_name());
            map.put(bean.getChannel_type_name(), bean.getChannelList());
        }
        setupAdapter();
    }

    public void setupAdapter() {
        for (int i = 0; i < titles.size(); i++) {
            // A group whose channel list is null still gets a page, and that page hides its grid.
            HomeMatrixDetailFragment matrixDetailFragment = HomeMatrixDetailFragment.newInstance(map.get(titles.get(i)));
            fragments.add(matrixDetailFragment);
        }
        // A FragmentPagerAdapter keeps each page in the child fragment manager once it is created,
        // and only detaches its view when it leaves the range.
        adapter = new MatrixPagerAdapter(getChildFragmentManager(), titles, fragments);
        mViewPager.setAdapter(adapter);
        // Tab labels come from getPageTitle, so tab i reads titles[i].
        mTablayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void initData() {
        loadChannels(menuItem);
    }

    /**
     * getItem and getPageTitle index the two lists with the same position, so titles and fragments
     * must stay the same length; setupAdapter adds one page per title.
     */
    class MatrixPagerAdapter extends FragmentPagerAdapter {
        List<String> titles;
        List<HomeMatrixDetailFragment> fragments;

        public MatrixPagerAdapter(FragmentManager fm, List<String> titles, List<HomeMatrixDetailFragment> fragments) {
            super(fm);
            this.titles = titles;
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
