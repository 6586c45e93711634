/*
 * Turns a link into an Intent. http and https links open in WebViewActivity with the given title.
 * Links with the app's own scheme are split into host, path and query parameters and routed by
 * host. Host "article" opens ArticleDetailActivity with the "id" parameter as the "article" extra,
 * and any other host starts SplashActivity in a new task. Empty or unsupported links, and any
 * exception while parsing, give null, so callers must check the result.
 */
package com.veldato.yinjiang.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.veldato.yinjiang.activity.ArticleDetailActivity;
import com.veldato.yinjiang.activity.SplashActivity;
import com.veldato.yinjiang.activity.WebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlRouter {
    private static final String TAG = "c";

    public static boolean isSupportedUrl(String url) {
        // The emptiness check comes first, so the prefix checks never see a null string.
        return !TextUtils.isEmpty(url) && (isAppScheme(url) || isHttpUrl(url));
    }

    private static boolean isAppScheme(String url) {
        return url.startsWith("gyguanhsanhu://");
    }

    @Nullable
    public static Intent createIntentForUrl(Context context, String url, String title) {
        if (!isSupportedUrl(url)) {
            return null;
        }
        // Web links return here and never reach the host switch.
        if (isHttpUrl(url)) {
            return createWebIntent(context, url, title);
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            Set<String> names = uri.getQueryParameterNames();
            Map<String, String> params = null;
            // params stays null when the link has no query. The article case then catches the
            // failed lookup and still returns its intent without the extra.
            if (!names.isEmpty()) {
                params = new HashMap<>();
                for (String name : names) {
                    params.put(name, uri.getQueryParameter(name));
                }
            }
            // Any exception thrown while routing, such as a null host reaching the switch or a
            // null path reaching split, is caught below and yields null.
            return UrlRouter.createRouteIntent(context, host, path, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static Intent createWebIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Nullable
    private static Intent createRouteIntent(Context context, String host, String path, Map<String, String> params) {
        String[] pathSegments = path.split("/");
        switch (host) {
            case "article": {
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                try {
                    intent.putExtra("article",params.get("id"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                return intent;
            }
            default: {
                Intent intent = new Intent(context, SplashActivity.class);
                // NEW_TASK lets the intent be started from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        }
    }
}
