/*
 * Sends user actions and channel-list requests through RequestUtils and reports the outcomes as
 * EventBus events rather than return values, so callers must subscribe to learn results.
 * Play-record posts ignore the reply. Like, collect and their undo calls post an
 * ArticleActionEvent or CollectActionEvent on success and post nothing on failure. The two channel
 * loaders write merged channel lists into static fields of Constant and then post MenuStateHolder
 * or FlagHolder, so screens reread those fields. comment posts PingEvent on success and a
 * TextHolder with the error text on failure.
 */
package com.veldato.module.common.ui;

import com.veldato.module.common.Model.ChannelItem;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.HomeChannel;
import com.veldato.module.common.Model.HomeChannelNew;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.event.ArticleActionEvent;
import com.veldato.module.common.event.CollectActionEvent;
import com.veldato.module.common.event.FlagHolder;
import com.veldato.module.common.event.MenuStateHolder;
import com.veldato.module.common.event.PingEvent;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.event.TextHolder;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelApi {

    /**
     * 提交直播播放记录
     *
     * @param liveid
     */
    public static void addLiveBroadcast(String liveid) {
        // Both handlers are empty, so the play record is sent and forgotten with no event either
        // way. If the put throws, the request still goes out with whatever fields were set.
        JSONObject data = new JSONObject();
        try {
            data.put("liveid", liveid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.liveBroadcastAdd, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 提交点播视频播放记录
     *
     * @param videoid
     */
    public static void addDemandVideo(String videoid) {
        // Same send-and-forget pattern as addLiveBroadcast, keyed by videoid instead of liveid.
        JSONObject data = new JSONObject();
        try {
            data.put("videoid", videoid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.demandVideoAdd, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 重新加载各菜单下的首页频道栏目数据
     */
    public static void loadUserChannels() {
        // Issues one GET per menu id in Constant.menuids, and each reply is handled on its own. A
        // single call can therefore produce several MenuStateHolder or RequestFailedEvent posts.
        for (String menuid : Constant.menuids) {
            // Each request gets its own Gson, which its callback captures.
            final Gson gson = new Gson();
            RequestParams requestParams = new RequestParams();
            requestParams.put("menuid", menuid);
            RequestUtils.getRequest(RequestUrl.getUserChannelList, requestParams, new DisposeDataListener() {
                @Override
                public void onSuccess(String jsonString) {
                    // A null or empty body is dropped without posting any event.
                    if (!(jsonString == null || "".equals(jsonString))) {
                        HomeChannelNew mHomeChannel = gson.fromJson(jsonString, HomeChannelNew.class);
                        // Merges channels in a fixed order: fixed channels, then subscribed ones,
                        // then the not-fixed channels only when Constant.user is null. For
                        // example, 2 fixed and 3 subscribed channels with a non-null user give 5
                        // entries.
                        List<ChannelItem> usingChannels = new ArrayList<>();
                        if (mHomeChannel.getChannel().getUsing_FixedChannel() != null && mHomeChannel.getChannel().getUsing_FixedChannel().size() > 0) {
                            usingChannels.addAll(mHomeChannel.getChannel().getUsing_FixedChannel());
                        }
                        if (mHomeChannel.getChannel().getSubscribeList() != null && mHomeChannel.getChannel().getSubscribeList().size() > 0) {
                            usingChannels.addAll(mHomeChannel.getChannel().getSubscribeList());
                        }
                        if (Constant.user == null) {
                            if (mHomeChannel.getChannel().getUsing_NotFixedChannel() != null && mHomeChannel.getChannel().getUsing_NotFixedChannel().size() > 0) {
                                usingChannels.addAll(mHomeChannel.getChannel().getUsing_NotFixedChannel());
                            }
                        }
                        // With nothing to show, the menu's earlier entry in listLikeChannels and
                        // homeChildItems stay as they were. MenuStateHolder is still posted so
                        // listeners can refresh.
                        if (usingChannels.size() == 0) {
                            EventBus.getDefault().post(new MenuStateHolder());
                            return;
                        }
                        // homeChildItems is one field shared by all menus. It ends up holding the
                        // first channel's children from whichever menu's non-empty reply was
                        // handled last.
                        Constant.listLikeChannels.put(menuid, usingChannels);
                        Constant.homeChildItems = usingChannels.get(0).getChildren();
                        EventBus.getDefault().post(new MenuStateHolder());
                    }
                }

                @Override
                public void onFailure(String error) {
                    // Posts one RequestFailedEvent per failing menu.
                    EventBus.getDefault().post(new RequestFailedEvent());
                }
            });
        }
    }

    /**
     * 加载点播栏目信息
     */
    public static void loadDemandChannels() {
        // Applies the same merge rules as loadUserChannels, but the reply is a flat HomeChannel
        // instead of one wrapped in getChannel(). The result replaces Constant.demandChannel, and
        // demandChildItems takes the first channel's children.
        RequestUtils.getRequest(RequestUrl.getDemandChannelList, null, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                final Gson gson = new Gson();
                if (!(jsonString == null || "".equals(jsonString))) {
                    HomeChannel mHomeChannel = gson.fromJson(jsonString, HomeChannel.class);
                    List<ChannelItem> usingChannels = new ArrayList<>();
                    if (mHomeChannel.getUsing_FixedChannel() != null && mHomeChannel.getUsing_FixedChannel().size() > 0) {
                        usingChannels.addAll(mHomeChannel.getUsing_FixedChannel());
                    }
                    if (mHomeChannel.getSubscribeList() != null && mHomeChannel.getSubscribeList().size() > 0) {
                        usingChannels.addAll(mHomeChannel.getSubscribeList());
                    }
                    if (Constant.user == null) {
                        if (mHomeChannel.getUsing_NotFixedChannel() != null && mHomeChannel.getUsing_NotFixedChannel().size() > 0) {
                            usingChannels.addAll(mHomeChannel.getUsing_NotFixedChannel());
                        }
                    }
                    // FlagHolder is posted whether or not any channels were found, and an empty
                    // merge keeps the previous demandChannel.
                    if (usingChannels.size() == 0) {
                        EventBus.getDefault().post(new FlagHolder());
                        return;
                    }
                    Constant.demandChannel = usingChannels;
                    Constant.demandChildItems = Constant.demandChannel.get(0).getChildren();
                    EventBus.getDefault().post(new FlagHolder());
                }
            }

            // Unlike loadUserChannels, a failure here posts nothing.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 点赞
     *
     * @param type     类型
     * @param targetId 资源ID
     */
    public static void like(final String type, final String targetId) {
        // type and targetId are final because the success callback echoes them in the event,
        // letting listeners match it to the item acted on. A failure posts nothing.
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.userLike, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                // The action word "like" tells listeners which toggle succeeded. collect,
                // uncollect and unlike use their own words with the same event type.
                EventBus.getDefault().post(new ArticleActionEvent(type, "like", targetId));
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 收藏
     *
     * @param type     类型
     * @param targetId 资源ID
     */
    public static void collect(final String type, final String targetId) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.userCollect, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                EventBus.getDefault().post(new ArticleActionEvent(type, "collect", targetId));
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 取消收藏
     *
     * @param type     类型
     * @param targetId 资源ID
     */
    public static void uncollect(final String type, final String targetId) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.userUnCollect, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                EventBus.getDefault().post(new ArticleActionEvent(type, "uncollect", targetId));
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 收藏，成功后发送 CollectActionEvent
     *
     * @param type     类型
     * @param targetId 资源ID
     */
    public static void recordCollect(final String type, final String targetId) {
        // Calls the same endpoint as collect but posts CollectActionEvent instead of
        // ArticleActionEvent, so a different set of subscribers reacts.
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.userCollect, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                EventBus.getDefault().post(new CollectActionEvent(type, "collect", targetId));
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 取消收藏，成功后发送 CollectActionEvent
     *
     * @param type     类型
     * @param targetId 资源ID
     */
    public static void recordUncollect(final String type, final String targetId) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Relates to uncollect the way recordCollect relates to collect: same endpoint, but it
        // posts CollectActionEvent.
        RequestUtils.postRequest(RequestUrl.userUnCollect, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                EventBus.getDefault().post(new CollectActionEvent(type, "uncollect", targetId));
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 取消点赞
     *
     * @param type     类型
     * @param targetId 资源ID
     */
    public static void unlike(final String type, final String targetId) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.userUnLike, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                EventBus.getDefault().post(new ArticleActionEvent(type, "unlike", targetId));
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * 评论
     *
     * @param type            类型
     * @param targetId        资源ID
     * @param commentcontents 评论内容
     */
    public static void comment(final String type, final String targetId, String commentcontents) {
        JSONObject data = new JSONObject();
        try {
            data.put("type", type);
            data.put("targetid", targetId);
            data.put("comment_content", commentcontents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestUtils.postRequest(RequestUrl.userComment, data, new DisposeDataListener() {
            @Override
            public void onSuccess(String jsonString) {
                // Unlike the like and collect calls, the outcome events carry no type or target
                // id.
                EventBus.getDefault().post(new PingEvent());
            }

            @Override
            public void onFailure(String error) {
                // The error string is passed through unchanged as the TextHolder text.
                EventBus.getDefault().post(new TextHolder(error));
            }
        });
    }
}
