/*
 * Lists the user's collected articles in a RecyclerView with pull-to-refresh and load-more,
 * fetching pages from RequestUrl.getMyCollect. Each successful page is appended to articles, a
 * list shared with ArticleListAdapter. The page's raw JSON is also cached in PrefsHelper under
 * "mycollection". When a request fails while nothing is shown, that cached reply fills the list.
 * ArticleActionEvents from the default EventBus update or remove entries in the same list. The
 * latest collectItem decides whether load-more asks for another page.
 */
package com.veldato.yinjiang.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.veldato.module.common.Model.Article;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MyCollectItem;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ArticleListAdapter;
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

public class MyCollecttionActivity extends BaseActivity {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recycleView;
    private ArticleListAdapter adapter;
    /**
     * Holds the latest parsed reply; it starts as an empty object so loadMore can read its
     * last-page flag before any reply arrives.
     */
    private MyCollectItem collectItem = new MyCollectItem();
    private int pageSize = 10;
    /**
     * 1-based number of the page last asked for, with pageSize items per page.
     */
    private int pageNum = 1;
    private List<Article> articles = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        // The registration is guarded so it happens only once; onDestroy unregisters.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        recycleView = (RecyclerView) $(R.id.recycleView);
        setTitle("我的收藏");
        refreshLayout = (SmartRefreshLayout) $(R.id.refreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(layoutManager);
        adapter = new ArticleListAdapter(articles,this);
        recycleView.setAdapter(adapter);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        if(Constant.isConfiguration && Constant.config != null){
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
    }
    /**
     * Empties the list and restarts from page 1. finishRefresh is called as soon as the request is
     * started, without waiting for its answer.
     */
    public void refresh(){
        articles.clear();
        pageNum = 1;
        loadCollections(pageNum,pageSize);
        refreshLayout.finishRefresh();
    }
    /**
     * Stops at the last page reported by the latest reply. Otherwise it asks for the next page
     * (for example page 2 to page 3), whose items onSuccess appends.
     */
    public void loadMore(){
        if(collectItem.isIsLastPage()){
            refreshLayout.finishLoadMore();
        }else{
            // pageNum advances before the request is answered, and goes back if it fails.
            pageNum++;
            loadCollections(pageNum,pageSize);
            refreshLayout.finishLoadMore();
        }
    }
    public void loadCollections(int pageNo, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("pageNo", ""+pageNo);
        params.put("pageSize", ""+pageSize);
        RequestUtils.getRequest(RequestUrl.getMyCollect, params, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                Gson gson = new Gson();
                // Caches the raw JSON of the latest successful page, which may not be page 1; the
                // failure path reads it back.
                PrefsHelper.putValue(MyCollecttionActivity.this,"mycollection",responseObj);
                collectItem = gson.fromJson(responseObj,MyCollectItem.class);
                articles.addAll(collectItem.getList());
                adapter.setArticles(articles);
                adapter.notifyDataSetChanged();
                //请求网络成功的操作
            }

            @Override
            public void onFailure(String reasonObj) {
                // the failed page is asked for again by the next load-more
                if(pageNo > 1){
                    pageNum--;
                }
                // Cached data stands in for an empty list, in articles, so onArticleAction and later loads
                // work on what is shown; shown articles stay as they are.
                String result = PrefsHelper.getValue(MyCollecttionActivity.this,"mycollection",null);
                Gson gson = new Gson();
                if(!TextUtils.isEmpty(result)){
                    if(!articles.isEmpty()){
                        return;
                    }
                    collectItem = gson.fromJson(result,MyCollectItem.class);
                    if(collectItem == null){
                        return;
                    }
                    articles.addAll(collectItem.getList());
                    adapter.setArticles(articles);
                    adapter.notifyDataSetChanged();
                }else{
                    // With no cache and no network, only a toast is shown and the list is left as
                    // it is.
                    toast("无网络，请连接网络再试！");
                }
            }
        });
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event){
        String articleid = event.getId();
        int position = -1;
        for (int i = 0; i < articles.size(); i++) {
            if(articles.get(i).getArticleid().equals(articleid)){
                position = i;
                break;
            }
        }
        // 文章不在列表中时不做处理
        if(position == -1){
            return;
        }
        // 点赞
        if("like".equals(event.getAction().toLowerCase())){
            articles.get(position).setWhetherLike(true);
            articles.get(position).setLikeNumber(articles.get(position).getLikeNumber() + 1);
        }else if("unlike".equals(event.getAction().toLowerCase())){
            articles.get(position).setWhetherLike(false);
            articles.get(position).setLikeNumber(articles.get(position).getLikeNumber() - 1);
        }else if("collect".equals(event.getAction().toLowerCase())){
            articles.get(position).setWhetherCollect(true);
        }else if("uncollect".equals(event.getAction().toLowerCase())){
            articles.get(position).setWhetherCollect(false);
            // 取消收藏的文章移出收藏列表
            articles.remove(position);
        }
        adapter.setArticles(articles);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed screen receives no more article
        // events.
        EventBus.getDefault().unregister(this);
    }
}
