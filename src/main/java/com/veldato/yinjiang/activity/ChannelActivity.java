/*
 * Manages one menu's channel lists: the followed channels in the top grid, the channels dropped
 * during this visit in the recent grid, and the available channels grouped by type in the bottom
 * list. The followed list lives in the shared `listLikeChannels` map under `menuid`, so other
 * screens see its changes. A tap in the top grid unsubscribes, a tap in the recent grid
 * subscribes, and a `ChannelItemHolder` event resubscribes. Each of these posts to the server and
 * changes the local lists and adapters only on success. A failure posts `RequestFailedEvent`
 * instead. Closing the screen posts a `MenuStateHolder` for this menu with enabled set to false.
 */
package com.veldato.yinjiang.activity;

import android.os.Bundle;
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
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.ChannelItemHolder;
import com.veldato.module.common.event.MenuStateHolder;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.callback.ItemClickListener;
import com.veldato.yinjiang.adapter.ChannelAdapter2;
import com.veldato.yinjiang.adapter.ChannelTypeAdapter;
import com.veldato.yinjiang.adapter.EditableChannelAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import static com.veldato.module.common.Model.Constant.listLikeChannels;

public class ChannelActivity extends BaseActivity {
    RecyclerView topRecycler, recentRecycler,bottomRecycler;
    EditableChannelAdapter topAdapter;
    ChannelTypeAdapter bottomAdapter;
    TextView title;
    String menuid;
    ChannelAdapter2 recentAdapter;
    /**
     * Channels unsubscribed during this visit, in the order they were dropped. Entries are added
     * only on a successful unsubscribe and removed on a successful subscribe or resubscribe.
     */
    ArrayList<ChannelItem> recentItems=new ArrayList<>();
    /**
     * Available channels by type. The list is empty until `loadChannels` succeeds, then it is
     * replaced by the parsed server list; unsubscribing adds entries back into it and subscribing
     * removes them.
     */
    List<ChannelModel> channelModels=new ArrayList<>();
    List<ChannelItem> pendingItems=new ArrayList<>();
    LinearLayout recentLayout;
    TextView editButton;
    /**
     * Starts false in `initView`. The edit button flips it, and the new value is passed to
     * `topAdapter`.
     */
    Boolean editMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated `onCreate` on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.home_activity_channel);

// `menuid` must already have an entry in `listLikeChannels`, because `initView` and every handler
// call `get(menuid)` and use the result without a null check. It is also the parameter sent when
// loading available channels.
menuid=getIntent().getStringExtra("menuid");
        // `initView` must run first, since `bindListeners` sets listeners on the adapters it
        // creates; `loadChannels` only starts an asynchronous request.
        initView();
        bindListeners();
        loadChannels();
    }
    /**
     * `POSTING` runs the handler on whichever thread posts the event, with no switch to the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void subscribePickedChannel(ChannelItemHolder holder){
        resubscribeChannel(holder.getChannelItem());
    }
    private void initView() {
        topRecycler= $(R.id.recyle_top);
        recentRecycler= $(R.id.recent_delete);
        recentLayout= $(R.id.recent_layout);
        editButton= $(R.id.tv_caozuo);
        title= (TextView) $(R.id.title);
        title.setText("频道管理");
        $(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editMode=false;
        // Receives this menu's followed list. The handlers below change that list in place and
        // then call `notifyDataSetChanged`.
        topAdapter=new EditableChannelAdapter(listLikeChannels.get(menuid),getApplication());
        GridLayoutManager layoutManager1 = new GridLayoutManager(
                getApplicationContext(), 4);
        topRecycler.setLayoutManager(layoutManager1);
        topRecycler.setAdapter(topAdapter);
        recentAdapter=new ChannelAdapter2(this,recentItems);
        GridLayoutManager layoutManager2= new GridLayoutManager(getApplicationContext(), 4);
        recentRecycler.setLayoutManager(layoutManager2);
        recentRecycler.setAdapter(recentAdapter);
        // The header background is set only when a configuration has been loaded.
        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
    }
    private void bindListeners(){
        topAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
              // The position indexes the shared followed list directly, so this relies on the grid
              // showing that list in the same order. Fixed channels ignore taps.
              ChannelItem channelItem= listLikeChannels.get(menuid).get(position);
              if(!channelItem.isFixed()){
                  unsubscribeChannel(channelItem);
              }
            }
        });
        recentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes `recentItems`, the list this grid was built from.
                ChannelItem channelItem= recentItems.get(position);
                subscribeChannel(channelItem);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the mode and switches the button label between the two strings,
                // starting from the non-editing label.
                if(editMode){
                    editMode=false;
                    editButton.setText("编辑");
                }else{
                    editMode=true;
                    editButton.setText("完成");
                }
                // A full refresh makes every cell redraw in the new editing state.
                topAdapter.setEditable(editMode);
                topAdapter.notifyDataSetChanged();
            }
        });
    }
    private void loadChannels(){
        RequestParams params=new RequestParams();
        params.put("menuid",menuid);
        RequestUtils.getRequest(RequestUrl.getUsableChannelList, params, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                // An empty or null body leaves `bottomAdapter` null, and the handlers below check
                // for that before refreshing.
                if(responseObj!=null&&!"".equals(responseObj)){
                  Gson g=new Gson();
                  channelModels=g.fromJson(responseObj, new TypeToken<List<ChannelModel>>() {}.getType());
                    // drop channels the user already follows from the available list
                    for(ChannelItem item:listLikeChannels.get(menuid)){
                        // For each followed channel, every type is scanned and at most one
                        // matching entry per type is removed; the break ends only the inner loop.
                        // For example, a followed channel listed under types T1 and T2 is removed
                        // from both.
                        for(int i=0;i<channelModels.size();i++){
                            for(int j=0;j<channelModels.get(i).getChannel_list().size();j++){
                              if(item.getChannelid().equals(channelModels.get(i).getChannel_list().get(j).getChannelid())){
                                  channelModels.get(i).getChannel_list().remove(j);
                                  break;
                              }
                            }

                        }

                    }
                    bottomAdapter=new ChannelTypeAdapter(ChannelActivity.this,channelModels);
                    // The bottom list is looked up and attached only here, after the available
                    // channels have arrived.
                    bottomRecycler= (RecyclerView) findViewById(R.id.recyle_bottom);
                    LinearLayoutManager layoutManager1=new LinearLayoutManager(ChannelActivity.this,LinearLayoutManager.VERTICAL,false);
                    bottomRecycler.setLayoutManager(layoutManager1);
                    bottomRecycler.setAdapter(bottomAdapter);
                }
            }

            // On failure no bottom list is built, and `bottomAdapter` stays null.
            @Override
            public void onFailure(String reasonObj) {

            }
        });
    }
    public void unsubscribeChannel(final ChannelItem channelItem){
        String url= Constant.URL+"app/HomePage/unsubscribeChannel";
        JSONObject json = new JSONObject();
        try {
            // If `put` throws, the request is still sent with the JSON as built so far.
            json.put("channelid",channelItem.getChannelid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply body is not read; any success callback counts as confirmation.
        RequestUtils.postRequest(url, json, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                // The tapped channel itself leaves the followed list: the tap's position may have
                // moved since, and a second reply for the same channel changes nothing.
                if(!listLikeChannels.get(menuid).remove(channelItem)){
                    return;
                }
                // The channel goes back into every type whose id matches its own. Before the
                // available list loads, `channelModels` is empty and nothing is added.
                for(int i=0;i<channelModels.size();i++){
                 if(channelItem.getChannel_typeid().equals(channelModels.get(i).getChannel_typeid())){
                     channelModels.get(i).getChannel_list().add(channelItem);
                 }
                }
                recentItems.add(channelItem);
                // The recent section is shown as soon as it holds at least one channel.
                recentLayout.setVisibility(View.VISIBLE);
                recentAdapter.notifyDataSetChanged();
                topAdapter.notifyDataSetChanged();
                // no available list yet when its request failed or is still out
                if(bottomAdapter!=null){
                    bottomAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String reasonObj) {
                // A failure leaves every local list unchanged and only reports through EventBus.
                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }

    /**
     * Moves a channel from the recent grid back to the followed list once the server confirms.
     * The tapped channel itself leaves the recent grid, as in unsubscribeChannel.
     */
    public void subscribeChannel(final ChannelItem channelItem){
        String url= Constant.URL+"app/HomePage/subscribeChannel";
        JSONObject json = new JSONObject();
        try {
            json.put("channelid",channelItem.getChannelid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(url, json, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                if(!recentItems.remove(channelItem)){
                    return;
                }
                listLikeChannels.get(menuid).add(channelItem);
                // The recent section is hidden once its last channel has been subscribed again.
                if(recentItems.size()==0){
                    recentLayout.setVisibility(View.GONE);
                }
                // Both adapters are handed the same list objects that were just changed.
                recentAdapter.setChannels(recentItems);
                topAdapter.setChannels(listLikeChannels.get(menuid));
                // The match is by `channelid` inside types with the same type id, and at most one
                // entry per type is removed. This undoes the entry that `unsubscribeChannel` put
                // back.
                for(int i=0;i<channelModels.size();i++){
                  if(channelItem.getChannel_typeid().equals(channelModels.get(i).getChannel_typeid())){
                    for(int j=0;j<channelModels.get(i).getChannel_list().size();j++){
                        if(channelItem.getChannelid().equals(channelModels.get(i).getChannel_list().get(j).getChannelid())){
                            channelModels.get(i).getChannel_list().remove(j);
                            break;
                        }
                    }
                  }
                }
                recentAdapter.notifyDataSetChanged();
                topAdapter.notifyDataSetChanged();
                if(bottomAdapter!=null){
                    bottomAdapter.notifyDataSetChanged();
                }

            }


            @Override
            public void onFailure(String reasonObj) {
                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }

    /**
     * Subscribe triggered through EventBus from the available list, which ChannelTypeAdapter has
     * already updated. It appends to the followed list and drops the channel from the recent list.
     */
    public void resubscribeChannel(final ChannelItem channelItem){
        String url= Constant.URL+"app/HomePage/subscribeChannel";
        JSONObject json = new JSONObject();
        try {
            json.put("channelid",channelItem.getChannelid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(url, json, new DisposeDataListener() {
            @Override
            public void onSuccess(String responseObj) {
                // The channel is appended at the end of the followed list.
                listLikeChannels.get(menuid).add(channelItem);
                // A channel deleted during this visit and added back is no longer offered as
                // recently deleted.
                for (int i = 0; i < recentItems.size(); i++) {
                    if (recentItems.get(i).getChannelid().equals(channelItem.getChannelid())) {
                        recentItems.remove(i);
                        // Because of the break, at most one recent entry is removed. The section
                        // is hidden when that leaves the list empty.
                        recentLayout.setVisibility(recentItems.size() == 0 ? View.GONE : View.VISIBLE);
                        recentAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                topAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String reasonObj) {
                EventBus.getDefault().post(new RequestFailedEvent());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tells other subscribers that this menu's state is now disabled before this screen stops
        // receiving events.
        MenuStateHolder holder=new MenuStateHolder();
        holder.menuid=menuid;
        holder.enabled=false;
        EventBus.getDefault().post(holder);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
