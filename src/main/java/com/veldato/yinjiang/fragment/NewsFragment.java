/*
 * Shows one channel's articles in a pull-to-refresh list and pages through them by the updatetime
 * of the last article shown. A refresh copies the current list into cachedArticles, empties it and
 * requests the first page. A load-more sends the last article's updatetime as the cursor. Every
 * reply is stored in preferences under the channel id and parsed into HomeData; its top and
 * article lists are appended to articles before the adapter is told, and a failed refresh falls
 * back to the stored reply. Like and collect events from the event bus update the matching article
 * in place.
 */
package com.veldato.yinjiang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.HomeData;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.CollectActionEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.HomeAdapter3;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private HomeAdapter3 adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent with every request as a string, so each page asks the server for 10 articles.
     */
    private int pageSize = 10;
    /**
     * The adapter is built with this list. It can later be replaced by cachedArticles, and each
     * change reaches the adapter through setArticles.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Copy of the list taken when a refresh starts, put back when a reply brings no articles.
     */
    private List<Article> cachedArticles = new ArrayList<>();
    /**
     * Replaced by each parsed reply, so isHasMore in loadMore reflects the last reply parsed.
     */
    private HomeData homeData = new HomeData();
    private String channelId;
    /**
     * An empty value asks for the first page; refresh resets it to that.
     */
    private String updatetime = "";
    private ChannelItem channelItem;
    /**
     * Becomes true only once a reply has been applied to the adapter.
     */
    private boolean loaded = false;
    /**
     * True for a refresh and false for a load-more. It decides whether the adapter gets the new
     * HomeData and whether onFailure may fall back to the stored reply.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the argument set by newInstance; without it, getChannelid on the next line
        // throws.
        channelItem = (ChannelItem) getArguments().getSerializable("channelItem");
        channelId = channelItem.getChannelid();
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View initView() {
        View view =View.inflate(getActivity(), R.layout.fragment_new1,null);
        recyclerView = view.findViewById(R.id.articlerecyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The adapter starts with the same articles list and HomeData object as this fragment;
        // later replacements reach it through its setters.
        adapter = new HomeAdapter3(articles, this,homeData,getContext(),channelItem);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        return view;
    }

    @Override
    public void initData() {
        // autoRefresh fires the refresh listener set in initView, which calls refresh() and
        // requests the first page.
        refreshLayout.autoRefresh();
        recyclerView.scrollToPosition(0);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // loaded is set only while a reply is applied, and that needs the adapter from initView,
        // so this branch never runs before the views exist. A loaded but empty list starts a new
        // refresh instead of the usual visibility handling.
        if (loaded == true){
            if( articles == null || articles.size() == 0){
                initData();
            }else {
                super.setUserVisibleHint(isVisibleToUser);
            }
        }else{
            super.setUserVisibleHint(isVisibleToUser);
        }

    }

    public void refresh(){
        refreshing = true;
        updatetime = "";
        // The copy must be taken before clear(), which empties the same list object the adapter
        // holds.
        cachedArticles = new ArrayList<>(articles);
        articles.clear();
        requestHomeData(channelId,updatetime);
        // The refresh indicator is closed as soon as the request is sent, not when the reply
        // arrives.
        refreshLayout.finishRefresh();
    }
    /**
     * The cursor is the updatetime of the last article shown, so there is nothing to page from
     * while a refresh has emptied the list.
     */
    public void loadMore() {
        refreshing = false;
        if (homeData.isHasMore() && articles.size() > 0){
            // String concatenation turns the last article's updatetime into the cursor, e.g. 1500
            // becomes "1500".
            requestHomeData(channelId,""+articles.get(articles.size() - 1).getUpdatetime());
            refreshLayout.finishLoadMore();
        }else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * channelItem is kept in the arguments Bundle, and onCreate takes channelId from it;
     * channelItem must be non-null.
     */
    public static NewsFragment newInstance(ChannelItem channelItem){
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putSerializable("channelItem", channelItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both callbacks append to articles, so a refresh caller must empty the list first, as
     * refresh() does.
     */
    public void requestHomeData(final String channelId, String updatetime){
        JSONObject params = new JSONObject();
        try {
            params.put("channelid",channelId);
            params.put("updatetime",updatetime);
            params.put("pageSize",""+pageSize);

        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever params
            // holds.
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.appHomeData, params, new DisposeDataListener() {
            @Override
            public void onSuccess(final String response) {
                Gson gson = new Gson();
                // The raw reply is stored before any check, even when empty, and onFailure reads
                // it back for this channel.
                PrefsHelper.putValue(getHoldingActivity(),channelId,response);
                if (!TextUtils.isEmpty(response)){
                    homeData = gson.fromJson(response,HomeData.class);
                    // A reply with all four lists empty changes nothing: after a refresh the list
                    // stays empty and loaded keeps its value.
                    if ((homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0) &&
                            (homeData.getSpecial_list() == null || homeData.getSpecial_list().size() == 0) &&
                            (homeData.getTop_list() == null || homeData.getTop_list().size() == 0) &&
                            (homeData.getArticle_list() == null || homeData.getArticle_list().size() == 0)){
                        return;
                    }else {

                        // Top articles go first, then regular ones, both after what the list
                        // already holds; for a load-more that is the earlier pages.
                        if (homeData.getTop_list()!=null){
                            articles.addAll(homeData.getTop_list());
                        }
                        if (homeData.getArticle_list()!=null){
                            articles.addAll(homeData.getArticle_list());
                        }
                        if (homeData.getBanner_list() == null || homeData.getBanner_list().size() == 0){
                            // Only when banners are missing is an empty result replaced by the
                            // pre-refresh copy. With banners present, an empty list is shown as it
                            // is.
                            if (articles.size() == 0){
                                articles = cachedArticles;
                            }
                            loaded = true;
                            // Only a refresh hands the new HomeData to the adapter; a load-more
                            // page only adds articles.
                            if (refreshing){
                                adapter.setHomeData(homeData);
                            }
                            adapter.setArticles(articles);
                            adapter.notifyDataSetChanged();
                        }else {
                            loaded = true;
                            adapter.setArticles(articles);
                            if (refreshing){
                                adapter.setHomeData(homeData);

                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else {

                    // An empty reply puts back the list copied at the last refresh.
                    articles = cachedArticles;
                    loaded= true;
                    adapter.setArticles(articles);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(final String exception) {
                Gson gson = new Gson();
                // Only a previously stored response is used here, and only for a refresh: a failed
                // load-more, or null or "", leaves the screen as it is.
                String values = PrefsHelper.getValue(getHoldingActivity(),channelId,null);
                PrefsHelper.putValue(getHoldingActivity(),channelId,values);
                if (refreshing && values != null && !"".equals(values)){
                    homeData = gson.fromJson(values,HomeData.class);

                    // A parse that yields null leaves the list as the refresh emptied it.
                    if (homeData == null){
                        return;
                    }
                    // Both lists are appended to the emptied articles, in the same top-first order
                    // as onSuccess.
                    if (homeData.getTop_list()!=null){
                        articles.addAll(homeData.getTop_list());
                    }
                    if (homeData.getArticle_list()!=null){
                        articles.addAll(homeData.getArticle_list());
                    }
                    loaded = true;
                    adapter.setArticles(articles);
                    adapter.setHomeData(homeData);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }



    /**
     * Finds the first article with the event's id, applies the action without regard to case and
     * redraws the whole list. Like and unlike also move the count by one, e.g. 4 likes become 5 on
     * "LIKE". An unknown action changes nothing but still redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manage(ArticleActionEvent action) {
        String aid = action.getId();
        int position = -1;
        for (int i = 0 ; i < articles.size(); i++){
            if (articles.get(i).getArticleid().equals(aid)){
                position = i;
                break;
            }
        }
        // the article is not shown in this channel
        if (position < 0){
            return;
        }
        if ("like".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherLike(true);
            articles.get(position).setLikeNumber(articles.get(position).getLikeNumber() + 1);
        }else if ("unlike".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherLike(false);
            articles.get(position).setLikeNumber(articles.get(position).getLikeNumber() - 1);
        }else if ("collect".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherCollect(true);
        }else if ("uncollect".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherCollect(false);
        }
        adapter.setArticles(articles);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void detailManage(CollectActionEvent action) {
        String aid = action.getId();
        int position = -1;
        for (int i = 0 ; i < articles.size(); i++){
            if (articles.get(i).getArticleid().equals(aid)){
                position = i;
                break;
            }
        }
        // the article is not shown in this channel
        if (position < 0){
            return;
        }
        if ("like".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherLike(true);
            articles.get(position).setLikeNumber(articles.get(position).getLikeNumber() + 1);
        }else if ("unlike".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherLike(false);
            articles.get(position).setLikeNumber(articles.get(position).getLikeNumber() - 1);
        }else if ("collect".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherCollect(true);
        }else if ("uncollect".equals(action.getAction().toLowerCase())){
            articles.get(position).setWhetherCollect(false);
        }
        adapter.setArticles(articles);
        // All articles sit in the adapter's last row.
        adapter.notifyItemChanged(adapter.getItemCount() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
    }
}
