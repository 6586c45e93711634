/*
 * Shows one menu's channels as a row of tabs over a pager, with one page per channel chosen by its
 * content type and template. initData requests the menu's channel list, caches the raw response in
 * preferences under Constant.MenuListLike plus the menu id, and parses that cache when the request
 * fails. Parsing fills this fragment's channels and fragments lists and the shared
 * Constant.listLikeChannels entry for the menu, then builds the adapter and the custom tab views.
 * A MenuStateHolder event on the main thread rebuilds the pages from that shared entry, which must
 * already exist for the menu id.
 */
package com.veldato.yinjiang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.ChannelContentType;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.ChannelTemplate;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeChannelNew;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.MenuStateHolder;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ChannelActivity;
import com.veldato.yinjiang.widget.SearchView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeListLikeFragment extends BaseFragment {

    /**
     * Set in initView from the holding activity; the add-channel click uses it to build its
     * intents.
     */
    private Context mContext;

    private ViewPager mViewPager;
    /**
     * Channels in tab order. The adapter holds this same list rather than a copy, so clearing or
     * adding to it changes the titles the adapter reports.
     */
    private List<ChannelItem> channels = new ArrayList<>();
    /**
     * Pages in the same order as channels: index i here belongs to channel i, which getItem and
     * getPageTitle rely on. refreshChannels swaps in a new list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ChannelPagerAdapter pagerAdapter;


    private SearchView search;
    private LinearLayout addChannelLayout;
    private TabLayout mTablayout;
    /**
     * Reassigned for each tab it touches, so it only ever refers to the last tab handled.
     */
    private TabViewHolder tabViewHolder;

    private MenuItemNew menuItem;

    /*
   频道是否需要初始化位置到第一页
    */
    private boolean initialPosition=true;

    /**
     * Only this factory sets menuItem, in the arguments, so a fragment the system recreates has it
     * too; initData, refreshChannels, parseChannels and the add-channel click all call
     * menuItem.getMenuid().
     */
    public static HomeListLikeFragment newInstance(MenuItemNew menuItem) {
        HomeListLikeFragment fragment = new HomeListLikeFragment();
        // The default tabs (no config) pass no menu: the server's default channels are asked for
        // with an empty menu id and kept under it, as MainActivity does for a configured menu.
        if (menuItem == null) {
            menuItem = new MenuItemNew();
            menuItem.setMenuid("");
            Constant.menuids.add("");
            Constant.listLikeChannels.put("", new ArrayList<ChannelItem>());
        }
        // putSerializable requires MenuItemNew to be Serializable; onCreate reads it back under
        // the same "menuItem" key.
        Bundle args = new Bundle();
        args.putSerializable("menuItem", menuItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled by newInstance, so a fragment built any other way has no
        // arguments here.
        menuItem = (MenuItemNew) getArguments().getSerializable("menuItem");
        // EventBus rejects a second registration of the same subscriber, hence the check;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);
        search = (SearchView) view.findViewById(R.id.search_view);
        search.type = "1";
        mTablayout = (TabLayout) view.findViewById(R.id.home_viewpager_tab);
        addChannelLayout = (LinearLayout) view.findViewById(R.id.add_channel);
        mTablayout.setSelectedTabIndicatorHeight(0);// 设置下滑线高度为0

        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        // Keeps up to five pages on each side of the current one alive instead of destroying them.
        mViewPager.setOffscreenPageLimit(5);
        mContext = getHoldingActivity();
        addChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a logged-in user the login screen opens instead of the channel editor;
                // the editor gets this menu's id as the "menuid" extra.
                if (Constant.user == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ChannelActivity.class);
                    intent.putExtra("menuid", menuItem.getMenuid());
                    startActivity(intent);
                }
            }
        });
        applyTheme(view);
        return view;
    }

    private ImageView add_img;

    /**
     * Only runs when configuration is on and config is set. The selected tab colour comes from
     * config's frame, while the add icon, top background and logo come from Constant.frame.
     * Unselected text stays #333333.
     */
    public void applyTheme(View view) {
        //视图模块
        //频道
        if (Constant.isConfiguration && Constant.config != null) {
            mTablayout.setTabTextColors(Color.parseColor("#333333"),
                    Color.parseColor(Constant.config.getBaseConfiguration().getFrame().getChannel_select_color()));

            add_img = (ImageView) view.findViewById(R.id.add_img);
            Glide.with(this).load(Constant.frame.getIcon_select_url()).into(add_img);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.fragmentbglayout);
            setTopbg(Constant.frame.getTop_bg_url(), ll);

            ImageView bg_logo = (ImageView) view.findViewById(R.id.common_logo);
            Glide.with(this).load(Constant.frame.getBg_logo_url()).into(bg_logo);

        }
    }


    @Override
    public void initData() {
        loadChannels(menuItem);
    }

    /**
     * 初始化时加载频道数据
     */
    public void loadChannels(MenuItemNew menuItem) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("menuid", menuItem.getMenuid());
        // The response is stored before it is parsed, so a later failed request can replay it. The
        // failure branch parses the cache only when it is not empty.
        RequestUtils.getRequest(RequestUrl.getUserChannelList, requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(String response) {
                //如果成功,更新缓存
                PrefsHelper.putValue(getHoldingActivity(), Constant.MenuListLike + menuItem.getMenuid(), response);
                parseChannels(response);
            }

            @Override
            public void onFailure(String reason) {
                //读取缓存数据
                String channellist = PrefsHelper.getValue(getHoldingActivity(), Constant.MenuListLike + menuItem.getMenuid(), null);
                if (!TextUtils.isEmpty(channellist)) {
                    parseChannels(channellist);
                }
            }
        });
    }

    /**
     * Each call makes a new adapter over the current channels and fragments lists.
     * setupWithViewPager recreates the tabs from that adapter, so setupTabs has to run afterwards
     * to give them custom views.
     */
    public void setupAdapter() {
        //设置adapter
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channels, fragments);
        mViewPager.setAdapter(pagerAdapter);
        mTablayout.setupWithViewPager(mViewPager);
    }

    /**
     * Rebuilds the pages from the stored list for this menu. It returns early when the channel ids
     * match in the same order, so an unchanged list keeps its existing pages. Pages are built by
     * content type and template, as in parseChannels.
     */
    public void refreshChannels() {
        // Example: stored [a, b] and shown [a, b] returns at once, while stored [b, a] rebuilds
        // because only ids in the same order count as unchanged.
        if (isSameChannelList(Constant.listLikeChannels.get(menuItem.getMenuid()), channels)) {
            return;
        }
        // Built as a new list and assigned after the loop. Each channel is added to channels in
        // the same step as its page, so the indices of the two lists stay matched.
        List<Fragment> fragments = new ArrayList<>();
        channels.clear();
        for (int i = 0; i < Constant.listLikeChannels.get(menuItem.getMenuid()).size(); i++) {
            addChannelPage(fragments, Constant.listLikeChannels.get(menuItem.getMenuid()).get(i));
            channels.add(Constant.listLikeChannels.get(menuItem.getMenuid()).get(i));
        }
        this.fragments = fragments;

        //最后重新适配
        mViewPager.setAdapter(null);
        // setupTabs adds a fresh selection listener, so the old one is removed first to keep from
        // stacking two.
        mTablayout.clearOnTabSelectedListeners();
        // initialPosition comes from the last MenuStateHolder event: true goes back to the first
        // tab, false stays on the remembered tab. setAdapter has put the pager on page 0.
        if(initialPosition){
            position = 0;
        }
        setupAdapter();
        setupTabs();
        // position is the last selected tab or 0; setupTabs has already reset it to 0 if it
        // pointed past the new tab count.
        mViewPager.setCurrentItem(position);
    }

    /**
     * Compares channel ids only, in order. Changed names or templates with the same ids count as
     * the same list, and two empty lists are equal.
     */
    private boolean isSameChannelList(List<ChannelItem> l1, List<ChannelItem> l2) {
        if (l1.size() != l2.size()) return false;
        for (int i = 0; i < l1.size(); i++) {
            if (!l1.get(i).getChannelid().equals(l2.get(i).getChannelid())) return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(MenuStateHolder menuStateHolder) {
        // Stored for refreshChannels to decide whether to jump back to the first tab.
        initialPosition=menuStateHolder.enabled;
        refreshChannels();
    }

    /**
     * Guests get the fixed channels plus the non-fixed ones; a logged-in user gets the fixed
     * channels plus their subscriptions. Both this.channels and fragments are appended to, and on
     * the first load they start empty.
     */
    public void parseChannels(String src) {
        if (src == null || "".equals(src)) return;
        Gson gson = new Gson();
        // The menu's entry must already be in the map; get returns null otherwise and clear
        // throws. It is emptied here and refilled below from channels.
        Constant.listLikeChannels.get(menuItem.getMenuid()).clear();
        HomeChannelNew channelNew = gson.fromJson(src, HomeChannelNew.class);
        if (Constant.user == null) {
            if (channelNew.getChannel().getUsing_FixedChannel()!= null) this.channels.addAll(channelNew.getChannel().getUsing_FixedChannel());
            if (channelNew.getChannel().getUsing_NotFixedChannel()!= null)this.channels.addAll(channelNew.getChannel().getUsing_NotFixedChannel());
        } else {
            if (channelNew.getChannel().getUsing_FixedChannel()!= null) this.channels.addAll(channelNew.getChannel().getUsing_FixedChannel());
            if (channelNew.getChannel().getSubscribeList()!= null)
            this.channels.addAll(channelNew.getChannel().getSubscribeList());
        }
        // Every channel is copied in order into the shared entry, and its page is built alongside
        // it, so both lists keep matching indices.
        for (int i = 0; i < channels.size(); i++) {
            Constant.listLikeChannels.get(menuItem.getMenuid()).add(channels.get(i));
            addChannelPage(fragments, channels.get(i));
        }

        setupAdapter();
        setupTabs();
    }

    /**
     * Adds the page of one channel to fragments, by its content type and template.
     */
    private void addChannelPage(List<Fragment> fragments, ChannelItem channelItem) {
            // Anything other than an article channel becomes a web page built from the channel's
            // name and outside URL. A null content type throws at intValue.
            if (channelItem.getContent_type().intValue() == ChannelContentType.ARTICLE) {
                if (ChannelTemplate.WATERFALL.equals(channelItem.getTemplateid_channel())) {
                    // A waterfall channel needs at least one child; with none it shows a blank
                    // page.
                    if (channelItem.getChildren() != null && channelItem.getChildren().size() > 0) {
                        fragments.add(NewsWaterfallFragment.newInstance(channelItem));
                    } else {
                        fragments.add(BlankFragment.newInstance());
                    }

                } else if (ChannelTemplate.JIUGONGE.equals(channelItem.getTemplateid_channel())) {
                    // The JIUGONGE template passes only the children list, which the grid page
                    // hides when null or empty.
                    fragments.add(HomeMatrixDetailFragment.newInstance(channelItem.getChildren()));
                } else if (ChannelTemplate.MODULELIKE.equals(channelItem.getTemplateid_channel())) {
                    fragments.add(HomeModuleChannelFragment.newInstance("", channelItem.getChildren(), channelItem));
                } else {
                    // a template this app doesn't know still keeps a page at its tab's index
                    fragments.add(BlankFragment.newInstance());
                }
            } else {
                fragments.add(OutLinkChannelFragment.newInstance(channelItem.getChannel_name(), channelItem.getOutside_url()));
            }
    }

    /**
     * Finds the tab_txt title inside a tab's custom view.
     */
    class TabViewHolder {
        TextView tab_title;

        TabViewHolder(View tabsView) {
            tab_title = tabsView.findViewById(R.id.tab_txt);
        }
    }

    /**
     * Index of the last selected tab. setupTabs, the tab listener and refreshChannels all share
     * it.
     */
    private int position = 0;

    /**
     * Assumes the TabLayout has one tab per channel. That holds after setupAdapter, since the
     * adapter's count is fragments.size(), which matches channels.
     */
    private void setupTabs() {
        tabViewHolder = null;
        for (int i = 0; i < channels.size(); i++) {
            mTablayout.getTabAt(i).setCustomView(R.layout.hometablayout_item);
            tabViewHolder = new TabViewHolder(mTablayout.getTabAt(i).getCustomView());
            tabViewHolder.tab_title.setText(String.valueOf(channels.get(i).getChannel_name()));

            // With 5 channels, a stored position of 5 or higher falls back to 0, so the first tab
            // is highlighted.
            if (position >= channels.size()) {
                position = 0;
            }
            // Only the tab at position is styled here, in the selected colour at 20sp; the others
            // keep the layout's own style until the listener restyles them.
            if (i == position) {
                tabViewHolder.tab_title.setTextColor(getResources().getColor(R.color.channel_selected));
                tabViewHolder.tab_title.setTextSize(20);
            }
        }

        // Selection turns a tab's title to the selected colour at 20sp and stores its index in
        // position; unselection goes back to the unselected colour at 18sp.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabViewHolder = new TabViewHolder(tab.getCustomView());
                tabViewHolder.tab_title.setTextColor(getResources().getColor(R.color.channel_selected));
                tabViewHolder.tab_title.setTextSize(20);
                mViewPager.setCurrentItem(tab.getPosition());
                position = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabViewHolder = new TabViewHolder(tab.getCustomView());
                tabViewHolder.tab_title.setTextColor(getResources().getColor(R.color.channel_unselected));
                tabViewHolder.tab_title.setTextSize(18);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //无需处理
            }
        });
    }

    /**
     * Holds the caller's lists by reference. Being a state adapter, it saves and destroys pages
     * that leave the offscreen range instead of keeping them.
     */
    class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        List<ChannelItem> channels;
        List<Fragment> fragments;

        public ChannelPagerAdapter(FragmentManager fm, List<ChannelItem> channels, List<Fragment> fragments) {
            super(fm);
            this.channels = channels;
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
            return channels.get(position).getChannel_name();
        }

        /**
         * POSITION_NONE makes the pager treat every page as removed whenever it rechecks
         * positions, so pages are recreated rather than reused.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
