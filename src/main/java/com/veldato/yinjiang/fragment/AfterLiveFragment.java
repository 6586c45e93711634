/*
 * Shows a pull-to-refresh list of live broadcasts from the server and keeps it in step with like
 * and collect actions announced on EventBus. A refresh empties the list and posts type "1" to the
 * live list endpoint. On success it caches the result JSON in preferences under "afterlive". On
 * failure it posts a RequestFailedEvent and shows that cached copy if one exists. Either way
 * showLiveModel rebuilds liveList on the main thread, pinned items first, then sends the handler
 * message 1 or 2 to show the list or the empty tip.
 */
package com.veldato.yinjiang.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.LiveItem;
import com.veldato.module.common.Model.LiveModel;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.LiveListAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterLiveFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LiveListAdapter adapter;
    private LiveModel liveModel = new LiveModel();
    /**
     * The adapter is built on this exact list object, so it is cleared and refilled in place
     * rather than reassigned.
     */
    private List<LiveItem> liveList = new ArrayList<>();
    private LinearLayout tipsLayout;
    private TextView noLiveText;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set once the handler has shown either the list or the empty tip. setUserVisibleHint relies
     * on it to reload after a load that ended empty.
     */
    private boolean dataLoaded = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so like and collect events reach the fragment
        // for its whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public View initView() {


        View view = View.inflate(getActivity(), R.layout.fragment_living, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.living_recycle_view);
        tipsLayout = (LinearLayout)view.findViewById(R.id.tipslayout);
        noLiveText = (TextView)view.findViewById(R.id.no_live);
        adapter = new LiveListAdapter(liveList, getContext(),false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.toprefreshLayout);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void initData() {
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // After a load has finished with no items, any visibility change reloads, whether the
        // fragment is being shown or hidden, and the hint is not passed to the base class.
        if (dataLoaded && (liveList == null || liveList.size() == 0)){
        initData();
        }else {
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        String id = event.getId();
        int desPos = -1;
        // There is no break, so if an id appears more than once, the last match is the one
        // updated.
        for (int i = 0; i < liveList.size(); i++) {
            if (liveList.get(i).getLiveid().equals(id)) {
                desPos = i;
            }
        }
        if (desPos < 0) {
            return;
        }
        // Actions are compared in lower case, so "Like" also matches. For example, a like count of
        // 5 becomes 6. An unknown action changes nothing but still redraws.
        if ("like".equals(event.getAction().toLowerCase())) {
            liveList.get(desPos).setWhetherLike(true);
            liveList.get(desPos).setLikeNumber(liveList.get(desPos).getLikeNumber() + 1);
        } else if ("unlike".equals(event.getAction().toLowerCase())) {
            liveList.get(desPos).setWhetherLike(false);
            liveList.get(desPos).setLikeNumber(liveList.get(desPos).getLikeNumber() - 1);
        } else if ("collect".equals(event.getAction().toLowerCase())) {
            liveList.get(desPos).setWhetherCollect(true);
        } else if ("uncollect".equals(event.getAction().toLowerCase())) {
            liveList.get(desPos).setWhetherCollect(false);
        }
        // Hands the adapter the same list it already holds, then redraws.
        adapter.setLiveItems(liveList);
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        // the list shown is told at once that it is emptied
        liveList.clear();
        adapter.notifyDataSetChanged();
        // autoRefresh plays the header animation. finishRefresh below runs right after the request
        // is queued, not when it completes, because enqueue is asynchronous.
        refreshLayout.autoRefresh();
        // Type "1" is the only value this fragment requests.
        loadLiveList("1");
        if (refreshLayout!= null)
        {   refreshLayout.finishRefresh();
        }
    }
    public void loadLiveList(final String type) {
        String url = Constant.URL + "app/liveBroad/liveBroadList";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON object {"type":"1"} sent as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // appKey and token are read from Constant each time a request is built.
        Request request = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(url).post(requestBody)
                .build();
        // A new client is built for every request, using the socket factory and hostname verifier
        // from SslHelper.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory()) // 设置https验证
                .hostnameVerifier(SslHelper.getHostnameVerifier())  // 设置信任主机
                .build();
        // OkHttp runs these callbacks on a background thread, so list and view changes go through
        // showLiveModel's handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure event is posted before the cache fallback, so subscribers learn of
                // the failure even when cached data is then shown.
                EventBus.getDefault().post(new RequestFailedEvent());
                final Gson gson = new Gson();
                // Reads the copy that onResponse writes under the same "afterlive" key.
                String cacheJson = PrefsHelper.getValue(getHoldingActivity(), "afterlive", null);
                if (cacheJson == null || "".equals(cacheJson)) return;
                final LiveModel model = gson.fromJson(cacheJson, LiveModel.class);
                if (model == null) return;
                showLiveModel(model);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Gson gson = new Gson();
                // A body that ApiResult cannot parse is treated as a network failure, so the
                // cached copy is shown instead.
                ApiResult result = ApiResult.parse(response.body().string());
                if (result == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                // A null result sends no handler message, so the screen keeps the list that
                // refresh emptied and its visibility does not change.
                if (result.getResult() == null) return;
                String jsonResult = gson.toJson(result.getResult());
                // The cache is written on every response that has a result, before the emptiness
                // check below.
                PrefsHelper.putValue(getHoldingActivity(), "afterlive", jsonResult);
                if (jsonResult == null || "".equals(jsonResult)) return;
                final LiveModel model = gson.fromJson(jsonResult, LiveModel.class);
                showLiveModel(model);
            }
        });


    }
    /**
     * A Handler with no arguments binds to the Looper of the thread that creates the fragment.
     * Messages 1 and 2 are sent from showLiveModel.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 means items exist: the tip is hidden and the list is shown and redrawn.
            // Message 2 shows the tip text instead. Both mark data as loaded.
            if (msg.what == 1){
                tipsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                dataLoaded = true;
                adapter.notifyDataSetChanged();
            }if (msg.what == 2){
                tipsLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noLiveText.setText("此刻暂无待播节目，晚点再来吧！");
                dataLoaded = true;
            }
        }
    };

    /** Replaces the list that the adapter reads with the model's, on the main thread. */
    private void showLiveModel(final LiveModel model) {
        // Posting keeps every change to liveList on the handler's thread, where the adapter reads
        // it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                liveModel = model;
                liveList.clear();
                if (liveModel.getTopList() != null) {
                    //置顶的添加到列表
                    liveList.addAll(liveModel.getTopList());
                }
                if (liveModel.getNormalList() != null) {
                    //正常显示的添加到列表
                    liveList.addAll(liveModel.getNormalList());
                }
                // For example, 2 pinned and 3 normal items give 5 and message 1. Both lists null
                // give 0 and message 2.
                if (liveList.size() == 0){
                    handler.sendEmptyMessage(2);
                }else {
                    handler.sendEmptyMessage(1);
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
