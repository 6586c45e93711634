/*
 * Shows the on-demand channel screen: a tab strip with one DemandDetailFragment page per channel,
 * a horizontal strip of the selected channel's child channels, and an add-channel button. initData
 * fetches the channel list with OkHttp, fills the shared Constant.demandChannel list and
 * Constant.demandChildItems, and posts message 1 to the handler, which builds the pager and the
 * tabs. Selecting a tab swaps Constant.demandChildItems and posts message 2, which refreshes only
 * the child strip. A FlagHolder event on the EventBus rebuilds the pages from the current
 * Constant.demandChannel and can jump back to the first page.
 */
package com.veldato.yinjiang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeChannel;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.event.FlagHolder;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.SpacingItemDecoration;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.DemandChannelActivity;
import com.veldato.yinjiang.activity.DemandChildActivity;
import com.veldato.yinjiang.adapter.ChannelPagerAdapter;
import com.veldato.yinjiang.widget.SearchView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DemandFragment extends BaseFragment {
    /**
     * Taken from the holding activity in initView. The click listeners use it to start activities,
     * so they only work after initView has run.
     */
    private Context context;
    private SearchView searchView;
    private TabLayout tabLayout;
    private RecyclerView childRecyclerView;
    private ChildAdapter childAdapter;
    private LinearLayout addChannelLayout;
    private ImageView addImage;
    private ViewPager viewPager;
    private String title;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Page list handed to ChannelPagerAdapter. setupChannelPages and refreshChannelPages replace
     * it, and the loadChannels callbacks append to it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Overwritten by each FlagHolder event. While true, refreshChannelPages returns the pager to
     * page 0 after a rebuild.
     */
    private boolean resetToFirst = true;

    public static DemandFragment newInstance(String title) {
        DemandFragment fragment = new DemandFragment();
        // An empty Bundle is attached, so getArguments() is not null even though the title is
        // stored only on the field.
        fragment.setArguments(new Bundle());
        fragment.title = title;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //参加消息注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Constant.demandChannel.clear();
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_demand, null);
        tabLayout = view.findViewById(R.id.home_viewpager_tab);
        addChannelLayout = view.findViewById(R.id.add_channel);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        searchView.type = "2";
        // A zero indicator height hides the tab underline, so the selected tab is shown only by
        // its text colour.
        tabLayout.setSelectedTabIndicatorHeight(0);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        childRecyclerView = view.findViewById(R.id.child_item);
        childAdapter = new ChildAdapter();
        // Child channels scroll sideways in a single row under the tabs.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHoldingActivity(), RecyclerView.HORIZONTAL, false);
        childRecyclerView.setLayoutManager(linearLayoutManager);
        childRecyclerView.setAdapter(childAdapter);
        childRecyclerView.addItemDecoration(new SpacingItemDecoration(30, 0));

        // Set before the listeners below are attached, because their onClick methods read this
        // field.
        context = getHoldingActivity();
        addChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null Constant.user means no one is logged in, so the button opens
                // LoginActivity instead of the channel editor.
                if (Constant.user == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, DemandChannelActivity.class);
                    startActivity(intent);
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes Constant.demandChannel directly, which holds because
                // each tab comes from that list in the same order.
                Constant.demandChildItems = Constant.demandChannel.get(tab.getPosition()).getChildren();
                // Message 2 only refreshes the child strip, which a channel without children hides.
                // It must not rebuild the pages, because that would reset the tabs while one is
                // being selected.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Runs last because applyConfiguration styles tabLayout, which must already be found.
        applyConfiguration(view);
        return view;
    }

    public void applyConfiguration(View view) {
        // Theming applies only when configuration is switched on and a config object exists;
        // otherwise the layout's own colours and images stay. The image URLs are read from
        // Constant.frame, not from Constant.config.
        if (Constant.isConfiguration) {
            if (Constant.config != null) {
                addImage = view.findViewById(R.id.add_img);
                // Unselected tab text stays dark grey and the selected colour comes from the
                // config. Color.parseColor throws IllegalArgumentException on a string it cannot
                // parse.
                tabLayout.setTabTextColors(Color.parseColor("#333333"), Color.parseColor(Constant.config.getBaseConfiguration().getFrame().getChannel_select_color()));
                Glide.with(this).load(Constant.frame.getIcon_select_url()).into(addImage);

                LinearLayout fragmentbglayout = view.findViewById(R.id.fragmentbglayout);
                setTopbg(Constant.frame.getTop_bg_url(), fragmentbglayout);
                ImageView imageView = view.findViewById(R.id.common_logo);
                Glide.with(this).load(Constant.frame.getBg_logo_url()).into(imageView);
            }

        }
    }

    @Override
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The shared list is emptied before each load because both loadChannels callbacks
                // append to it with addAll. Without this, a second initData would show every
                // channel twice.
                Constant.demandChannel.clear();
                loadChannels();
            }
        }).start();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment. OkHttp
     * callbacks post here instead of touching views from a worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 1 follows a channel load and rebuilds everything: child strip visibility,
            // pager pages and tabs, then the child items.
            if (msg.what == 1) {
                updateChildVisibility();
                setupChannelPages();
                childAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                updateChildVisibility();
                childAdapter.notifyDataSetChanged();
            }
        }
    };

    public void updateChildVisibility() {
        // A null or empty child list hides the whole strip instead of showing an empty row.
        if (Constant.demandChildItems == null || Constant.demandChildItems.size() == 0) {
            childRecyclerView.setVisibility(View.GONE);
        } else {
            childRecyclerView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Pages are created in the same order as Constant.demandChannel, so a tab index equals a list
     * index; onTabSelected relies on this. setupWithViewPager then recreates the tabs from the new
     * adapter.
     */
    public void setupChannelPages() {
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < Constant.demandChannel.size(); i++) {
            DemandDetailFragment fragment = DemandDetailFragment.newInstance(Constant.demandChannel.get(i).getChannelid());
            fragmentList.add(fragment);
        }
        fragments = fragmentList;
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), Constant.demandChannel, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reuses the adapter that setupChannelPages created, so pagerAdapter is null until the first
     * message 1 has been handled. A new fragment list is built each time, so every page restarts.
     */
    public void refreshChannelPages() {
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < Constant.demandChannel.size(); i++) {
            DemandDetailFragment fragment = DemandDetailFragment.newInstance(Constant.demandChannel.get(i).getChannelid());
            fragmentList.add(fragment);
        }
        fragments = fragmentList;

        pagerAdapter.setChannelList(Constant.demandChannel);
        pagerAdapter.setFragmentList(fragmentList);
        pagerAdapter.notifyDataSetChanged();

        // With the flag false the pager keeps its current index, so the user stays on the same tab
        // position after the rebuild.
        if (resetToFirst) {
            viewPager.setCurrentItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(FlagHolder flagHolder) {
        // The event's enabled flag is stored before the rebuild because refreshChannelPages reads
        // it at the end.
        resetToFirst = flagHolder.enabled;
        refreshChannelPages();
        childAdapter.notifyDataSetChanged();
    }


    public void loadChannels() {
        // A new client is built for every load, using the socket factory and hostname verifier
        // from SslHelper.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();
        String demandChannelUrl = Constant.URL + "app/onDemand/getDemandChannelList";

        // The request carries the app key and the current user token as headers; the URL is the
        // shared base Constant.URL plus the endpoint path.
        Request getDemandChannel = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(demandChannelUrl)
                .build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread. For that
        // reason they only change shared lists and then signal the handler.
        httpClient.newCall(getDemandChannel).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Gson gson = new Gson();

                // Falls back to the JSON that onResponse saved under "demanddata", so an offline
                // start shows the last fetched channels.
                String requestText = PrefsHelper.getValue(getHoldingActivity(), "demanddata", null);
                if (requestText != null || !"".equals(requestText)) {
                    HomeChannel homeChannel = gson.fromJson(requestText, HomeChannel.class);
                    if (homeChannel == null) {
                        return;
                    }
                    if (Constant.user == null) { //未登陆 加载默认channel
                        // Fixed channels are added first in both branches, so they always lead the
                        // tab row. Example: 2 fixed and 3 subscribed channels give 5 tabs, with
                        // the fixed ones at index 0 and 1.
                        if (homeChannel.getUsing_FixedChannel() != null) {
                            Constant.demandChannel.addAll(homeChannel.getUsing_FixedChannel());
                        }
                        if (homeChannel.getUsing_NotFixedChannel() != null) {
                            Constant.demandChannel.addAll(homeChannel.getUsing_NotFixedChannel());
                        }
                    } else {  //登陆 加载用户channel
                        if (homeChannel.getUsing_FixedChannel() != null) {
                            Constant.demandChannel.addAll(homeChannel.getUsing_FixedChannel());
                        }
                        if (homeChannel.getSubscribeList() != null) {
                            Constant.demandChannel.addAll(homeChannel.getSubscribeList());
                        }
                    }
                    for (int i = 0; i < Constant.demandChannel.size(); i++) {
                        DemandDetailFragment fragment = DemandDetailFragment.newInstance(Constant.demandChannel.get(i).getChannelid());
                        fragments.add(fragment);
                    }
                    // The first channel's children are shown at start because tab 0 is selected.
                    // An empty channel list leaves Constant.demandChildItems as it was.
                    if (Constant.demandChannel.size() > 0) {
                        Constant.demandChildItems = Constant.demandChannel.get(0).getChildren();
                    }
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The response body can be read only once, so it is parsed straight into
                // ApiResult. A null parse result goes through onFailure to load the cached copy.
                ApiResult apiResult = ApiResult.parse(response.body().string());
                if (apiResult == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                // A null result returns without posting to the handler, so no pages are built from
                // this response.
                if (apiResult.getResult() == null) {
                    return;
                }
                // The result is turned back into JSON and saved before parsing, which gives
                // onFailure the same HomeChannel format to read later.
                String requestText = gson.toJson(apiResult.getResult());

                PrefsHelper.putValue(getHoldingActivity(), "demanddata", requestText);
                if (requestText != null || !"".equals(requestText)) {
                    HomeChannel homeChannel = gson.fromJson(requestText, HomeChannel.class);

                    if (Constant.user == null) { //未登陆 加载默认channel
                        if (homeChannel.getUsing_FixedChannel() != null) {
                            Constant.demandChannel.addAll(homeChannel.getUsing_FixedChannel());
                        }
                        if (homeChannel.getUsing_NotFixedChannel() != null) {
                            Constant.demandChannel.addAll(homeChannel.getUsing_NotFixedChannel());
                        }
                    } else {  //登陆 加载用户channel
                        if (homeChannel.getUsing_FixedChannel() != null) {
                            Constant.demandChannel.addAll(homeChannel.getUsing_FixedChannel());
                        }
                        if (homeChannel.getSubscribeList() != null) {
                            Constant.demandChannel.addAll(homeChannel.getSubscribeList());
                        }
                    }
                    for (int i = 0; i < Constant.demandChannel.size(); i++) {
                        DemandDetailFragment fragment = DemandDetailFragment.newInstance(Constant.demandChannel.get(i).getChannelid());
                        fragments.add(fragment);
                    }
                    if (Constant.demandChannel.size() > 0) {
                        Constant.demandChildItems = Constant.demandChannel.get(0).getChildren();
                    }
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so a destroyed fragment receives no more
        // FlagHolder events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads Constant.demandChildItems at bind time and keeps no copy. After that field is swapped,
     * notifyDataSetChanged must follow, as the handler and refresh do.
     */
    class ChildAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChildViewHolder((ChildViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChildViewHolder(parent, viewType);
        }

        public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_child_item, parent, false);
            return new ChildViewHolder(view);
        }

        /**
         * The click handler reads the item at the bound position from whatever list is current
         * when the click happens.
         */
        public void bindChildViewHolder(ChildViewHolder holder, final int position) {
            holder.titleView.setText(Constant.demandChildItems.get(position).getChannel_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DemandChildActivity.class);
                    // The extra key is spelled "channnelid" here, and whoever reads the intent
                    // must use that exact string.
                    intent.putExtra("channnelid", Constant.demandChildItems.get(position).getChannelid());
                    intent.putExtra("channelname", Constant.demandChildItems.get(position).getChannel_name());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null child list counts as zero items, so binding never runs against it.
            return Constant.demandChildItems == null ? 0 : Constant.demandChildItems.size();
        }


        class ChildViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public ChildViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.childname);
            }
        }
    }
}
