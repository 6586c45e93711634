/*
 * Shows the on-demand video list of one channel, chosen by the id and name in the launching
 * intent, in a pull-to-refresh RecyclerView. onCreate wires the views and calls refresh, which
 * empties the shared list and then, on a new thread, has loadDemands POST the channel id with
 * OkHttp. A reply with a result is cached in preferences under the channel id. A failed request,
 * or one that ApiResult cannot parse, falls back to that cache. The chosen data goes through
 * showDemandList, which rebuilds demandList on the main thread, and DemandHandler's message 1 then
 * attaches a new DemandAdapter reading that list.
 */
package com.veldato.yinjiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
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
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.DateUtils;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.R;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one channel's videos. demandList is the single list that the activity and every
 * DemandAdapter it builds read, so changes to it appear once the adapter is notified or rebuilt.
 */
public class DemandChildActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    /**
     * Id of the channel to load, and also the preferences key for its cached reply. onCreate
     * overwrites it with the intent extra, which is null if the extra is absent.
     */
    String channelId ="";
    /**
     * showDemandList fills this with the top items first and then the normal items; refresh clears
     * it.
     */
    List<DemandModel> demandList = new ArrayList<>();
    private RecyclerView recyclerView;
    private DemandAdapter adapter;
    /**
     * The last parsed reply, replaced as a whole in showDemandList.
     */
    DemandList demandListData = new DemandList();
    /**
     * Created in onCreate, on the main thread; showDemandList relies on it to run work there.
     */
    private DemandHandler handler;
    private TextView title;
    String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demandchild);
        // The keys must match the launching intent's spelling exactly. A missing extra gives null,
        // and a null channel name leaves the title blank.
        channelId = getIntent().getStringExtra("channnelid");
        channelName = getIntent().getStringExtra("channelname");
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title =(TextView)$(R.id.title);
        title.setText(channelName);
        recyclerView = (RecyclerView) $(R.id.living_recycle_view);
        refreshLayout = (SmartRefreshLayout) $(R.id.toprefreshLayout);
        // The top background is replaced only when the configuration flag is on and a config is
        // loaded; otherwise the layout's own background stays.
        if(Constant.isConfiguration) {
            if(Constant.config != null) {
                RelativeLayout topBg = (RelativeLayout) $(R.id.topbglayout);
                setHeadBg(Constant.frame.getTop_bg_url(), topBg);
            }
        }
        // Must exist before the first refresh, since the network callbacks post to it.
        handler = new DemandHandler();
        // A pull gesture reruns the same load that runs when the screen opens.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });

        refresh();
    }

    public void refresh(){
        // Both load paths append to this list, so it has to be cleared first or a refresh would
        // show every item twice. The list shown is told at once.
        demandList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // loadDemands only queues the call, so this thread calls finishRefresh as soon as the
        // request is queued, not when data arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDemands(channelId);
                if(refreshLayout != null){
                    refreshLayout.finishRefresh();
                }
            }
        }).start();
    }

    /**
     * The adapter's collect, comment and like clicks call this when Constant.user is null.
     */
    public void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Posts the channel id as a JSON body, with the app key and the user token as headers. A new
     * OkHttpClient is built for each call with SslHelper's socket factory and hostname verifier,
     * and the callbacks below run on an OkHttp thread.
     */
    public void loadDemands(final String channelId){

        final String url = Constant.URL + "app/onDemand/demandVideoList";
        JSONObject json = new JSONObject();
        try {
            // With a null channel id, JSONObject.put drops the key, so the body sent is {}.
            json.put("channelid", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        Request request = new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(url)
                .post(body)
                .build();
        new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Subscribers to RequestFailedEvent are told before the cache is read.
                        EventBus.getDefault().post(new RequestFailedEvent());
                        Gson g = new Gson();
                        // fall back to the list cached for this channel
                        String result = PrefsHelper.getValue(DemandChildActivity.this,channelId,null);
                        PrefsHelper.putValue(DemandChildActivity.this,channelId,result);
                        // Nothing is shown when the channel has no cache, so the list stays as
                        // refresh left it: empty.
                        if(result != null && !"".equals(result)){
                            final DemandList data = g.fromJson(result,DemandList.class);
                            showDemandList(data);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Gson g = new Gson();
                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        // A reply that cannot be parsed is handled like a network failure, so the
                        // cached list is shown instead.
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }

                        // A reply without a result changes nothing: the cache is kept and the list
                        // stays empty.
                        if(apiResult.getResult() == null){
                            return;
                        }

                        // The result is turned back into JSON so the same string can be both
                        // cached and parsed into a DemandList; onFailure later reads this cached
                        // copy.
                        String result =  g.toJson(apiResult.getResult());
                        PrefsHelper.putValue(DemandChildActivity.this,channelId,result);
                        if(result != null || !"".equals(result)){
                            final DemandList data = g.fromJson(result,DemandList.class);
                            // OkHttp runs this callback on a background thread, so the list that
                            // the adapter reads is replaced on the main thread, through the
                            // handler created in onCreate; message 1 then sets up the adapter.
                            showDemandList(data);
                        }
                    }
                });


    }

    /** Replaces the list that the adapter reads with the data's, on the main thread. */
    private void showDemandList(final DemandList data) {
        // Posting keeps the clear and refill on the main thread, where the adapter reads the list,
        // so a layout pass never sees it half-filled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                demandListData = data;
                demandList.clear();
                // With 2 top items and 3 normal items, positions 0 and 1 hold the top ones. Either
                // part may be null, and is then skipped.
                if(demandListData.getTopList() != null){
                    demandList.addAll(demandListData.getTopList());
                }
                if(demandListData.getNormalList() != null){
                    demandList.addAll(demandListData.getNormalList());
                }
                // The message is queued behind this runnable, so the adapter is set up only after
                // the list is full.
                handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * It is created on the main thread, so handleMessage runs there. Only message 1 is acted on,
     * and other codes are ignored.
     */
    class DemandHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
                switch (msg.what){
                    case 1 :
                        // Each load attaches a new adapter and layout manager over the same shared
                        // list, instead of notifying the old adapter.
                        adapter = new DemandAdapter(DemandChildActivity.this,demandList);
                        LinearLayoutManager manager = new LinearLayoutManager(DemandChildActivity.this, OrientationHelper.VERTICAL, false);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(adapter);
                        break;
            }
        }
    }

    /**
     * Binds each DemandModel to a living_item row. It holds the list by reference, so later
     * changes to demandList reach it.
     */
    class DemandAdapter extends RecyclerView.Adapter<DemandAdapter.DemandViewHolder> {

        private List<DemandModel> demands;

        private Context context;

        public DemandAdapter(Context context,List<DemandModel> demands) {
            this.demands = demands;
            this.context =context;
        }

        @Override
        public DemandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.living_item, parent, false);
            return new DemandViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DemandViewHolder holder ,final int position) {
            // Holders are reused, so listeners are set again on each bind; each one uses the
            // position captured at bind time.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DemandDetailActivity.class);
                    intent.putExtra("demand_data",demands.get(position));
                    // Only the row click sets "to_comment" to false; the comment area's click leaves
                    // the extra out.
                    intent.putExtra("to_comment", false);
                    context.startActivity(intent);
                }
            });

            holder.title.setText(demands.get(position).getTitle());
            // The collect icon shows only when collecting is allowed. The comment area, like area
            // and top badge below follow the same pattern with their own flags.
            if(demands.get(position).isAllow_collect()){
                holder.collectionIcon.setVisibility(View.VISIBLE);
            }else{
                holder.collectionIcon.setVisibility(View.GONE);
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
            if(demands.get(position).isTop()){
                holder.topBadge.setVisibility(View.VISIBLE);
            }else{
                holder.topBadge.setVisibility(View.GONE);
            }
            // Icons follow the model's collected and liked flags. The click handlers below update
            // those flags, so a rebound row keeps its state.
            if(demands.get(position).isWhetherCollect()){
                holder.collectionIcon.setImageResource(R.mipmap.collection_select);
            }else{
                holder.collectionIcon.setImageResource(R.mipmap.collection);
            }
            if(demands.get(position).isWhetherLike()){
                holder.likeIcon.setImageResource(R.mipmap.comon_like_select);
            }else{
                holder.likeIcon.setImageResource(R.mipmap.common_like);
            }
            // Appending "" makes a String; passing the int alone would be read as a string
            // resource id.
            holder.commentCount.setText(demands.get(position).getCommentNumber()+"");
            holder.likeCount.setText(demands.get(position).getLikeNumber()+"");
            /**
             *    给图片加收藏点击事件
             */
            holder.collectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The server call, the icon and the model flag change together. The next tap
                    // and the next bind read the flag.
                    if (Constant.user != null) {
                        if (demands.get(position).isWhetherCollect()) {
                            ChannelApi.uncollect("2", demands.get(position).getVideoid());
                            holder.collectionIcon.setImageResource(R.mipmap.collection);
                            demands.get(position).setWhetherCollect(false);
                        } else {
                            ChannelApi.collect("2", demands.get(position).getVideoid());
                            holder.collectionIcon.setImageResource(R.mipmap.collection_select);
                            demands.get(position).setWhetherCollect(true);
                        }
                    } else {
                        openLogin();
                    }
                }
            });
            // The update time is shown relative to now, as DateUtils formats it.
            holder.liveTime.setText(DateUtils.getRelativeTime(demands.get(position).getUpdatetime()));
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the detail screen from the comment area needs a logged-in user; the
                    // row click above does not.
                    if (Constant.user != null) {
                        Intent intent = new Intent(context,DemandDetailActivity.class);
                        intent.putExtra("demand_data",demands.get(position));
                        context.startActivity(intent);
                    } else {
                        openLogin();
                    }
                }
            });
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constant.user != null) {
                        // Only the text changes, never the model's like count. With
                        // getLikeNumber() at 5, liking shows 6 and unliking shows 5 again.
                        if (demands.get(position).isWhetherLike()) {
                            ChannelApi.unlike("2", demands.get(position).getVideoid());
                            holder.likeIcon.setImageResource(R.mipmap.common_like);
                            holder.likeCount.setText(demands.get(position).getLikeNumber()+"");
                            demands.get(position).setWhetherLike(false);
                        } else {

                            ChannelApi.like("2", demands.get(position).getVideoid());
                            holder.likeIcon.setImageResource(R.mipmap.comon_like_select);
                            holder.likeCount.setText((demands.get(position).getLikeNumber()+1)+"");
                            demands.get(position).setWhetherLike(true);
                        }
                    } else {
                        openLogin();
                    }
                }
            });
            // Glide ties the cover load to this activity's lifecycle.
            Glide.with(DemandChildActivity.this).load(demands.get(position).getCover_photo()).into(holder.videoPic);

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return demands == null ? 0 : demands.size();
        }

        /**
         * Holds one row's views, looked up once when the row is inflated so that binding does not
         * search again.
         */
        public class DemandViewHolder extends RecyclerView.ViewHolder {

            ImageView videoPic;
            ImageView collectionIcon;
            ImageView playIcon;
            TextView title;
            TextView liveTime;
            TextView commentCount;
            TextView likeCount;
            TextView topBadge;
            RelativeLayout detailLayout;
            LinearLayout commentLayout;
            LinearLayout likeLayout;
            ImageView likeIcon;


            public DemandViewHolder(View v) {
                super(v);
                videoPic = (ImageView)v.findViewById(R.id.videopic);
                collectionIcon = (ImageView)v.findViewById(R.id.collection);
                playIcon = (ImageView)v.findViewById(R.id.play_src);
                title = (TextView)v.findViewById(R.id.title);
                liveTime = (TextView)v.findViewById(R.id.living_time);
                commentCount = (TextView)v.findViewById(R.id.comment);
                likeCount = (TextView)v.findViewById(R.id.living_dianzan);
                topBadge = (TextView)v.findViewById(R.id.top);
                detailLayout = (RelativeLayout)v.findViewById(R.id.detail_click_layout);
                commentLayout = (LinearLayout)v.findViewById(R.id.comment_layout);
                likeLayout = (LinearLayout)v.findViewById(R.id.like_layout);
                likeIcon = (ImageView)v.findViewById(R.id.like_img);
            }
        }
    }
}
