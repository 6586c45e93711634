/*
 * Shows a refreshable, paged article list for one menu. A pull-to-refresh, which initData starts
 * by itself, calls loadChannelCombine; that method fetches the menu's channels, falls back to a
 * copy cached in PrefsHelper on failure, and picks a home channel in parseChannelCombine. The home
 * channel's articles and the remaining channels then reach HomeAdapter2 through loadHomeData.
 * Load-more calls loadHomeData again, keyed by the last article's updatetime. Each response is
 * cached under its channel id, and a failed refresh rebuilds the list from that cache; the
 * articles shown before a refresh are kept in cachedArticles and restored when the new page comes
 * back empty.
 */
package com.veldato.yinjiang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ChannelCombine;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeData;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.HomeAdapter2;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCombineFragment extends BaseFragment {
    private RecyclerView articleRecyclerView;
    private HomeAdapter2 articleAdapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * Sent as a string in every loadHomeData request body.
     */
    private int pageSize = 10;
    private List<Article> articles = new ArrayList<>();
    /**
     * Copy of the list taken just before a refresh clears it. Only loadHomeData reads it, to
     * restore the old list.
     */
    private List<Article> cachedArticles = new ArrayList<>();

    /**
     * The most recently parsed response. Its isHasMore value decides whether load-more sends a
     * request.
     */
    private HomeData homeData = new HomeData();
    //翻页记录
    private String updatetime = "";
    /**
     * Becomes true once the adapter has been given data. setUserVisibleHint uses it to reload a
     * list that loaded but ended up empty.
     */
    private boolean loaded = false;
    /**
     * True from refresh() until the next load-more. It decides whether a response replaces the
     * adapter's header data and whether a failed request falls back to the cache.
     */
    private boolean isRefreshing = false;
    private boolean showTopBar;
    private String menuid;
    private String title;


    /**
     * Settings are kept in the arguments Bundle, so they are restored after the system recreates
     * the fragment.
     */
    public static HomeCombineFragment newInstance(boolean showBar, String title, String menuid) {
        HomeCombineFragment fragment = new HomeCombineFragment();
        Bundle args = new Bundle();
        args.putBoolean("showTopBar", showBar);
        args.putString("menuid", menuid);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View initView() {
        // Arguments are read here, so the fragment must come from newInstance; otherwise
        // getArguments() is null.
        showTopBar = getArguments().getBoolean("showTopBar");
        menuid = getArguments().getString("menuid");
        title = getArguments().getString("title");
        View view = View.inflate(getActivity(), R.layout.fragment_combine, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setTextColor(Color.parseColor(Constant.titleColor));
        view.findViewById(R.id.back).setVisibility(View.GONE);
        // A null or empty title falls back to the livelihood string resource.
        if (title != null && !title.equals("")) {
            textView.setText(title);
        } else {
            textView.setText(getString(R.string.livelihood));
        }

        articleRecyclerView = (RecyclerView) view.findViewById(R.id.articlerecyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // channels and channelItem are declared further down, but field initializers run when the
        // fragment is constructed, so the adapter receives non-null defaults here.
        articleAdapter = new HomeAdapter2(articles, this, homeData, getContext(), channels, channelItem);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);


        articleRecyclerView.setLayoutManager(manager);
        articleRecyclerView.setAdapter(articleAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreArticles();
            }
        });
        setupTopBar(view);
        return view;
    }

    ChannelItem channelItem = new ChannelItem();
    List<ChannelItem> channels = new ArrayList<>();

    public void loadChannelCombine(String menuid) {
        RequestParams params = new RequestParams();
        params.put("menuid", menuid);
        RequestUtils.getRequest(RequestUrl.getUserChannelList, params, new DisposeDataListener() {


            @Override
            public void onSuccess(final String data) {
                // The cache key combines Constant.MenuCombine with the menu id, so each menu keeps
                // its own channel list.
                PrefsHelper.putValue(getHoldingActivity(), Constant.MenuCombine + menuid, data);
                parseChannelCombine(data);

            }

            @Override
            public void onFailure(String error) {
                String requestText = PrefsHelper.getValue(getHoldingActivity(), Constant.MenuCombine + menuid, null);
                // If there is no cached copy, nothing is parsed and the list stays as it was.
                if (!TextUtils.isEmpty(requestText)) {
                    parseChannelCombine(requestText);
                }
            }
        });
    }

    public void parseChannelCombine(String requestText) {
        if (!TextUtils.isEmpty(requestText)) {
            Gson gson = new Gson();
            ChannelCombine combine = gson.fromJson(requestText, ChannelCombine.class);
            // With no channels the refresh indicator is stopped and the current articles stay on
            // screen.
            if (combine.getChannel() == null || combine.getChannel().size() == 0) {
                refreshLayout.finishRefresh();
                return;
            } else {
                // Cleared so the check after the loop can tell whether any channel was marked
                // show_home.
                channelItem = null;
                //find home show
                for (ChannelItem channelItem : combine.getChannel()) {
                    if (channelItem.getShow_home()) {
                        this.channelItem = channelItem;
                        combine.getChannel().remove(channelItem);
                        break;
                    }
                }
                // With no show_home channel the first one becomes home. Example: [A, B(show_home),
                // C] gives home B and channels [A, C]; [A, B] with no flag gives home A and
                // channels [B].
                if (channelItem == null) {
                    channelItem = combine.getChannel().get(0);
                    combine.getChannel().remove(0);
                }

                this.channels = combine.getChannel();

                updatetime = "";
                // The copy is taken before the clear, so clearing articles does not empty the
                // snapshot.
                cachedArticles = new ArrayList<>(articles);
                articles.clear();
                loadHomeData(channelItem.getChannelid(), updatetime);
                // The indicator stops as soon as the request is sent, not when the articles
                // arrive.
                refreshLayout.finishRefresh();
            }
        }
    }

    @Override
    public void initData() {
        // autoRefresh fires the OnRefreshListener set in initView, which calls refresh().
        refreshLayout.autoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads when an earlier load finished with no articles. In that branch the superclass
        // method is not called.
        if (loaded && (articles == null || articles.size() == 0)) {
            initData();
        } else {
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void refresh() {
        // Marks the loadHomeData responses that follow as a refresh, so the adapter takes their
        // header data.
        isRefreshing = true;
        loadChannelCombine(menuid);
    }

    public void loadMoreArticles() {
        isRefreshing = false;
        if (homeData.isHasMore() && articles.size() > 0) {
            // The next page is keyed by the last article's updatetime. With 10 articles that is
            // articles.get(9). There is nothing to page from while a refresh has emptied the list.
            loadHomeData(channelItem.getChannelid(), "" + articles.get(articles.size() - 1).getUpdatetime());
            // As with refresh, the indicator stops right after the request is sent.
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    public void setupTopBar(View view) {
        RelativeLayout topbglayout = view.findViewById(R.id.topbglayout);
        // Only the top bar's visibility depends on showTopBar; the configured background is still
        // applied when it is hidden.
        if (!showTopBar) {
            topbglayout.setVisibility(View.GONE);
        }
        if (Constant.isConfiguration) {
            if (Constant.config != null) {
                setTopbg(Constant.frame.getTop_bg_url(), topbglayout);
            }
        }
    }

    public void loadHomeData(final String channelId, String updateTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelid", channelId);
            jsonObject.put("updatetime", updateTime);
            jsonObject.put("pageSize", pageSize + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestUtils.postRequest(RequestUrl.appHomeData, jsonObject, new DisposeDataListener() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                // Every response, including an empty one, is stored under the bare channel id,
                // which is the key onFailure reads.
                PrefsHelper.putValue(getHoldingActivity(), channelId, data);
                if (data == null || "".equals(data)) {
                    // An empty response puts back the articles from before the refresh.
                    articles = cachedArticles;
                    loaded = true;
                    articleAdapter.setArticles(articles);
                    articleAdapter.setChannels(channels);
                    articleAdapter.setChannelItem(channelItem);
                    if (isRefreshing) {
                        articleAdapter.setHomeData(homeData);
                    }
                    articleAdapter.notifyDataSetChanged();
                } else {
                    homeData = gson.fromJson(data, HomeData.class);

                    // When every section is empty and there are no channels, the method returns
                    // without touching the adapter or loaded.
                    if ((homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0)
                            && (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0)
                            && (homeData.getTop_list() == null || homeData.getTop_list().size() == 0)
                            && (homeData.getArticle_list() == null || homeData.getArticle_list().size() == 0)
                            && (channels == null || channels.size() == 0)) {
                        return;
                    }
                    // Top articles come first, then regular ones, appended to the current list.
                    // After a refresh the list was cleared, so they replace it; after load-more
                    // they extend it, for example 10 shown plus a page of 10 gives 20.
                    if (homeData.getTop_list() != null) {
                        articles.addAll(homeData.getTop_list());
                    }
                    if (homeData.getArticle_list() != null) {
                        articles.addAll(homeData.getArticle_list());
                    }
                    // Only the branch without banners restores the snapshot when no articles came
                    // back. Otherwise both branches hand the adapter the same state.
                    if (homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0) {
                        if (articles.size() == 0) {
                            articles = cachedArticles;
                        }
                        loaded = true;
                        articleAdapter.setArticles(articles);
                        articleAdapter.setChannels(channels);
                        articleAdapter.setChannelItem(channelItem);
                        // Header data is replaced only on refresh, so load-more pages leave the
                        // banners and special lists as they were.
                        if (isRefreshing) {
                            articleAdapter.setHomeData(homeData);
                        }
                        articleAdapter.notifyDataSetChanged();
                    } else {
                        loaded = true;
                        articleAdapter.setArticles(articles);
                        if (isRefreshing) {
                            articleAdapter.setHomeData(homeData);
                        }
                        articleAdapter.setChannels(channels);
                        articleAdapter.setChannelItem(channelItem);
                        articleAdapter.notifyDataSetChanged();
                    }
                }
            }


            @Override
            public void onFailure(String error) {
                Gson gson = new Gson();

                String requestText = PrefsHelper.getValue(getHoldingActivity(), channelId, null);
                PrefsHelper.putValue(getHoldingActivity(), channelId, requestText);
                // a failed load-more leaves the shown articles as they are
                if (isRefreshing && requestText != null && !"".equals(requestText)) {
                    homeData = gson.fromJson(requestText, HomeData.class);
                    if (homeData == null) {
                        return;
                    }
                    // Appended to the list the refresh emptied, so the cached articles take the
                    // place of the old ones.
                    if (homeData.getTop_list() != null) {
                        articles.addAll(homeData.getTop_list());
                    }
                    if (homeData.getArticle_list() != null) {
                        articles.addAll(homeData.getArticle_list());
                    }
                    loaded = true;
                    articleAdapter.setArticles(articles);
                    articleAdapter.setHomeData(homeData);
                    articleAdapter.setChannels(channels);
                    articleAdapter.setChannelItem(channelItem);
                    articleAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
