/*
 * Shows the list of live broadcasts fetched with type "0", caching each reply under "livingdata"
 * and showing that cache when a request fails. refresh() empties liveItems, which the adapter
 * shares, and calls requestLiveList. RequestUtils hands the reply to a DisposeDataListener whose
 * callbacks refill liveItems from the model's top and normal lists and switch between the list and
 * the empty-state tips. These callbacks change views directly, with no handler in between. An
 * EventBus subscriber keeps the like and collect state of a listed item in step with actions
 * elsewhere.
 */
package com.veldato.yinjiang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.LiveItem;
import com.veldato.module.common.Model.LiveModel;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.LiveAdapter;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LivingFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LiveAdapter adapter;
    private LiveModel liveModel = new LiveModel();
    /**
     * Handed to the adapter in initView, so it is changed in place and each change is followed by
     * a notify.
     */
    private List<LiveItem> liveItems = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Set once a reply or cached reply has been applied; setUserVisibleHint reloads when it is
     * true and the list is empty.
     */
    boolean dataLoaded = false;
    private LinearLayout tipsLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with EventBus so onArticleAction receives events until onDestroy unregisters.
        EventBus.getDefault().register(this);

    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_living, null);
        recyclerView = view.findViewById(R.id.living_recycle_view);
        refreshLayout = view.findViewById(R.id.toprefreshLayout);
        adapter = new LiveAdapter(liveItems,getContext());
        tipsLayout = view.findViewById(R.id.tipslayout);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh uses the same refresh() path as initData.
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
        int i=-1;
        // No break: with duplicate ids the last match is updated, and with no match i stays -1.
        for(int j=0;j<liveItems.size();j++){
            if(liveItems.get(j).getLiveid().equals(id)){
                i=j;
            }
        }
        // the event may concern an item that is not in this list
        if(i<0){
            return;
        }
        // Actions compare case-insensitively. Like adds one to the count and unlike subtracts one,
        // e.g. 3 to 4 and back; unknown actions still trigger a notify.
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
        adapter.setLiveItems(liveItems);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // In the reload branch super is not called, so the hint is not recorded.
        if (dataLoaded&&(liveItems == null || liveItems.size() == 0)) {
            initData();
        }
        else{
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void refresh() {
        // Emptied before the request so the listener's items replace the old list; the list shown
        // is told at once.
        liveItems.clear();
        adapter.notifyDataSetChanged();
        // The request is asynchronous, so finishRefresh below closes the spinner before the reply
        // arrives.
        refreshLayout.autoRefresh();
        requestLiveList("0");

        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
    public void requestLiveList(String type){
        String url = Constant.URL + "app/liveBroad/liveBroadList";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends {"type": type} to liveBroadList through RequestUtils, which adds whatever else the
        // request carries.
        RequestUtils.postRequest(url, jsonObject, new DisposeDataListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Stored before parsing, so even a reply that yields no items replaces the cache.
                PrefsHelper.putValue(getHoldingActivity(),"livingdata",result);
                if(result!=null&& !"".equals(result)){
                    liveModel = gson.fromJson(result, LiveModel.class);
                    if (liveModel == null)
                        return;
                    // the reply replaces the list, so overlapping refreshes show each item once
                    liveItems.clear();
                    if (liveModel.getTopList() != null)
                        liveItems.addAll(liveModel.getTopList());
                    if (liveModel.getNormalList() != null)
                        liveItems.addAll(liveModel.getNormalList());
                    // Both branches set dataLoaded. Only the non-empty one notifies the adapter;
                    // the empty one hides the list and shows the tips.
                    if (liveItems.size() == 0) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        dataLoaded = true;
                    } else {
                        tipsLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        dataLoaded = true;
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String reason) {
                // Failure is reported on EventBus first; then the cached reply, if any, is shown
                // the same way as a fresh one.
                EventBus.getDefault().post(new RequestFailedEvent());
                Gson gson = new Gson();
                String result = PrefsHelper.getValue(getHoldingActivity(),"livingdata",null);
                if(result!=null&& !"".equals(result)){
                    liveModel = gson.fromJson(result,LiveModel.class);
                    liveItems.clear();
                    if(liveModel.getTopList()!=null)
                        liveItems.addAll(liveModel.getTopList());
                    if(liveModel.getNormalList()!=null)
                        liveItems.addAll(liveModel.getNormalList());
                    if(liveItems.size()==0){
                        tipsLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        dataLoaded = true;
                    }else{
                        tipsLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        dataLoaded = true;
                        adapter.notifyDataSetChanged();
                    }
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
