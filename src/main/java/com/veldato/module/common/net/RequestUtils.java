/*
 * The public get and post methods build a request with the shared headers and hand it to send.
 * send runs it asynchronously, parses the reply as an ApiResult envelope and turns it into a
 * success or failure text. deliver then posts that text to the listener on the main thread.
 * Failures before any request is sent, such as a bad URL, go through the same deliver path.
 */
package com.veldato.module.common.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends API requests as the hand-written calls do (JSON body, appKey and token headers), unwraps
 * the ApiResult envelope and answers the listener on the main thread: the result as a JSON string,
 * or the error text.
 */
public class RequestUtils {

    /**
     * Content type of every POST body; the charset is declared explicitly as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all requests, so they share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread, whichever thread
     * OkHttp answered on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    public static void postRequest(String url, JSONObject body, DisposeDataListener listener) {
        // A null body is sent as an empty JSON object, "{}", rather than as no body.
        String json = body == null ? "{}" : body.toString();
        send(builder().url(url).post(RequestBody.create(JSON, json)).build(), listener);
    }

    public static void getRequest(String url, RequestParams params, DisposeDataListener listener) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for a string it can't parse, such as one without http or https;
        // the listener then gets a failure and no request is made.
        if (httpUrl == null) {
            deliver(listener, false, "地址无效：" + url);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            // Parameters are added in the order they were put, and addQueryParameter
            // percent-encodes each key and value.
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        send(builder().url(urlBuilder.build()).get().build(), listener);
    }

    private static Request.Builder builder() {
        // Every request carries both headers; before login the token header is sent as an empty
        // value.
        return new Request.Builder()
                .addHeader("appKey", Constant.appKey)
                .addHeader("token", Constant.usertoken == null ? "" : Constant.usertoken);
    }

    private static void send(Request request, final DisposeDataListener listener) {
        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status code is not checked: any reply body, including one from an error
                // status, is parsed the same way.
                String body = response.body().string();
                ApiResult<JsonElement> result;
                try {
                    // The result is typed as JsonElement, so it may be an object, an array, a
                    // primitive or null without a model class.
                    result = gson.fromJson(body, new com.google.gson.reflect.TypeToken<ApiResult<JsonElement>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    deliver(listener, false, "数据解析失败");
                    return;
                }
                // Gson returns null for an empty body. A status of false passes the server's error
                // text through.
                if (result == null || !result.isStatus()) {
                    deliver(listener, false, result == null ? "数据解析失败" : result.getErrorMsg());
                    return;
                }
                JsonElement value = result.getResult();
                String text;
                // For example, a JSON null or a missing result becomes "", the string "abc"
                // becomes abc without quotes, and the object {"a":1} stays as its JSON text.
                if (value == null || value.isJsonNull()) {
                    text = "";
                } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    text = value.getAsString();
                } else {
                    text = value.toString();
                }
                deliver(listener, true, text);
            }
        });
    }

    private static void deliver(final DisposeDataListener listener, final boolean success, final String text) {
        // Posting instead of calling directly keeps callbacks on the main thread, even for
        // failures raised on the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(text);
                } else {
                    listener.onFailure(text);
                }
            }
        });
    }
}
