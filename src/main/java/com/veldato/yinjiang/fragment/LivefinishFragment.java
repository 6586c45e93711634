/*
 * Shows a list of live broadcasts fetched with type "2", caching the last good reply and falling
 * back to it when the request fails. refresh() empties the shared liveItems list and calls
 * requestLiveList. That method's OkHttp callbacks run off the main thread and hand results to
 * showLiveModel, which posts to handler. There liveItems is refilled, and handler then sends
 * itself message 1 (items) or 3 (empty); onResponse sends message 2 with the server's error text.
 * The adapter reads liveItems directly, so every change ends with a notify. An EventBus subscriber
 * updates the like and collect state of a matching item in place.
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

public class LivefinishFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LiveListAdapter adapter;
    /**
     * Holds the last model shown; each handled reply replaces it wholesale.
     */
    private LiveModel liveModel = new LiveModel();
    /**
     * Shared with the adapter by reference (passed in initView), so it is cleared and refilled in
     * place rather than reassigned.
     */
    private List<LiveItem> liveItems = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Set by every handler branch once a reply or cached reply has been handled;
     * setUserVisibleHint uses it to reload when that reply left the list empty.
     */
    private boolean dataLoaded = false;
    private TextView noLiveText;
    private LinearLayout tipsLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when the same subscriber is registered twice, so registration is
        // guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_living, null);
        recyclerView = view.findViewById(R.id.living_recycle_view);
        noLiveText = view.findViewById(R.id.no_live);
        tipsLayout = view.findViewById(R.id.tipslayout);
        // The adapter is given liveItems itself, so later in-place changes need only a notify.
        adapter = new LiveListAdapter(liveItems,getContext(),true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.toprefreshLayout);

        // Pull-to-refresh and initData take the same path through refresh().
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

            public void onRefresh(RefreshLayout mRefreshLayout) {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void initData() {
        refresh();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        String id = event.getId();
        // The scan has no break, so with duplicate ids the last match wins; i stays -1 when none
        // matches.
        int i=-1;
        for(int j=0;j<liveItems.size();j++){
            if(liveItems.get(j).getLiveid().equals(id)){
                i=j;
            }
        }
        // the event may concern an item that is not in this list
        if(i<0){
            return;
        }
        // toLowerCase makes the action case-insensitive, e.g. "Like" matches. A like on an item
        // with 5 likes sets it to 6, and unlike takes it back to 5. Any other action changes
        // nothing but still notifies.
        if ("like".equals(event.getAction().toLowerCase())) {
            liveItems.get(i).setWhetherLike(true);
            liveItems.get(i).setLikeNumber(liveItems.get(i).getLikeNumber() + 1);
        } else if ("unlike".equals(event.getAction().toLowerCase())) {
            liveItems.get(i).setWhetherLike(false);
            liveItems.get(i).setLikeNumber(liveItems.get(i).getLikeNumber() - 1);
        } else if ("collect".equals(event.getAction().toLowerCase())) {
            liveItems.get(i).setWhetherCollect(true);
        } else if ("uncollect".equals(event.getAction().toLowerCase())) {
            liveItems.get(i).setWhetherCollect(false);
        }
        // Passes the same list object the adapter was given in initView.
        adapter.setLiveItems(liveItems);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When a reply has been handled but the list is still empty, it reloads instead of calling
        // super, so the hint is not passed on in that case.
        if (dataLoaded&&(liveItems == null || liveItems.size() == 0)) {
            initData();
        }
        else{
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void refresh() {
        // Cleared first so the callbacks append the new result to an empty list rather than to the
        // old one; the list shown is told at once.
        liveItems.clear();
        adapter.notifyDataSetChanged();
        // autoRefresh shows the spinner. The request is enqueued and returns at once, so
        // finishRefresh below runs before any reply arrives.
        refreshLayout.autoRefresh();
        requestLiveList("2");

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
    public void requestLiveList(String type){
        // Builds a POST with JSON body {"type": type} and appKey and token headers. It is sent on
        // a client built per call with the SslHelper socket factory and hostname verifier.
        String url = Constant.URL + "app/liveBroad/liveBroadList";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request request = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(url)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build()
                ;
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Listeners of RequestFailedEvent are told first; then the last cached reply under
                // "livefinish", if any, is shown instead.
                EventBus.getDefault().post(new RequestFailedEvent());
                Gson gson = new Gson();
                String result = PrefsHelper.getValue(getHoldingActivity(),"livefinish",null);
                if(result!=null&& !"".equals(result)){
                    final LiveModel model = gson.fromJson(result,LiveModel.class);
                    showLiveModel(model);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // onResponse runs on an OkHttp worker thread, so nothing here touches views
                // directly.
                ApiResult apiResult = ApiResult.parse(response.body().string());
                if (apiResult == null) {
                    // An unparseable body takes the failure path, so the cached list is shown
                    // instead.
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                if (apiResult.getResult()==null) {
                    // A reply without a result carries an error message; message 2 toasts it on
                    // the handler's thread and leaves the list as it is.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = apiResult.getErrorMsg();
                    handler.sendMessage(message);
                } else {
                    // The result object is re-serialized to JSON and stored before parsing, so the
                    // cache holds exactly what showLiveModel will parse after a later failure.
                    String result = gson.toJson(apiResult.getResult());
                    PrefsHelper.putValue(getHoldingActivity(),"livefinish",result);
                    if(result!=null&& !"".equals(result)){
                    final LiveModel model = gson.fromJson(result, LiveModel.class);
                    if (model == null)
                        return;
                    showLiveModel(model);
                }
                }

            }
        });
    }

    /** Replaces the list that the adapter reads with the model's, on the main thread. */
    private void showLiveModel(final LiveModel model) {
        // Posted so liveItems is changed on the handler's thread, the same one that notifies the
        // adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                liveModel = model;
                liveItems.clear();
                // Top items come first, then normal ones. For example, 2 top and 3 normal give 5
                // items and message 1, while none give message 3.
                if (liveModel.getTopList() != null)
                    liveItems.addAll(liveModel.getTopList());
                if (liveModel.getNormalList() != null)
                    liveItems.addAll(liveModel.getNormalList());
                if (liveItems.size() == 0) {
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Message 1 shows the list, 2 toasts msg.obj, and 3 shows the
     * empty-state tips.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dataLoaded = true;
                tipsLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                dataLoaded = true;
                toast(msg.obj.toString());
            }
            else if(msg.what ==3){
                dataLoaded = true;
                tipsLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                noLiveText.setText("暂无数据！");
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed fragment stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
