/*
 * Builds a header and a MagicIndicator tab strip over a ViewPager of service pages chosen from a
 * menu item's module list. onCreate reads the item and its name from the arguments and registers
 * for EventBus events, and initView styles the header and finds the views. initData then fills the
 * shared fragments list and tabTitles, which the pager adapter and the navigator adapter both read
 * by position. ViewPagerHelper links the indicator and the pager so that swipes and tab clicks
 * stay in step.
 */
package com.veldato.yinjiang.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.ModuelType;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InteractiveTabFragment extends BaseFragment {

    private String title;
    private MenuItemNew menuItem;
    private ViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * Shared by reference with ModulePagerAdapter, so its contents and order are the pages shown.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String[] tabTitles;

    public static InteractiveTabFragment newInstance(MenuItemNew item) {
        InteractiveTabFragment interactiveTabFragment = new InteractiveTabFragment();
        // item, kept in the arguments, must not be null. Its name becomes the header text.
        Bundle args = new Bundle();
        args.putSerializable("menuItem", item);
        interactiveTabFragment.setArguments(args);
        return interactiveTabFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuItem = (MenuItemNew) getArguments().getSerializable("menuItem");
        title = menuItem.getName();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_interactive_tab, null);
        TextView textView = view.findViewById(R.id.title);
        textView.setTextColor(Color.parseColor(Constant.titleColor));

        view.findViewById(R.id.back).setVisibility(View.GONE);

        // A null or empty name falls back to the string resource.
        if (title != null && !title.equals("")) {
            textView.setText(title);
        } else {
            textView.setText(getString(R.string.interactive));
        }
        // The top background is set only when a configuration has been loaded.
        if(Constant.isConfiguration && Constant.config!=null)
            setTopbg(Constant.frame.getTop_bg_url(),view.findViewById(R.id.topbglayout));
        indicator = view.findViewById(R.id.interactive_tab);
        viewPager = view.findViewById(R.id.viewpager);

        return view;
    }

    @Override
    public void initData() {
        // Clearing first means a repeated initData rebuilds the page list instead of appending a
        // second copy.
        fragments.clear();
        if (menuItem != null) {
            List<ModuelType> moduelTypes = menuItem.getModule();
            if (moduelTypes != null && moduelTypes.size() > 0) {
                // One title slot is made per module. Only asking, topic and square add a page, and
                // each page's title goes in the slot of its page, so other modules leave no gap.
                tabTitles = new String[moduelTypes.size()];
                for (int i = 0; i < moduelTypes.size(); i++) {
                    if (moduelTypes.get(i) == ModuelType.asking) {
                        fragments.add(LivelihoodServiceFragment.newInstance(Constant.wenzhengUrl));
                        tabTitles[fragments.size() - 1] = getString(R.string.livelihood);
                    } else if (moduelTypes.get(i) == ModuelType.topic) {
                        fragments.add(TopicServiceFragment.newInstance(Constant.huatiUrl));
                        tabTitles[fragments.size() - 1] = getString(R.string.topic);
                    } else if (moduelTypes.get(i) == ModuelType.square) {
                        fragments.add(SquareServiceFragment.newInstance(Constant.gangchangUrl));
                        tabTitles[fragments.size() - 1] = getString(R.string.square);
                    }
                }
            }
        }

        // The adapter keeps this same list object, so getItem and getCount read whatever fragments
        // holds.
        ModulePagerAdapter adapter = new ModulePagerAdapter(getChildFragmentManager(), fragments);

        // Tab views are built per index from tabTitles, so the titles must be filled before the
        // navigator is attached.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Stays null until a non-empty module list is read, which gives zero tabs; a tab
                // per page.
                return tabTitles == null ? 0 : fragments.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Unselected tabs are grey and the selected one red, and
                // ColorTransitionPagerTitleView blends between the two as the page scrolls.
                // Padding is 80 pixels on each side.
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#333333"));
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#F5231F"));
                colorTransitionPagerTitleView.setText(tabTitles[index]);
                colorTransitionPagerTitleView.setPadding(80, 0, 80, 0);
                // Clicking a tab moves the pager to that page. The index is final so the listener
                // can capture it.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below rather than at the
                // title's width. 16 dp is converted to pixels, for example 48 px on a screen with
                // density 3.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setColors(Color.parseColor("#F5231F"));
                linePagerIndicator.setLineWidth(DensityUtil.dp2px(16.0F));
                return linePagerIndicator;
            }
        });

        indicator.setNavigator(commonNavigator);
        viewPager.setAdapter(adapter);
        // Starts on the first page.
        viewPager.setCurrentItem(0);

        // Forwards the pager's scroll and selection callbacks to the indicator, so the line and
        // colors follow swipes.
        ViewPagerHelper.bind(indicator, viewPager);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(String event) {
        event.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child FragmentManager holds no fragment for
     * that position, so a page built here is reused after it is first created.
     */
    class ModulePagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public ModulePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }

}
