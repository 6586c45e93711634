/*
 * Builds a titled screen whose tabs each hold an InteractionDetailFragment web page, one per
 * supported module of the menu item passed in. initView reads the item from the arguments and
 * styles the header from the global Constant configuration. It then turns the item's module list
 * into pages and titles for a TabPagerAdapter bound to the TabLayout. initData does no work, so
 * all set-up happens while the view is built.
 */
package com.veldato.yinjiang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.ModuelType;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InteractionFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    List<Fragment> fragments;
    private MenuItemNew menuItem;

    public static InteractionFragment newInstance(MenuItemNew item) {
        InteractionFragment fragment = new InteractionFragment();
        Bundle args = new Bundle();
        args.putSerializable("menuItem", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView() {
        // May be null. The title step and the page-building step below each check for that.
        menuItem = (MenuItemNew) getArguments().getSerializable("menuItem");
        View view = View.inflate(getActivity(), R.layout.fragment_interaction, null);
        View back = view.findViewById(R.id.back);
        back.setVisibility(View.GONE);
        tabLayout = view.findViewById(R.id.interation_tab);
        TextView textView = view.findViewById(R.id.title);
        viewPager = view.findViewById(R.id.interation_viewpager);
        // The selected tab color comes from the configured frame and must be a string
        // Color.parseColor accepts, such as #RRGGBB; otherwise the call throws.
        if (Constant.config.getBaseConfiguration().getFrame() != null) {
            tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor(Constant.config.getBaseConfiguration().getFrame().getChannel_select_color()));
        }
        textView.setTextColor(Color.parseColor(Constant.titleColor));
        // Falls back to a fixed title when there is no item or its name is null or empty.
        if (menuItem != null && !TextUtils.isEmpty(menuItem.getName())) {
            textView.setText(menuItem.getName());
        } else {
            textView.setText("互动");
        }
        fragments = new ArrayList<Fragment>();
        if (menuItem != null) {
            List<ModuelType> moduelTypes = menuItem.getModule();
            if (moduelTypes != null && moduelTypes.size() > 0) {
                String[] titles = new String[moduelTypes.size()];
                // Each of the four known module types maps to a fixed Constant address and a
                // string resource for its tab title.
                for (int i = 0; i < moduelTypes.size(); i++) {
                    if (moduelTypes.get(i) == ModuelType.asking) {
                        fragments.add(InteractionDetailFragment.newInstance(Constant.wenzhengUrl));
                        titles[i] = getResources().getString(R.string.livelihood);
                    } else if (moduelTypes.get(i) == ModuelType.topic) {
                        fragments.add(InteractionDetailFragment.newInstance(Constant.topicUrl));
                        titles[i] = getResources().getString(R.string.topic);
                    } else if (moduelTypes.get(i) == ModuelType.square) {
                        fragments.add(InteractionDetailFragment.newInstance(Constant.squareUrl));
                        titles[i] = getResources().getString(R.string.square);
                    } else if (moduelTypes.get(i) == ModuelType.exposure) {
                        fragments.add(InteractionDetailFragment.newInstance(Constant.exposureUrl));
                        titles[i] = getResources().getString(R.string.exposure);
                    }
                }
                // The child fragment manager is used because the pages live inside this fragment.
                TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setCurrentItem(0);
                // titles has one slot per module, so the tab strip shows only for two or more
                // modules: two modules give a visible strip, one hides it.
                if(titles.length > 1){
                    tabLayout.setVisibility(View.VISIBLE);
                }else{
                    tabLayout.setVisibility(View.GONE);
                }

            }
        }
        applyTopBackground(view);
        return view;
    }
    /**
     * Paints the top background from Constant.frame only when a configuration has been loaded.
     */
    public void applyTopBackground(View view) {
        if(Constant.isConfiguration &&  Constant.config!=null){
            if(Constant.isConfiguration && Constant.config!=null)
                setTopbg(Constant.frame.getTop_bg_url(),view.findViewById(R.id.topbglayout));
        }
    }
    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
