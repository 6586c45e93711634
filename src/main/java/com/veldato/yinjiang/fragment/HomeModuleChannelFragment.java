/*
 * Shows one channel's article feed in a pull-to-refresh list. newInstance packs the title, channel
 * list and channel into the arguments, and onCreate reads them back and subscribes to article
 * events. initView binds the list to an adapter and routes pull-to-refresh to refresh and pull-up
 * to loadMore; initData starts the first refresh. Both paths call requestHomeData, which posts the
 * channel id, a time cursor and the page size, then merges the parsed response into the shared
 * articles list and homeData before rebinding the adapter. onArticleAction changes the like and
 * collect state of a shown article in place.
 */
package com.veldato.yinjiang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.HomeData;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.HomeAdapter2;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

//fixme 这个页面用channelItem去代替menuId
public class HomeModuleChannelFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private int pageSize=10;
    private HomeAdapter2 adapter;

    /**
     * The list the adapter is built with. refresh clears it and each response appends to it, but
     * the fallback branches point the field at previousArticles instead, which is why every update
     * path calls adapter.setArticles again.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Articles shown before the last refresh, restored when that refresh brings no articles so the
     * list is not left blank.
     */
    private List<Article> previousArticles = new ArrayList<>();
    /**
     * Replaced by each parsed response, so its hasMore flag from the most recent page decides
     * whether loadMore sends another request.
     */
    private HomeData homeData = new HomeData();
    /**
     * An empty cursor asks for the first page.
     */
    private String updatetime = "";
    private boolean loaded=false;
    private String title ;
    List<ChannelItem> channels=new ArrayList<>();
    List<ChannelItem> extraChannels=new ArrayList<>();
    ChannelItem channel;
    /**
     * channel must be non-null because refresh and loadMore read its channel id. channels goes to
     * the adapter unchanged, and a null or empty list is one of the conditions for ignoring an
     * empty response. All three are kept in the arguments.
     */
    public static HomeModuleChannelFragment newInstance(String title,  List<ChannelItem> channels, ChannelItem channel) {
        HomeModuleChannelFragment fragment=new HomeModuleChannelFragment();
        Bundle args=new Bundle();
        args.putSerializable("channels",(Serializable) channels);
        args.putSerializable("channel",channel);

        args.putString("title",title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These casts depend on newInstance having set the arguments; getArguments() returns null
        // for a fragment created without them.
        channels=(List<ChannelItem>) getArguments().getSerializable("channels");
        channel=(ChannelItem) getArguments().getSerializable("channel");
        title=getArguments().getString("title");
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already holds.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_moduel, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.articlerecyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The adapter receives the current list and HomeData objects; later responses may replace
        // these fields, so each update hands the new objects to the adapter through its setters.
        adapter = new HomeAdapter2(articles, this, homeData,getContext(),extraChannels,channel);

        //设置LinearLayoutManager管理布局，纵向滑动的线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh();
                Log.d("zhangsan","moduel refresh");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadMore();
            }
        });

        return view;
    }

    @Override
    public void initData() {
        // autoRefresh fires the OnRefreshListener set in initView, so the first load also runs
        // through refresh().
        refreshLayout.autoRefresh();
    }


    public void refresh() {
        updatetime = "";
        // A copy is needed because clear() on the next line would otherwise empty the saved list
        // as well.
        previousArticles = new ArrayList<>(articles);
        articles.clear();
        requestHomeData(channel.getChannelid(),updatetime);
        // The refresh indicator is closed as soon as the request is issued, not from the response
        // callback.
        refreshLayout.finishRefresh();

}


    public void loadMore() {
        // The paging cursor is the updatetime of the last shown article. For example, if the last
        // article has updatetime 1500, the request sends "1500" with pageSize "10". There is
        // nothing to page from while a refresh has emptied the list.
        if (homeData.isHasMore() && articles.size() > 0) {
            requestHomeData(channel.getChannelid(), "" + articles.get(articles.size() - 1).getUpdatetime());
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMore();
        }
    }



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

               Gson gson = new Gson();
                    // the raw response is cached per channel
                    PrefsHelper.putValue(getHoldingActivity(),channelId,response);

                    // An empty body restores the articles shown before the refresh and rebinds the
                    // adapter with the unchanged homeData.
                    if ((response == null || "".equals(response))) {
                        articles = previousArticles;
                        loaded=true;

                        adapter.setArticles(articles);
                        adapter.setChannels(channels);
                        adapter.setChannelItem(channel);
                        adapter.setHomeData(homeData);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    homeData = gson.fromJson(response, HomeData.class);
                    // When the response carries no banners, specials, top or regular articles and
                    // there are no channels, the method returns without touching the adapter,
                    // leaving articles as refresh or the previous page left it.
                    if ((homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0)
                            && (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0)
                            && (homeData.getTop_list() == null || homeData.getTop_list().size() == 0)
                            && (homeData.getArticle_list() == null || homeData.getArticle_list().size() == 0)
                            && (channels == null || channels.size() == 0)
                            ) {
                        return;
                    }
                    // Top articles go ahead of regular ones. For example, a refresh returning 2
                    // top and 10 regular articles yields a list of 12, and a later page appends
                    // its articles after those.
                    if (homeData.getTop_list() != null)
                        articles.addAll(homeData.getTop_list());
                    if (homeData.getArticle_list() != null)
                        articles.addAll(homeData.getArticle_list());
                    // Without banners, a response that added no articles falls back to
                    // previousArticles; otherwise the merged list is bound.
                    if (homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0) {
                        if (articles.size() == 0) {
                            articles = previousArticles;
                        }
                        loaded=true;
                        adapter.setArticles(articles);
                        adapter.setChannels(channels);
                        adapter.setHomeData(homeData);
                        adapter.setChannelItem(channel);

                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // With banners present the merged list is bound even if it holds no articles.
                    loaded =true;

                    adapter.setArticles(articles);
                    adapter.setHomeData(homeData);
                    adapter.setChannels(channels);
                    adapter.setChannelItem(channel);
                    adapter.notifyDataSetChanged();

                }

            @Override
            public void onFailure(String response) {

            }
        });


    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        String articleId = event.getId();
        int index = 0;
        int articleIndex = -1;
        // The scan does not stop at a match, so if the same id appears twice the last one is
        // updated. Each shown article needs a non-null id for equals to be called.
        for (index = 0; index < articles.size(); index ++) {
            if (articles.get(index).getArticleid().equals(articleId)) {
                articleIndex = index;
            }
        }
        // the article is not shown in this list
        if (articleIndex < 0) {
            return;
        }
        // The action is matched ignoring case. like adds one to likeNumber, for example 4 to 5,
        // and unlike subtracts one, 5 to 4; an unrecognised action changes nothing but the adapter
        // is still notified.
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

}
