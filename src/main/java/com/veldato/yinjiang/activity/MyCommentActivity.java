/*
 * Shows the signed-in user's own comments as a paged list with pull-to-refresh and load-more, and
 * keeps it in step with EventBus events from elsewhere in the app. refresh and loadMore set
 * pageNum and call loadMyComments. That method fetches one page, appends it to the shared comments
 * list and redraws the adapter. Each successful response is also cached, and a failed request
 * falls back to that cache when nothing is shown yet. The two subscriber methods edit the same
 * list in place, either removing a deleted comment or updating an article's like and collect
 * state.
 */
package com.veldato.yinjiang.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.veldato.module.common.Model.CommentBean;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.MyCommentItem;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.IdHolder;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.CommentAdapter2;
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

public class MyCommentActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CommentAdapter2 adapter;
    /**
     * Shared list backing the adapter; pages are appended here and the event handlers edit it in
     * place, so the adapter is handed it again after every change.
     */
    private List<CommentBean> comments = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Most recently parsed page, from the server or from the cache; loadMore reads its last-page
     * flag to decide whether another request is worth making.
     */
    private MyCommentItem commentPage = new MyCommentItem();
    private int pageSize = 10;
    /**
     * 1-based number of the page last requested; refresh resets it to 1, loadMore advances it, and
     * a failed page above 1 steps it back.
     */
    private int pageNum = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomment);
        // The guard stops a second register call from failing if this activity is already
        // subscribed; onDestroy undoes it with unregister.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        recyclerView = (RecyclerView) $(R.id.recycleView);
        setTitle("我的评论");
        refreshLayout = (SmartRefreshLayout) $(R.id.refreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentAdapter2(comments,this);
        recyclerView.setAdapter(adapter);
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
        // The header background is applied only when isConfiguration is set and config is
        // non-null.
        if(Constant.isConfiguration&& Constant.config!=null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeDeletedComment(IdHolder event){
        // Only the first comment whose id matches is removed.
        for(CommentBean bean:comments){
            if(event.getId().equals(bean.getCommentid())){
                // The break right after the removal is required, because a for-each loop that
                // carries on after removing from an ArrayList throws
                // ConcurrentModificationException.
                comments.remove(bean);
                break;
            }
        }
        adapter.setCommentList(comments);
        adapter.notifyDataSetChanged();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event){
        String articleId = event.getId();
        int position = -1;
        // Only the first comment on the matching article is updated, even if the list holds
        // several comments on that article.
        for(int i = 0;i<comments.size();i++){
            if(comments.get(i).getNewsArticleVo().getArticleid().equals(articleId)){
                position = i;
                break;
            }
        }
        // The article is not in this list
        if(position < 0){
            return;
        }
        // Actions are matched after lower-casing, so "Like" and "like" act the same; an unknown
        // action changes no data, but the list is still redrawn.
        if("like".equals(event.getAction().toLowerCase())){
            comments.get(position).getNewsArticleVo().setWhetherLike(true);
            // The count moves by one in step with the flag: for example, 5 becomes 6 on like and
            // goes back to 5 on unlike.
            comments.get(position).getNewsArticleVo().setLikeNumber(comments.get(position).getNewsArticleVo().getLikeNumber()+1);
        }else if("unlike".equals(event.getAction().toLowerCase())){
            comments.get(position).getNewsArticleVo().setWhetherLike(false);
            comments.get(position).getNewsArticleVo().setLikeNumber(comments.get(position).getNewsArticleVo().getLikeNumber()-1);
        }else if("collect".equals(event.getAction().toLowerCase())){
            comments.get(position).getNewsArticleVo().setWhetherCollect(true);
        }else if("uncollect".equals(event.getAction().toLowerCase())){
            comments.get(position).getNewsArticleVo().setWhetherCollect(false);
        }
        adapter.setCommentList(comments);
        adapter.notifyDataSetChanged();
    }
    public void refresh(){
        // The list is cleared first so that page 1 replaces the old rows instead of being appended
        // after them.
        comments.clear();
        pageNum = 1;
        loadMyComments(pageNum,pageSize);
        // The indicator is stopped as soon as the request call returns; the rows themselves appear
        // when onSuccess runs.
        refreshLayout.finishRefresh();
    }
    public void loadMore(){
        // On the last page no request is sent, and only the load-more indicator is closed.
        if(commentPage.isIsLastPage()){
            refreshLayout.finishLoadMore();
        }else{
            // For example, after a refresh pageNum is 1, so this asks for pageNo=2 with
            // pageSize=10, which should be rows 11 to 20.
            pageNum++;
            loadMyComments(pageNum,pageSize);
            refreshLayout.finishLoadMore();
        }
    }
    public void loadMyComments(int pageno,int pageSize){
        RequestParams requestParams = new RequestParams();
        requestParams.put("pageNo",pageno+"");
        requestParams.put("pageSize",pageSize+"");
        RequestUtils.getRequest(RequestUrl.getMyComment,requestParams, new DisposeDataListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Cache the response for offline use
                PrefsHelper.putValue(MyCommentActivity.this,"mycomments",result);
                commentPage = gson.fromJson(result, MyCommentItem.class);
                // New rows are appended, so page 2 follows the 10 rows of page 1.
                comments.addAll(commentPage.getList());
                adapter.setCommentList(comments);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String failure) {
                // the failed page is asked for again by the next load-more
                if(pageno > 1){
                    pageNum--;
                }
                // A null default lets a missing cache and an empty one take the same branch below.
                String mycomments = PrefsHelper.getValue(MyCommentActivity.this,"mycomments",null);
                Gson gson = new Gson();
                if(TextUtils.isEmpty(mycomments)){
                    // With no cache, the user only sees a toast, and the list is left as it is.
                    toast("无网络，请连接网络再试！");
                }else if(comments.isEmpty()){
                    // the cached comments stand in for an empty list; shown ones stay as they are
                    commentPage = gson.fromJson(mycomments, MyCommentItem.class);
                    if(commentPage ==null){
                        return;
                    }
                    comments.addAll(commentPage.getList());
                    adapter.setCommentList(comments);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
