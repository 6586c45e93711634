/*
 * Collects a free-text feedback entry, posts it as JSON to the suggestions endpoint, and reports
 * the result on screen. onCreate binds the views, and the click listener rejects blank input
 * before calling submitAdvice. submitAdvice builds and enqueues the request from a background
 * thread. The OkHttp callback passes success or a server error to the handler as a Message, and
 * the handler shows a toast and closes the screen on success. Network failures and replies that
 * cannot be parsed are posted as a RequestFailedEvent on the default EventBus instead.
 */
package com.veldato.module.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.R;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.module.common.widget.LinesEditView;

import java.io.IOException;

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

public class AdviceActivity extends BaseActivity {
    private TextView submitButton;
    private LinesEditView adviceContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        setTitle("意见反馈");

        // The header background is replaced with the configured frame's image only when
        // configuration is enabled and loaded.
        if (Constant.isConfiguration && Constant.config != null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }

        submitButton = (TextView) $(R.id.submit);
        adviceContent = (LinesEditView) $(R.id.advice_content);
        // Sets the editor widget's maximum count to 100.
        adviceContent.setMaxCount(100);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of only spaces counts as empty, but when the text is not blank the
                // untrimmed string is sent, so leading and trailing spaces reach the server.
                if("".equals(adviceContent.getContentText().trim())) {
                    toast("请输入反馈意见");
                    return;
                }else{
                    submitAdvice(adviceContent.getContentText());
                }
            }
        });
    }

    /**
     * Created while the activity is being built, so it handles messages on the main thread. what 1
     * is success: it shows a toast and finishes. what 2 is a server-reported error: it shows a
     * toast only, leaving the form open for another try. Any other code is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                toast(msg.obj.toString());
                finish();
            }
            else if(msg.what==2) {
                toast(msg.obj.toString());
            }
        }
    };

    public void submitAdvice(final String content){
        new Thread(new Runnable() {
            @Override
            public void run(){
                String url = Constant.URL+"app/personCenter/suggestionsBack";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams.toString());
                // Both the app key and the current user token go in as headers, and the token is
                // read from Constant.usertoken when the request is built.
                Request request = new Request.Builder().addHeader("appKey", Constant.appKey).addHeader("token",Constant.usertoken).url(url).post(requestBody).build();
                // A new client is built for each submission, with the TLS socket factory and
                // hostname verifier taken from SslHelper.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(SslHelper.getSSLSocketFactory()).hostnameVerifier(SslHelper.getHostnameVerifier()).build();
                Call call = okHttpClient.newCall(request);
                // enqueue runs the call asynchronously, so the outer thread ends right after this
                // line and the callbacks arrive on an OkHttp worker thread rather than the main
                // thread.
                call.enqueue(new Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No toast is shown here; subscribers to RequestFailedEvent decide how to
                        // react.
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null parse result is routed to onFailure, so a reply that cannot be
                        // parsed ends in the same event as a network error.
                        ApiResult result = ApiResult.parse(response.body().string());
                        if (result == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message message = Message.obtain();
                        if(result.isStatus()) {
                            message.what = 1;
                            message.obj = "提交成功";
                        } else {
                            message.what = 2;
                            message.obj = result.getErrorMsg();
                        }
                        // Queues the message for the main-thread handler, where the toast and
                        // finish happen.
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }
}
