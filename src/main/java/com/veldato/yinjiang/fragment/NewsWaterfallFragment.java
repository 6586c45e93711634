/*
 * Shows a channel's child channels as tabbed pages. initView reads the channel from the arguments
 * and keeps its children. initData builds one page per child, in the same order, choosing the
 * fragment by content type and template. It then binds a pager adapter that takes page i from
 * fragments and tab title i from the child list. The tab strip is hidden when there is exactly one
 * child.
 */
package com.veldato.yinjiang.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.veldato.module.common.Model.ChannelContentType;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.ChannelTemplate;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewsWaterfallFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private List<ChannelItem> channelList = new ArrayList<>();
    /**
     * Each buildFragments call appends one page per child, so its indexes must stay aligned with
     * channelList.
     */
    private List<Fragment> fragments = new ArrayList<>();
    ChannelItem channelItem;
    private List<ChannelItem> children;
    private Context context;

    public static NewsWaterfallFragment newInstance(ChannelItem channelItem){
        NewsWaterfallFragment fragment = new NewsWaterfallFragment();
        Bundle args = new Bundle();
        args.putSerializable("channelItem", channelItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView() {
        // Needs the argument from newInstance. children must be non-null, since buildFragments
        // calls size() on it.
        channelItem = (ChannelItem) getArguments().getSerializable("channelItem");
        children = channelItem.getChildren();
        View view =View.inflate(getActivity(), R.layout.fragment_news_waterfall,null);
        tabLayout = (TabLayout) view.findViewById(R.id.home_viewpager_tab);
        // A zero-height indicator hides the underline of the selected tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        // Keeps up to five pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(5);
        context = getHoldingActivity();
        return view;
    }

    @Override
    public void initData() {
        buildFragments();
    }

    public void setupViewPager(){
        channelList = children;
        // The pages are nested fragments, so the child fragment manager holds them.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(),channelList,fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        if (channelList.size() == 1){
            tabLayout.setVisibility(View.GONE);
        }
    }


    public void buildFragments(){
        for (int i = 0; i < children.size() ;i++){
            ChannelItem channelItem = children.get(i);
            // Any content type other than ARTICLE becomes a web page for the child's outside URL,
            // titled with the child's name.
            if (channelItem.getContent_type() == ChannelContentType.ARTICLE){
                if (ChannelTemplate.WATERFALL.equals(channelItem.getTemplateid_channel())){
                    fragments.add(NewsFragment.newInstance(channelItem));
                }else if (ChannelTemplate.JIUGONGE.equals(channelItem.getTemplateid_channel())){
                    // The grid template gets the child's own children, not the child itself.
                    fragments.add(HomeMatrixDetailFragment.newInstance(channelItem.getChildren()));
                }else if (ChannelTemplate.MODULELIKE.equals(channelItem.getTemplateid_channel())){
                    // this.channelItem is the parent channel, since the loop's local channelItem
                    // shadows it. This page also gets the full list of siblings.
                    fragments.add(HomeModuleChannelFragment.newInstance("",children,this.channelItem));
                }else {
                    // a template this app doesn't know still keeps a page at its tab's index
                    fragments.add(BlankFragment.newInstance());
                }
            }else {

                fragments.add(OutLinkChannelFragment.newInstance( channelItem.getChannel_name(),channelItem.getOutside_url()));
            }
        }
        setupViewPager();
    }

    class ChannelPagerAdapter extends FragmentPagerAdapter {
        List<ChannelItem>channelItems;
        List<Fragment> pageFragments;
        public ChannelPagerAdapter(FragmentManager fm, List<ChannelItem>channelItems,List<Fragment> pageFragments) {
            super(fm);
            this.channelItems = channelItems;
            this.pageFragments = pageFragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in advance; FragmentPagerAdapter calls this only when no
            // fragment is attached yet for that position.
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments == null ? 0 : pageFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the child list, which has as many entries as fragments because both
            // come from children.
            return channelItems.get(position).getChannel_name();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
