package com.veldato.yinjiang.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.WeChatShareHelper;
import com.veldato.module.common.ui.WeiboShareHelper;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.VideoOrAudioDetailActivity;
import com.veldato.yinjiang.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the share panel's targets hand the page to WeChat, QQ and Weibo; the outcome reaches the page that shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Test
    public void webPageShareReportsTheOutcomeToThePage() throws Exception {
        MainActivity main = AppHost.launchToMain();
        main.findViewById(R.id.share).performClick();
        Activity web = AppHost.awaitNext(main, 5000);
        assertTrue(web instanceof WebViewActivity);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));

        PopupWindow share = shareFromPage(page);
        assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "QQ空间", "微博"), AppHost.visibleTexts(share.getContentView()));
        tap(share, "微信");
        assertEquals("您还没有安装微信，请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
        assertTrue(page.getLastEvaluatedJavascript().contains("\"nativeShareFailed\""));

        share = shareFromPage(page);
        tap(share, "QQ空间");
        AppHost.await(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(share.isShowing());
    }

    @Test
    public void articleShareToWeiboCarriesTheArticleLink() {
        AppHost.startAppAgainstBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article", "a1");
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        tap(shareFromBar(detail), "微博");
        Intent weibo = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        assertEquals("本县新区今日正式挂牌。这是示例正文内容。 详情请点击：http://127.0.0.1:" + AppHost.backend().getPort() + "/page/article-a1",
                weibo.getData().getQueryParameter("title"));
    }

    @Test
    public void videoShareSendsTheAppLink() {
        AppHost.startAppAgainstBackend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoOrAudioDetailActivity.class).putExtra("article", "a11");
        Activity detail = Robolectric.buildActivity(VideoOrAudioDetailActivity.class, intent).setup().get();
        PopupWindow share = shareFromBar(detail);
        tap(share, "QQ");
        AppHost.await(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()), 5000);
        tap(share, "微博");
        Uri weibo = shadowOf(detail).getNextStartedActivity().getData();
        assertTrue(weibo.getQueryParameter("title").endsWith("详情请点击：" + Constant.shareURL));
    }

    @Test
    public void shareHelpersKeepTheLinkAndTheCallersTransaction() {
        AppHost.startAppAgainstBackend();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WeiboShareHelper.getInstance().shareImage("标题", "正文", "http://app.example/p/1",
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new WbShareHandler(page));
        assertEquals("正文 详情请点击：http://app.example/p/1",
                shadowOf(page).getNextStartedActivity().getData().getQueryParameter("title"));

        final BaseReq[] sent = new BaseReq[1];
        IWXAPI wechat = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent[0] = (BaseReq) args[0];
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        WeChatShareHelper.getInstance().shareWebpage("http://app.example/p/1", null, "标题", "正文", "share-7", 1, wechat);
        assertTrue(sent[0].transaction, sent[0].transaction.startsWith("share-7"));
    }

    /** What the page's script does to share: DSBridge's call of nativeShare with the share model. */
    private static PopupWindow shareFromPage(ShadowWebView page) throws Exception {
        Object bridge = page.getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "nativeShare", "{\"data\":{\"url\":\"http://app.example/#/detail?id=1\",\"title\":\"分享测试\","
                + "\"description\":\"测试内容\",\"image\":\"\"}}");
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof ShareView && share.isShowing());
        AppHost.run(200);
        return share;
    }

    private static PopupWindow shareFromBar(Activity detail) {
        ComonEditLayout bar = detail.findViewById(R.id.bottom_layout);
        AppHost.await(() -> bar.getVisibility() == View.VISIBLE, 5000);
        bar.shareButton.performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share instanceof ShareView && share.isShowing());
        AppHost.run(200);
        return share;
    }

    private static void tap(PopupWindow share, String target) {
        RecyclerView list = share.getContentView().findViewById(R.id.share_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.tv_share);
            names.add(item.getText().toString());
            if (target.equals(item.getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError(target + " not in " + names);
    }
}
