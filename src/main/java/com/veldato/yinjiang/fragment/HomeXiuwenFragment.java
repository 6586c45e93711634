/*
 * Shows the feed of a menu's topic channel in a pull-to-refresh list with a search button. A
 * refresh first fetches the menu's channel list, and parseChannelCombine splits it into a topic
 * channel, up to three featured channels and the remaining channels before requesting the topic
 * channel's articles. requestHomeData posts the channel id, time cursor and page size and merges
 * the result into the shared articles list and homeData; the refreshing flag, set by refresh and
 * cleared by loadMore, decides whether the adapter's HomeData is replaced and whether a failure
 * falls back to cached data. Responses are cached in PrefsHelper under the menu and channel ids
 * and read back on failure. onArticleAction updates a shown article's like and collect state.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ChannelCombine;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeData;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.SearchActivity;
import com.veldato.yinjiang.adapter.HomeAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeXiuwenFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private int pageSize=10;
    private HomeAdapter adapter;
    private ImageView searchButton;
    /**
     * The list the adapter is built with; parseChannelCombine clears it and responses append to
     * it, while the fallback branches point the field at previousArticles, which is why updates
     * call adapter.setArticles again.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Articles shown before the last refresh, restored when that refresh brings no articles.
     */
    private List<Article> previousArticles = new ArrayList<>();
    /**
     * Replaced by every parsed page, so loadMore's hasMore check reads the most recent page.
     */
    private HomeData homeData = new HomeData();
    /**
     * Empty until parseChannelCombine resolves a topic channel with a non-empty id; loadMore does
     * nothing while it is empty.
     */
    String channelId="";
    String updatetime;
    /**
     * Set only through newInstance, in the arguments. refresh reads it without a null check.
     */
    MenuItemNew menuItem;
    /**
     * The topic channel, taken from the head of the channel list on each parse.
     */
    ChannelItem channel=new ChannelItem();
    boolean loaded=false;
    /**
     * Channels left after the topic and featured ones are taken; reassigned on each parse, so it
     * reaches the adapter through setMenuChannels.
     */
    List<ChannelItem> channels=new ArrayList<>();
    /**
     * Cleared and refilled in place, so the adapter keeps working with the same list object.
     */
    List<ChannelItem> extraChannels=new ArrayList<>();


    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_home_xiuwen, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.homerecyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        searchButton=(ImageView) view.findViewById(R.id.search);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMore();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });
        // The adapter gets the current list objects; fields reassigned later are passed again
        // through its setters in requestHomeData.
        adapter = new HomeAdapter(articles, this, homeData,getContext(),extraChannels,channels,channel);

        //设置LinearLayoutManager管理布局，纵向滑动的线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; getArguments() returns null otherwise.
        menuItem=(MenuItemNew) getArguments().getSerializable("menuItem");
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already holds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {

        // autoRefresh fires the OnRefreshListener, so the first load runs refresh(), which starts
        // with the channel list.
        refreshLayout.autoRefresh();
    }

    public void refresh() {
        // Marks the coming responses as a refresh, so they replace the adapter's HomeData and a
        // failure may rebuild from the cache.
        refreshing=true;
        requestChannelList(menuItem);
    }
    public static HomeXiuwenFragment newInstance(MenuItemNew menuItem) {
        HomeXiuwenFragment fragment=new HomeXiuwenFragment();
        Bundle args=new Bundle();
        args.putSerializable("menuItem",menuItem);
        fragment.setArguments(args);
        return fragment;
    }

    public void requestChannelList(MenuItemNew item) {
        RequestParams requestParams=new RequestParams();
        // The menu id selects which channel list the server returns and also forms the cache key
        // below.
        requestParams.put("menuid",item.getMenuid());

        RequestUtils.getRequest(RequestUrl.getUserChannelList, requestParams,new DisposeDataListener() {
            @Override
            public void onSuccess(String response) {
                // Cached under a key of this menu so that onFailure can rebuild from the last list
                // received.
                PrefsHelper.putValue(getHoldingActivity(), Constant.MenuxiuwenLike + item.getMenuid(), response);


                parseChannelCombine(response);


            }

            @Override
            public void onFailure(String response) {
                // fall back to the cached channel list
                String id = Constant.MenuxiuwenLike + item.getMenuid();
                // Without a cached list nothing is parsed and no article request is made.
                response = PrefsHelper.getValue(getHoldingActivity(), id, null);
                if (!TextUtils.isEmpty(response)) {
                    parseChannelCombine(response);


                }
            }
        });
    }

    /**
     * Empty input is ignored. A list with no channels, or a topic channel without an id, ends the
     * refresh without requesting articles.
     */
    public void parseChannelCombine(String response) {
        if(!TextUtils.isEmpty(response)){
            Gson gson=new Gson();
            ChannelCombine combine=gson.fromJson(response, ChannelCombine.class);
            if (combine.getChannel()==null||combine.getChannel().size()==0){
                refreshLayout.finishRefresh();
                return;
            }
            // For example, channels A, B, C, D, E, F give topic A, featured B, C, D and remaining
            // E, F.
            channel=combine.getChannel().get(0);
            combine.getChannel().remove(0);
            channels=combine.getChannel();
            // up to three more channels are moved into the featured list, in place of the last ones
            extraChannels.clear();
            for (int i=0;i<3;i++){
                // Iterations past the end are skipped, so with only B and C after the topic the
                // featured list holds two and the remaining list is empty.
                if (channels==null||channels.size()<1)continue;
                extraChannels.add(channels.get(0));
                channels.remove(0);
            }
            channelId=channel.getChannelid();
            if (TextUtils.isEmpty(channelId)){
                refreshLayout.finishRefresh();
                return;
            }

            updatetime = "";
            // Copied before clearing, since clear() on the same list would empty the saved one
            // too.
            previousArticles = new ArrayList<>(articles);
            articles.clear();
            requestHomeData(channelId,updatetime);

            // The refresh indicator is closed once the article request is issued, not from its
            // callback.
            refreshLayout.finishRefresh();

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadMore() {
        // Marks the coming responses as a page, so the adapter keeps the HomeData of the last
        // refresh.
        refreshing=false;
        if (TextUtils.isEmpty(channelId)){
            return;
        }
        // The paging cursor is the updatetime of the last shown article, so there is nothing to
        // page from while a refresh has emptied the list.
        if (homeData.isHasMore() && articles.size() > 0) {
            requestHomeData(channelId, "" + articles.get(articles.size() - 1).getUpdatetime());
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private boolean refreshing = false;


    public void requestHomeData(final String channelId, String updateTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelid", channelId);
            jsonObject.put("updatetime", updateTime);
            jsonObject.put("pageSize", pageSize+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }




        RequestUtils.postRequest(RequestUrl.appHomeData, jsonObject, new DisposeDataListener() {

            @Override
            public void onSuccess(String response) {


                // Each response is stored under the fixed key "homedata" as well as under its
                // channel id, which onFailure reads.
                PrefsHelper.putValue(getHoldingActivity(),"homedata",response);
               Gson gson = new Gson();
                PrefsHelper.putValue(getHoldingActivity(),channelId,response);

                // An empty body restores the articles shown before the refresh and rebinds the
                // adapter.
                if ((response == null || "".equals(response))) {

                    articles = previousArticles;
                    loaded=true;

                    adapter.setArticles(articles);
                    adapter.setMenuChannels(channels);
                    adapter.setTopicChannel(channel);
                    adapter.setFeaturedChannels(extraChannels);

                    // Only a refresh hands the new HomeData to the adapter; a page leaves the
                    // adapter with the HomeData of the last refresh, though the field itself is
                    // replaced.
                    if (refreshing) {
                        adapter.setHomeData(homeData);
                    }

                    adapter.notifyDataSetChanged();
                    return;
                }
                homeData = gson.fromJson(response, HomeData.class);
                // A response with no banners, specials, top or regular articles, while no
                // remaining channels exist, returns without touching the adapter.
                if ((homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0)
                        && (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0)
                        && (homeData.getTop_list() == null || homeData.getTop_list().size() == 0)
                        && (homeData.getArticle_list() == null || homeData.getArticle_list().size() == 0)
                        && (channels == null || channels.size() == 0)
                        ) {
                    return;
                }
                // Top articles go ahead of regular ones; for example 2 top and 10 regular give 12
                // on a refresh, and a page appends after the shown ones.
                if (homeData.getTop_list() != null)
                    articles.addAll(homeData.getTop_list());
                if (homeData.getArticle_list() != null)
                    articles.addAll(homeData.getArticle_list());
                // Without banners, a response that added no articles falls back to
                // previousArticles.
                if (homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0) {
                    if (articles.size() == 0) {
                        articles = previousArticles;
                    }
                    loaded=true;
                    adapter.setArticles(articles);
                    adapter.setMenuChannels(channels);
                    adapter.setTopicChannel(channel);
                    adapter.setFeaturedChannels(extraChannels);

                    if (refreshing) {
                        adapter.setHomeData(homeData);
                    }

                    adapter.notifyDataSetChanged();
                    return;
                }
                loaded =true;

                adapter.setArticles(articles);
                if (refreshing) {
                    adapter.setHomeData(homeData);
                }
                adapter.setMenuChannels(channels);
                adapter.setFeaturedChannels(extraChannels);
                adapter.setTopicChannel(channel);
                adapter.notifyDataSetChanged();

            }


            @Override
            public void onFailure(String response) {
                // Posted for every failure, whether from a refresh or a page.
                EventBus.getDefault().post(new RequestFailedEvent());
                Gson gson = new Gson();
                    // fall back to the data cached for this channel
                    String value=PrefsHelper.getValue(getHoldingActivity(),channelId,null);
                   PrefsHelper.putValue(getHoldingActivity(),channelId,value);

                    // a failed load-more leaves the shown articles as they are
                    if (!refreshing || (value == null || "".equals(value))) {
                        return;
                    }
                    // On a refresh, parseChannelCombine has already cleared articles, so the list
                    // becomes the cached top and regular articles.
                    homeData = gson.fromJson(value, HomeData.class);
                    if (homeData==null){
                        return;
                    }

                    if (homeData.getTop_list() != null)
                        articles.addAll(homeData.getTop_list());
                    if (homeData.getArticle_list() != null)
                        articles.addAll(homeData.getArticle_list());
                    loaded = true;
                    adapter.setArticles(articles);
                    adapter.setHomeData(homeData);
                    adapter.notifyDataSetChanged();
            }



        });




    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        String articleId = event.getId();
        int index = 0;
        int articleIndex = -1;
        // The scan does not stop at a match, so with a duplicate id the last one is updated; each
        // shown article needs a non-null id.
        for (index = 0; index < articles.size(); index ++) {
            if (articles.get(index).getArticleid().equals(articleId)) {
                articleIndex = index;
            }
        }
        // the article is not shown in this list
        if (articleIndex < 0) {
            return;
        }
        // The action is matched ignoring case; like raises likeNumber by one, say 4 to 5, and
        // unlike lowers it, 5 to 4. Any other action changes nothing but still rebinds.
        if ("like".equals(event.getAction().toLowerCase())) {
            articles.get(articleIndex).setWhetherLike(true);
            articles.get(articleIndex).setLikeNumber(articles.get(articleIndex).getLikeNumber() + 1);
        } else if ("unlike".equals(event.getAction().toLowerCase())) {
            articles.get(articleIndex).setWhetherLike(false);
            articles.get(articleIndex).setLikeNumber(articles.get(articleIndex).getLikeNumber() - 1);
        } else if ("collect".equals(event.getAction().toLowerCase())) {
            articles.get(articleIndex).setWhetherCollect(true);
        } else if ("uncollect".equals(event.getAction().toLowerCase())) {
            articles.get(articleIndex).setWhetherCollect(false);
        }
        adapter.setArticles(articles);
        adapter.notifyDataSetChanged();
    }

}
