/*
 * Shows the on-demand videos of one channel as a pull-to-refresh list. A refresh empties the list,
 * posts the channel id to the server on a background call, and hands the parsed top and normal
 * entries to the main thread, where LoadHandler sets a new DemandAdapter on the recycler view. A
 * successful reply is stored in preferences under the channel id, and a failed call shows that
 * stored copy instead. EventBus events change the like and collect state in the shared list, or
 * the comment count of the last tapped row. The adapter reads the same list object that the
 * fragment fills, so changes to demandList reach it without copying.
 */
package com.veldato.yinjiang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.DemandList;
import com.veldato.module.common.Model.DemandModel;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.event.SizeHolder;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.DemandDetailActivity;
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

public class DemandDetailFragment extends BaseFragment {
    private View rootView;
    /**
     * Read from the arguments in initView. It is both the value sent in the request body and the
     * preferences key of the cached reply.
     */
    String channelId = "";
    private RecyclerView recyclerView;
    /**
     * This is the list the adapter also holds. It is cleared and refilled in place and never
     * reassigned, so every adapter built from it sees the current rows.
     */
    List<DemandModel> demandList = new ArrayList<>();
    /**
     * Last parsed response, set in showDemandList.
     */
    DemandList listResponse = new DemandList();
    private DemandAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private LoadHandler handler;
    /**
     * Set true when the first message 1 has attached an adapter. setUserVisibleHint uses it to
     * reload a list that came back empty.
     */
    private boolean dataLoaded = false;//标记是否进行了数据加载
    /**
     * Adapter position of the row whose detail area was last tapped, or -1 until then.
     * updateCommentCount writes the new count into that row.
     */
    private int clickedPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy undoes it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View initView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_living, null);
        // Expects the arguments bundle set by newInstance.
        channelId = getArguments().getString("channelId");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.living_recycle_view);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.toprefreshLayout);
        // Created here, so it is bound to the looper of the thread running initView.
        // showDemandList relies on it to get from the OkHttp worker back to that thread.
        handler = new LoadHandler();
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        return rootView;
    }

    @Override
    public void initData() {
        // Triggers the refresh listener set in initView, so the first load also goes through
        // refresh().
        refreshLayout.autoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Once a load has finished but left no rows, any visibility change starts another load,
        // and the call is then not passed to the superclass. Before the first load, or with rows
        // present, it behaves as the superclass does.
        if(dataLoaded && (demandList == null || demandList.size() == 0)){
            initData();
        }else{
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAction(ArticleActionEvent event) {
        String targetId = event.getId();
        // If several entries share the id, the loop keeps the last match.
        int i = -1;
        for(int j = 0 ; j < demandList.size(); j++){
            if(demandList.get(j).getVideoid().equals(targetId))
                i = j;
        }
        // the video is not in this channel's list
        if(i == -1)
            return;
        // Action names are compared in lower case, so "Like" matches too. A like raises the count
        // by one, e.g. 5 becomes 6 with whetherLike set true, and an unlike lowers it by one. An
        // unknown action changes no model, but the rows are still redrawn.
        if("like".equals(event.getAction().toLowerCase())){
            demandList.get(i).setWhetherLike(true);
            demandList.get(i).setLikeNumber(demandList.get(i).getLikeNumber()+1);
        }else if("unlike".equals(event.getAction().toLowerCase())){
            demandList.get(i).setWhetherLike(false);
            demandList.get(i).setLikeNumber(demandList.get(i).getLikeNumber()-1);
        }else if("collect".equals(event.getAction().toLowerCase())){
            demandList.get(i).setWhetherCollect(true);
        }else if("uncollect".equals(event.getAction().toLowerCase())){
            demandList.get(i).setWhetherCollect(false);
        }
        // updateData hands back the same list object. notifyDataSetChanged then redraws every row
        // from it.
        adapter.updateData(demandList);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCommentCount(SizeHolder holder){
            // Nothing to update until a row has been tapped.
            if(clickedPosition == -1)
                return;
            // This is null when the row is not laid out, e.g. scrolled away, and then nothing
            // changes. Otherwise only the visible text changes: the model keeps its old comment
            // number, so a later rebind shows that number again.
            DemandAdapter.DemandViewHolder rowHolder = (DemandAdapter.DemandViewHolder) recyclerView.findViewHolderForAdapterPosition(clickedPosition);
            if(rowHolder != null)
                rowHolder.commentCount.setText(holder.getSize()+"");
    }

    public static DemandDetailFragment newInstance(String channelId){
        // The channel id travels in the arguments bundle, which initView reads back.
        DemandDetailFragment fragment = new DemandDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channelId",channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The list is cleared at once, before the new data arrives, and the list shown is told. The
     * load runs off the main thread.
     */
    public void refresh(){
        demandList.clear();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadDemandList returns as soon as the call is queued, so the refresh indicator
                // is finished here, on the background thread, before either callback has run.
                loadDemandList(channelId);
                if(refreshLayout != null)
                    refreshLayout.finishRefresh();
            }
        }).start();
    }

    public void navigateToLogin(){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Sends {"channelid": id} with the appKey and token headers. The call is asynchronous, so this
     * returns before either callback runs; they replace the list on the main thread.
     */
    public void loadDemandList(String channelId){
        String url = Constant.URL+"app/onDemand/demandVideoList";
        JSONObject json = new JSONObject();
        try {
            json.put("channelid",channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString());
        Request request = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(url)
                .post(body)
                .build();
        // A new client is built for each load, with the socket factory and host name verifier from
        // SslHelper.
        Call call = new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build()
                .newCall(request);
        // Both callbacks run on an OkHttp worker thread. The list and the views are only touched
        // on the main thread, through LoadHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is announced on EventBus before any cached data is shown.
                EventBus.getDefault().post(new RequestFailedEvent());
                Gson gson = new Gson();
                // fall back to the cached list of this channel
                String response = PrefsHelper.getValue( getHoldingActivity(),channelId, null);
                PrefsHelper.putValue(getHoldingActivity(),channelId,response);
                Log.d("DemandDetail", String.valueOf(response));
                // With no cache, the list stays as refresh left it: empty.
                if(response == null || "".equals(response)){
                    return;
                }else {
                    Log.d("DemandDetail",response);
                    final DemandList data = gson.fromJson(response,DemandList.class);
                    showDemandList(data);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The whole body is read as one string. A reply that ApiResult cannot parse goes
                // to onFailure, so the cached copy is shown instead.
                ApiResult result = ApiResult.parse(response.body().string());
                if (result == null) {
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                // A reply without a result leaves the list empty and the cache untouched.
                if (result.getResult() == null) {
                    return;
                }
                String jsonResult = gson.toJson(result.getResult());
                // The result is serialised again and stored under the channel id before it is
                // shown, so the next failed load can fall back to it.
                PrefsHelper.putValue(getHoldingActivity(),channelId,jsonResult);
                if(jsonResult == null || "".equals(jsonResult)){
                    return;
                }else{
                    final DemandList data = gson.fromJson(jsonResult, DemandList.class);
                    showDemandList(data);
                }
            }
        });
    }

    /** Replaces the list that the adapter reads with the data's, on the main thread. */
    private void showDemandList(final DemandList data) {
        // Posted to the handler's thread, so the list only changes on the thread where the adapter
        // reads it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listResponse = data;
                demandList.clear();
                // Top entries come first, then normal ones: 2 top and 5 normal give 7 rows, with
                // the top ones at positions 0 and 1. A null part is skipped.
                if(listResponse.getTopList() != null)
                    demandList.addAll(listResponse.getTopList());
                if(listResponse.getNormalList() != null)
                    demandList.addAll(listResponse.getNormalList());
                // Message 1 makes LoadHandler attach a fresh adapter to the list just filled.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    class LoadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each load builds a new adapter and layout manager. The adapter field is replaced, so
            // onArticleAction then works on the new adapter.
            if (msg.what == 1) {
                dataLoaded = true;
                adapter = new DemandAdapter(getContext(),demandList);
                LinearLayoutManager manager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    class DemandAdapter extends RecyclerView.Adapter{

        /**
         * Holds the fragment's demandList itself, as LoadHandler passes it, not a copy.
         */
        private List<DemandModel> demands;
        private Context context;

        public DemandAdapter(Context context,List<DemandModel> demands) {
            this.demands = demands;
            this.context = context;
        }

        public void updateData(List<DemandModel> demandList){
            this.demands = demandList;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DemandViewHolder)holder,position);
        }

        @Override
        public int getItemCount() {
            // Zero rows when no list is set.
            return demands == null ? 0 : demands.size();
        }

        public DemandViewHolder createItemHolder(final ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.living_item, parent, false);
            return new DemandViewHolder(view);

        }

        /**
         * Each listener captures the position given at bind time and looks the model up in demands
         * when clicked.
         */
        public void bindItem(final DemandViewHolder holder, final int position){
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembered so that updateCommentCount can find this row when a SizeHolder
                    // event arrives.
                    clickedPosition = position;
                    ChannelApi.addDemandVideo(demands.get(position).getVideoid());
                    Intent intent = new Intent(context, DemandDetailActivity.class);
                    intent.putExtra("demand_data",demands.get(position));
                    context.startActivity(intent);
                }
            });
            holder.title.setText(demands.get(position).getTitle());
            if(demands.get(position).isAllow_collect()){
                holder.collectIcon.setVisibility(View.VISIBLE);
            }else{
                holder.collectIcon.setVisibility(View.GONE);
            }
            if(demands.get(position).isAllow_comment()){
                holder.commentLayout.setVisibility(View.VISIBLE);
            }else{
                holder.commentLayout.setVisibility(View.GONE);
            }
            if(demands.get(position).isAllow_like()){
                holder.likeLayout.setVisibility(View.VISIBLE);
            }else{
                holder.likeLayout.setVisibility(View.GONE);
            }
            // When a configuration is loaded, the top badge background is tinted with the
            // configured colour string, which must be a form Color.parseColor accepts.
            if(Constant.isConfiguration && Constant.config != null) {
                GradientDrawable badgeBackground = (GradientDrawable) holder.topBadge.getBackground();
                badgeBackground.setColor(Color.parseColor(Constant.content.getTop_icon_color()));
            }
            if(demands.get(position).isTop()){
                holder.topBadge.setVisibility(View.VISIBLE);
            }else{
                holder.topBadge.setVisibility(View.GONE);
            }
            if(demands.get(position).isWhetherCollect()){
                holder.collectIcon.setImageResource(R.mipmap.collection_select);
            }else{
                holder.collectIcon.setImageResource(R.mipmap.collection);
            }
            if(demands.get(position).isWhetherLike()){
                holder.likeIcon.setImageResource(R.mipmap.living_like_select);
            }else{
                holder.likeIcon.setImageResource(R.mipmap.living_like);
            }
            holder.commentCount.setText(demands.get(position).getCommentNumber()+"");
            holder.likeCount.setText(demands.get(position).getLikeNumber()+"");
            holder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collecting needs a signed-in user. Without one, the login screen opens and
                    // no request is sent.
                    if(Constant.user == null){
                        navigateToLogin();
                        return;
                    }
                    // The icon and the model's collect state flip at once, next to the server
                    // call, without waiting for its outcome.
                    if(demands.get(position).isWhetherCollect()){
                        ChannelApi.uncollect("2",demands.get(position).getVideoid());
                        holder.collectIcon.setImageResource(R.mipmap.collection);
                        demands.get(position).setWhetherCollect(false);
                    }else{
                        ChannelApi.collect("2",demands.get(position).getVideoid());
                        holder.collectIcon.setImageResource(R.mipmap.collection_select);
                        demands.get(position).setWhetherCollect(true);
                    }
                }
            });
            // updatetime is shown as a time relative to now.
            holder.timeText.setText(DateUtils.getRelativeTime(demands.get(position).getUpdatetime()));
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Constant.user == null){
                        navigateToLogin();
                        return;
                    }
                    Intent intent = new Intent(context, DemandDetailActivity.class);
                    intent.putExtra("demand_data",demands.get(position));
                    // Opens the same screen as a tap on the detail area, with to_comment set.
                    intent.putExtra("to_comment",true);
                    context.startActivity(intent);
                }
            });
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with collecting, a like needs a signed-in user, otherwise only the login
                    // screen opens.
                    if(Constant.user == null){
                        navigateToLogin();
                        return;
                    }
                    // The icon and count are left unchanged here. In this class, like state and
                    // count are updated only by onArticleAction.
                    if(demands.get(position).isWhetherLike()){
                        ChannelApi.unlike("2",demands.get(position).getVideoid());
                    }else {
                        ChannelApi.like("2", demands.get(position).getVideoid());
                    }
                }
            });
            // Glide loads the cover into the row's image on every bind, so a recycled row gets the
            // new cover.
            Glide.with(getContext()).load(demands.get(position).getCover_photo()).into(holder.coverImage);
        }
        /**
         * Looks up the row's views once per inflated row, so bindItem can set them without
         * searching again.
         */
        public class DemandViewHolder extends RecyclerView.ViewHolder{
            ImageView coverImage;
            ImageView collectIcon;
            ImageView playIcon;
            TextView title;
            TextView timeText;
            TextView commentCount;
            TextView likeCount;
            TextView topBadge;
            LinearLayout commentLayout;
            LinearLayout likeLayout;
            RelativeLayout detailLayout;
            ImageView likeIcon;
            public DemandViewHolder(View itemView) {
                super(itemView);
                coverImage = (ImageView) itemView.findViewById(R.id.videopic);
                collectIcon = (ImageView) itemView.findViewById(R.id.collection);
                playIcon = (ImageView) itemView.findViewById(R.id.play_src);
                title = (TextView) itemView.findViewById(R.id.title);
                timeText = (TextView) itemView.findViewById(R.id.living_time);
                commentCount = (TextView) itemView.findViewById(R.id.comment);
                likeCount = (TextView) itemView.findViewById(R.id.living_dianzan);
                topBadge = (TextView) itemView.findViewById(R.id.top);
                detailLayout = (RelativeLayout) itemView.findViewById(R.id.detail_click_layout);
                commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
                likeLayout = (LinearLayout) itemView.findViewById(R.id.like_layout);
                likeIcon = (ImageView) itemView.findViewById(R.id.like_img);
            }
        }
    }
}
