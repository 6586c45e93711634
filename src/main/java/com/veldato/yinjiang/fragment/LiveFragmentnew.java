/*
 * Sets up a screen like LiveFragment's, with its own layout and two child pages instead of three.
 * onCreate registers for EventBus, and initView finds the views and applies any loaded
 * configuration. initData binds a TabPagerAdapter with two pages and their titles to the
 * TabLayout, and article actions posted on EventBus become toasts.
 */
package com.veldato.yinjiang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.TabPagerAdapter;
import com.veldato.yinjiang.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFragmentnew extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SearchView searchView;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once here and removed in onDestroy. With no isRegistered check, a second
        // register on the same instance would throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_live_new, null);
        viewPager = view.findViewById(R.id.live_viewpager);
        tabLayout = view.findViewById(R.id.live_tab);
        searchView = view.findViewById(R.id.search_view);
        searchView.type = "3";
        // With only two pages, a limit of 3 keeps both alive after they are first created.
        viewPager.setOffscreenPageLimit(3);
        applyConfiguration(view);
        return view;
    }
    public void applyConfiguration(View view ){
        // Skipped entirely when no configuration is loaded, which leaves the layout's own tab
        // colors, background and logo.
        if(Constant.isConfiguration && Constant.config != null){
            tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor(Constant.config.getBaseConfiguration().getFrame().getChannel_select_color()));
            LinearLayout linearLayout = view.findViewById(R.id.fragmentbglayout);
            setTopbg(Constant.frame.getTop_bg_url(),linearLayout);
            ImageView logoImageView = view.findViewById(R.id.common_logo);
            Glide.with(this).load(Constant.frame.getBg_logo_url()).into(logoImageView);

        }
    }
    @Override
    public void initData() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new LivingFragment());
        fragments.add(new AfterLiveFragment());

        // Two fragments and two titles, matched by position.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, new String[]{"直播中", "待播"});
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        // Action names are lower-cased before comparison, and unmatched actions show no toast.
        if ("like".equals(event.getAction().toLowerCase())) {
            toast("点赞成功");
        } else if ("unlike".equals(event.getAction().toLowerCase())) {
            toast("取消点赞成功");

        } else if ("collect".equals(event.getAction().toLowerCase())) {
            toast("收藏成功");

        } else if ("uncollect".equals(event.getAction().toLowerCase())) {
            toast("取消收藏成功");

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
