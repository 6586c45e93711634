/*
 * Shows a channel's content as pages in a `ViewPager`, choosing each page's fragment by the
 * channel's parent id, content type and template. `onCreate` reads the `ChannelItem` from the
 * intent extra "channel" and fills `pageItems`, which supplies the tab titles. It also decides
 * whether the tab bar is visible. `setupPages` then fills `pageFragments` and hands both lists to
 * `ChannelPagerAdapter`. The adapter takes its page count from the fragments and its titles from
 * the items at the same index.
 */
package com.veldato.yinjiang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.ChannelContentType;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.ChannelTemplate;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.HomeMatrixDetailFragment;
import com.veldato.yinjiang.fragment.HomeModuleChannelFragment;
import com.veldato.yinjiang.fragment.NewsFragment;
import com.veldato.yinjiang.fragment.OutLinkChannelFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelDetailActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ChannelPagerAdapter pagerAdapter;
    private ChannelItem channelItem;
    /**
     * One fragment per page; the page count comes from this list.
     */
    private List<Fragment> pageFragments=new ArrayList<>();
    /**
     * Supplies page titles by the same index as `pageFragments`.
     */
    private List<ChannelItem> pageItems=new ArrayList<>();
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The "channel" extra must be present, since its children are read below without a null
        // check.
        channelItem= (ChannelItem) getIntent().getSerializableExtra("channel");
        setContentView(R.layout.activity_channel_detail);
        tabLayout=$(R.id.home_viewpager_tab);
        title = (TextView) $(R.id.title);
        tabLayout.setSelectedTabIndicatorHeight(0);
        viewPager=$(R.id.mViewPager);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        pageItems.clear();
        // A channel with no children becomes the only page itself, with tabs hidden.
        if(channelItem.getChildren()==null||channelItem.getChildren().size()==0){
            tabLayout.setVisibility(View.GONE);
            pageItems.add(channelItem);
        }
        else if(channelItem.getChildren().size()==1){
            tabLayout.setVisibility(View.GONE);
            pageItems.add(channelItem.getChildren().get(0));
        }else {
            pageItems.addAll(channelItem.getChildren());
            if (ChannelTemplate.WATERFALL.equals(channelItem.getTemplateid_channel())) {
                tabLayout.setVisibility(View.VISIBLE);
            }else{
                tabLayout.setVisibility(View.GONE);
            }
        }
        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
        setupPages(channelItem);
    }

    public void setupPages(ChannelItem channel){
        // A channel with a parent id gets a single page: a news list for `ARTICLE` content,
        // otherwise an outside link.
        if(!TextUtils.isEmpty(channel.getParent_channelid())){
            if (channel.getContent_type()== ChannelContentType.ARTICLE) {
                pageFragments.add(NewsFragment.newInstance(channel));
            }else{
                pageFragments.add(OutLinkChannelFragment.newInstance(channel.getChannel_name(),channel.getOutside_url()));
            }
            title.setText(channel.getChannel_name());
        }else if(channel.getContent_type()== ChannelContentType.OUTLINK){
            pageFragments.add(OutLinkChannelFragment.newInstance(channel.getChannel_name(),channel.getOutside_url()));
            title.setText(channel.getChannel_name());
        } else{
            // A waterfall channel with children gets one fragment per child, in the same order as
            // the `pageItems` built in `onCreate`.
            if (channel.getChildren() != null && channel.getChildren().size()>0&& ChannelTemplate.WATERFALL.equals(channel.getTemplateid_channel())) {
                for(ChannelItem item:channel.getChildren()){
                    if (item.getContent_type()== ChannelContentType.ARTICLE) {
                        pageFragments.add(NewsFragment.newInstance(item));
                    }else{
                        pageFragments.add(OutLinkChannelFragment.newInstance(item.getChannel_name(),item.getOutside_url()));
                    }
                }
            }
            // `JIUGONGE` puts all children into one fragment. With 5 children, `pageItems` holds 5
            // entries but `pageFragments` holds 1, so `getCount` returns 1 and the only title
            // comes from the first child. When no branch adds a fragment, the pager has no pages.
            if(ChannelTemplate.JIUGONGE.equals(channel.getTemplateid_channel())){
                pageFragments.add(HomeMatrixDetailFragment.newInstance(channel.getChildren()));
            }else if(ChannelTemplate.MODULELIKE.equals(channel.getTemplateid_channel())){
                pageFragments.add(HomeModuleChannelFragment.newInstance("",channel.getChildren(),channel));
            }
            // A single child's name becomes the screen title; otherwise the channel's own name is
            // used.
            if(channel.getChildren()!=null&&channel.getChildren().size()==1){
                title.setText(channel.getChildren().get(0).getChannel_name());
            }else{
                title.setText(channel.getChannel_name());
            }

        }
        pagerAdapter=new ChannelPagerAdapter(getSupportFragmentManager(),pageItems,pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // The tabs take their labels from `getPageTitle`.
        tabLayout.setupWithViewPager(viewPager);
    }
    class ChannelPagerAdapter extends FragmentPagerAdapter {
        List<ChannelItem> pageItems;
        List<Fragment> pageFragments;
        public ChannelPagerAdapter(FragmentManager fm,  List<ChannelItem> pageItems, List<Fragment> pageFragments) {
            super(fm);
            this.pageItems=pageItems;
            this.pageFragments=pageFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the fragments, so `pageItems` may be longer without showing extra
            // pages.
            return pageFragments==null ? 0:pageFragments.size();
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
           // Requires `pageItems` to have at least as many entries as `pageFragments` have pages.
           return pageItems.get(position).getChannel_name();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
