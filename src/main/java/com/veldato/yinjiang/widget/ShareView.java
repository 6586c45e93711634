/*
 * Builds a bottom pop-up with five share targets in a single-row grid and routes a tap on one to
 * the matching SDK helper, passing the page data stored earlier. setShareData must run before any
 * tap, or url, title, content and imageUrl go out as null. The WeChat and QQ entries get a flag
 * computed from whether their app ids are non-empty, and Weibo gets true. WeChat and QQ outcomes
 * are posted on the default EventBus as a FlaggedLabel with a success flag and the channel
 * "wechat" or "qq"; Weibo posts none.
 */
package com.veldato.yinjiang.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.ShareModel;
import com.veldato.module.common.event.FlaggedLabel;
import com.veldato.module.common.ui.QqShareHelper;
import com.veldato.module.common.ui.ToastUtils;
import com.veldato.module.common.ui.WeChatShareHelper;
import com.veldato.module.common.ui.WeiboShareHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ShareAdapter;
import com.veldato.yinjiang.callback.ShareListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The share panel: a row of share targets (WeChat, WeChat moments, QQ, Qzone, Weibo) shown from the
 * bottom of the screen. A target hands the page to its SDK; the outcome is posted as FlaggedLabel.
 */
public class ShareView extends PopupWindow implements ShareAdapter.ShareClickListener {

    private final Activity activity;
    private String url, title, content, imageUrl;

    public ShareView(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.share_view, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The cast means the context must be an Activity, otherwise a ClassCastException is thrown
        // here; every SDK call below uses this activity.
        this.activity = (Activity) context;
        // Set together with setOutsideTouchable so a touch outside the panel can dismiss it; the
        // transparent colour leaves the layout's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Each flag is passed with both entries of that platform, so one empty app id affects the
        // chat and the feed entry together.
        boolean wechat = !TextUtils.isEmpty(Constant.WEICHAT_APPID);
        boolean qq = !TextUtils.isEmpty(Constant.QQ_appid);
        List<ShareModel> targets = new ArrayList<>();
        targets.add(new ShareModel(R.mipmap.login_wechat, R.string.share_wechat, wechat));
        targets.add(new ShareModel(R.mipmap.share_moments, R.string.share_moments, wechat));
        targets.add(new ShareModel(R.mipmap.login_qq, R.string.share_qq, qq));
        targets.add(new ShareModel(R.mipmap.share_qzone, R.string.share_qzone, qq));
        targets.add(new ShareModel(R.mipmap.share_weibo, R.string.share_weibo, true));
        ShareAdapter adapter = new ShareAdapter(targets, context);
        adapter.setShareListener(this);
        RecyclerView list = (RecyclerView) getContentView().findViewById(R.id.share_list);
        // The span count equals the number of targets, so all five sit in one row; adding a target
        // widens the row instead of wrapping it.
        list.setLayoutManager(new GridLayoutManager(context, targets.size()));
        list.setAdapter(adapter);
    }

    public void setShareData(String url, String title, String content, String imageUrl) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
    }

    public void showAtBottom(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onShareClick(ShareModel shareModel) {
        // The label's string resource id doubles as the target key; any id not listed, here only
        // share_weibo, falls to the default branch.
        switch (shareModel.getShareName()) {
            case R.string.share_wechat:
            case R.string.share_moments:
                // Chat maps to scene 1 and moments to 0, the convention shareToWechat takes.
                shareToWechat(shareModel.getShareName() == R.string.share_wechat ? 1 : 0);
                break;
            case R.string.share_qq:
                // A new ResultListener per share turns QQ's callback into a FlaggedLabel, and qq()
                // supplies a fresh Tencent instance.
                QqShareHelper.getInstance().shareToQq(activity, url, title, content, imageUrl, qq(), new ResultListener());
                break;
            case R.string.share_qzone:
                QqShareHelper.getInstance().shareToQzone(activity, url, title, content, imageUrl, qq(), new ResultListener());
                break;
            default:
                // This branch posts no FlaggedLabel.
                WeiboShareHelper.getInstance().shareText(title, content, url, new WbShareHandler(activity));
                break;
        }
    }

    private Tencent qq() {
        // Created on each share from the configured app id and the application context.
        return Tencent.createInstance(Constant.QQ_appid, activity.getApplicationContext());
    }

    /** scene: non-zero a chat, 0 the moments, as WeChatShareHelper takes it. */
    private void shareToWechat(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WEICHAT_APPID, true);
        // Without the WeChat app the user gets a toast, and subscribers still receive a failed
        // outcome tagged "wechat".
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("您还没有安装微信，请先安装微信客户端");
            EventBus.getDefault().post(new FlaggedLabel(false, "wechat"));
            return;
        }
        // The launcher icon is decoded again on every call and sent as the page thumbnail.
        WeChatShareHelper.getInstance().shareWebpage(url,
                BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher),
                title, content, "webpage", scene, api);
        // Success is posted as soon as the request is handed to the helper, without waiting for
        // WeChat's reply.
        EventBus.getDefault().post(new FlaggedLabel(true, "wechat"));
    }

    /** QQ's answer: the toast of ShareListener, then the outcome for the page that shared. */
    private static class ResultListener extends ShareListener {
        @Override
        public void onComplete(Object o) {
            // Each override calls super first for its toast and then posts; only onComplete
            // reports success, while both error and cancel report failure.
            super.onComplete(o);
            EventBus.getDefault().post(new FlaggedLabel(true, "qq"));
        }

        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
            EventBus.getDefault().post(new FlaggedLabel(false, "qq"));
        }

        @Override
        public void onCancel() {
            super.onCancel();
            EventBus.getDefault().post(new FlaggedLabel(false, "qq"));
        }
    }
}
