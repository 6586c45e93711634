/*
 * Runs the on-demand channel management screen. It shows three views: a grid of the user's
 * subscribed channels in Constant.demandChannel, a grid of channels dropped during this visit in
 * recentChannels, and a vertical category list that the server supplies. onCreate registers with
 * EventBus, builds the views, wires the listeners and starts loadUsableChannels; that call strips
 * already-subscribed channels from the categories and sends message 1 to build the category list.
 * unsubscribe, subscribe and addChannel each POST a channelid; on success they post a Runnable to
 * the main-thread handler, which moves the item between the shared lists and sends message 2, 3 or
 * 4 to refresh views. A failed call or an unparsable reply posts a RequestFailedEvent instead.
 */
package com.veldato.yinjiang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.ChannelModel;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.ChannelItemHolder;
import com.veldato.module.common.event.FlagHolder;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ChannelAdapter2;
import com.veldato.yinjiang.adapter.ChannelTypeAdapter;
import com.veldato.yinjiang.adapter.EditableChannelAdapter;
import com.veldato.yinjiang.callback.ItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/****************************
 * Function:频道选择页
 *
 ****************************/
public class DemandChannelActivity extends BaseActivity {

    RecyclerView topRecycler;
    RecyclerView bottomRecycler;
    /**
     * Holds channels unsubscribed on this screen; tapping one re-subscribes it and takes it off
     * this list.
     */
    RecyclerView recentRecycler;//新订阅列表
    LinearLayout recentLayout;//新订阅列表布局
    EditableChannelAdapter topAdapter;//频道排序列表适配器
    ChannelTypeAdapter bottomAdapter;//频道分类列表适配器
    ChannelAdapter2 recentAdapter;//新订阅频道排序列表适配器
    TextView editButton;//编辑/完成按钮
    TextView title;//标题
    /**
     * Boxed, so initView sets it to false before any click can unbox it.
     */
    Boolean editMode;//编辑模式boolean
    ArrayList<ChannelItem> recentChannels = new ArrayList<>();//List for new subscribe channels
    /**
     * Replaced whole by loadUsableChannels on an OkHttp thread; after that, only main-thread
     * Runnables edit the inner channel lists.
     */
    List<ChannelModel> channelModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the check matters if onCreate
        // runs again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.home_activity_channel);
        // initView must come first, because setListeners attaches to the adapters that initView
        // creates.
        initView();
        setListeners();

        // Starts last, so the handler's message 1 finds the views and recentLayout already bound.
        loadUsableChannels();
    }

    /**
     * POSTING runs this on the poster's thread; addChannel only enqueues a request, and the list
     * change is later moved onto the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void subscribePickedChannel(ChannelItemHolder holder) {
        addChannel(holder.getChannelItem());
    }

    private void initView() {
        topRecycler = (RecyclerView) $(R.id.recyle_top);
        recentRecycler = (RecyclerView) $(R.id.recent_delete);
        recentLayout = (LinearLayout) $(R.id.recent_layout);
        editButton = (TextView) $(R.id.tv_caozuo);
        title = (TextView) $(R.id.title);
        title.setText("频道管理");
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editMode = false;
        // The delete listener in setListeners reads Constant.demandChannel.get(pos), so positions
        // from this adapter are treated as indexes into that list.
        topAdapter = new EditableChannelAdapter(Constant.demandChannel, getApplication());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);//gridlayout
        topRecycler.setLayoutManager(gridLayoutManager);
        topRecycler.setAdapter(topAdapter);
        // The recent grid is built from recentChannels, which subscribe and unsubscribe change
        // before calling setChannels or sending message 2.
        recentAdapter = new ChannelAdapter2(this, recentChannels);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(getApplicationContext(), 4);//gridlayout
        recentRecycler.setLayoutManager(gridLayoutManager2);
        recentRecycler.setAdapter(recentAdapter);

        // The header background is set only when configuration is switched on and a config object
        // is loaded.
        if (Constant.isConfiguration && Constant.config!=null){
            setHeadBg(Constant.frame.getTop_bg_url(),(RelativeLayout)$(R.id.topbglayout));
        }

    }

    private void setListeners() {
        topAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Only a tap on the delete icon unsubscribes; taps on other views in the same cell
                // do nothing here.
                if (v.getId() == R.id.img_toprecycle_delete) {
                    ChannelItem topItem = Constant.demandChannel.get(pos);
                    unsubscribe(topItem);
                }
            }
        });
        recentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Any tap on a recent cell starts a re-subscribe; the item leaves recentChannels
                // only after the server agrees.
                ChannelItem currentItem = recentChannels.get(pos);
                subscribe(currentItem);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the mode: from false, one tap sets true and shows the done label; a
                // second tap turns it back. The adapter then redraws every cell in the new mode.
                if (editMode) {
                    editMode = false;
                    editButton.setText("编辑");
                } else {
                    editMode = true;
                    editButton.setText("完成");
                }
                topAdapter.setEditable(editMode);
                topAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so every message and posted
     * Runnable runs there; that is why all list changes are routed through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The category list is built only after the server reply, and its RecyclerView is
                // looked up here rather than in initView.
                bottomAdapter = new ChannelTypeAdapter(DemandChannelActivity.this, channelModels);
                bottomRecycler = (RecyclerView) findViewById(R.id.recyle_bottom);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DemandChannelActivity.this, LinearLayoutManager.VERTICAL, false);
                bottomRecycler.setLayoutManager(linearLayoutManager);
                bottomRecycler.setAdapter(bottomAdapter);


            } else if (msg.what == 2) {
                // bottomAdapter is set by message 1 once the usable-channel list has loaded; until
                // then there is no category list to refresh.
                recentLayout.setVisibility(View.VISIBLE);
                recentAdapter.notifyDataSetChanged();
                topAdapter.notifyDataSetChanged();
                if (bottomAdapter != null) {
                    bottomAdapter.notifyDataSetChanged();
                }

            } else if (msg.what == 3) {
                // Only the subscribed grid changes after addChannel, so only its adapter is told.
                topAdapter.notifyDataSetChanged();
            } else if (msg.what == 4) {
                // Hides the recent section once its list is empty.
                recentLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 获取可用频道列表
     */
    private void loadUsableChannels() {
        // The thread only enqueues the call; OkHttp runs the callbacks on its own worker threads,
        // not on this one or the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String USABLECHANNEL = Constant.URL + "app/onDemand/getUsableChannelList";
                // Every request in this class builds a fresh client with the socket factory and
                // hostname verifier from SslHelper.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSSLSocketFactory())
                        .hostnameVerifier(SslHelper.getHostnameVerifier())
                        .build();
                // The appKey and token headers from Constant go on each of the four requests here.
                final okhttp3.Request request = new okhttp3.Request.Builder()
                        .addHeader("appKey", Constant.appKey)
                        .addHeader("token", Constant.usertoken)
                        .url(USABLECHANNEL)
                        .build();
                okHttpClient.newCall(request)
                        .enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                EventBus.getDefault().post(new RequestFailedEvent());
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                Gson gson = new Gson();
                                // The body can be read only once, so it is kept in s before
                                // parsing.
                                String s = response.body().string();
                                ApiResult apiResult = ApiResult.parse(s);
                                if (apiResult == null) {
                                    // A reply that cannot be parsed takes the network-failure
                                    // path, so listeners see one RequestFailedEvent for both
                                    // cases.
                                    onFailure(call, new IOException("数据解析失败"));
                                    return;
                                }
                                // The result goes back to JSON and is parsed again with a
                                // TypeToken, so Gson builds a typed List<ChannelModel>.
                                String resultList = gson.toJson(apiResult.getResult());
                                channelModels = gson.fromJson(resultList, new TypeToken<List<ChannelModel>>() {
                                }.getType());

                                // Drops subscribed channels from their categories. Example: with
                                // subscribed item type 1, id 7, and category type 1 holding ids
                                // [5, 7, 9], that list becomes [5, 9]. Only the first match in
                                // each category is removed.
                                for (ChannelItem item : Constant.demandChannel) {
                                    for (int i = 0; i < channelModels.size(); i++) {
                                        if (item.getChannel_typeid().equals(channelModels.get(i).getChannel_typeid())) {
                                            for (int j = 0; j < channelModels.get(i).getChannel_list().size(); j++) {
                                                if (item.getChannelid().equals(channelModels.get(i).getChannel_list().get(j).getChannelid())) {
                                                    channelModels.get(i).getChannel_list().remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Sent only after channelModels has been filtered, so message 1
                                // builds the list from the final data.
                                handler.sendEmptyMessage(1);
                            }
                        });
            }
        }).start();

    }

    /**
     * 从排序列表中删除频道
     */
    public void unsubscribe(final ChannelItem channelItem) {
        // Asks the server to drop the channel; the lists change only if the reply parses and its
        // status is true.
        String UNSUBSCRIBE = Constant.URL + "app/onDemand/unsubscribe";

        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the trace is printed and the request still goes, with an object that
            // lacks channelid.
            jsonObject.put("channelid", channelItem.getChannelid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(UNSUBSCRIBE)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        // A false status changes nothing and posts no failure event.
                        if (apiResult.isStatus()) {
                            // The lists that the adapters read change on the main thread, where the
                            // channel is found by itself: a second reply for it changes nothing.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!Constant.demandChannel.remove(channelItem)) {
                                        return;
                                    }

                                    // Appends the channel to the end of each category with the
                                    // same type id, so it can be picked again from that list.
                                    for (int i = 0; i < channelModels.size(); i++) {
                                        if (channelItem.getChannel_typeid().equals(channelModels.get(i).getChannel_typeid())) {
                                            channelModels.get(i).getChannel_list().add(channelItem);
                                        }
                                    }

                                    // Also listed under recent channels; message 2 makes that
                                    // section visible and refreshes all three lists.
                                    recentChannels.add(channelItem);


                                    handler.sendEmptyMessage(2);
                                }
                            });
                        }
                    }
                });
    }




    /**
     * 向排序列表添加订阅的频道
     */

    public void subscribe(final ChannelItem channelItem) {
        // Re-subscribes a channel tapped in the recent grid, using the same request shape as
        // unsubscribe but a different endpoint.
        String SUBSCRIBE = Constant.URL + "app/onDemand/subscribe";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelid", channelItem.getChannelid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(SUBSCRIBE)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        // A false status leaves the channel in the recent grid, where it can be
                        // tapped again.
                        if (apiResult.isStatus()) {
                            // As for unsubscribe: on the main thread, the tapped channel itself.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!recentChannels.remove(channelItem)) {
                                        return;
                                    }
                                    // The channel is appended to the end of the subscribed grid.
                                    Constant.demandChannel.add(channelItem);
                                    // When the last recent channel is taken, message 4 is queued
                                    // before message 2.
                                    if (recentChannels.size() == 0) {
                                        handler.sendEmptyMessage(4);
                                    }

                                    // The adapters receive the current lists before message 2 asks
                                    // them to redraw.
                                    recentAdapter.setChannels(recentChannels);
                                    topAdapter.setChannels(Constant.demandChannel);

                                    // Removes the channel from its category the same way
                                    // loadUsableChannels does: the first id match in each category
                                    // with the same type.
                                    for (int i = 0; i < channelModels.size(); i++) {
                                        if (channelItem.getChannel_typeid().equals(channelModels.get(i).getChannel_typeid())) {
                                            for (int j = 0; j < channelModels.get(i).getChannel_list().size(); j++) {
                                                if (channelItem.getChannelid().equals(channelModels.get(i).getChannel_list().get(j).getChannelid())) {
                                                    channelModels.get(i).getChannel_list().remove(j);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    handler.sendEmptyMessage(2);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 向排序列表添加频道
     */

    public void addChannel(final ChannelItem channelItem) {
        // Subscribes a channel picked elsewhere and delivered through ChannelItemHolder; it uses
        // the same endpoint as subscribe.
        String SUBSCRIBE = Constant.URL + "app/onDemand/subscribe";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelid", channelItem.getChannelid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken)
                .url(SUBSCRIBE)
                .post(body)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        if (apiResult.isStatus()) {
                            // the grid's list changes on the main thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the subscribed grid changes here; recentChannels and
                                    // the category lists are left as they are.
                                    Constant.demandChannel.add(channelItem);

                                    handler.sendEmptyMessage(3);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Posts a FlagHolder with enabled false to all subscribers before this activity
        // unregisters itself from EventBus.
        FlagHolder holder = new FlagHolder();
        holder.enabled = false;
        EventBus.getDefault().post(holder);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
