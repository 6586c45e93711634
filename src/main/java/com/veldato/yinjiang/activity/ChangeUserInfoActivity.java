/*
 * Edits one profile field, either the nickname or the age, chosen by the intent's "type" extra and
 * prefilled from its "content" extra. submit trims and checks the text, then changeNickname or
 * changeAge posts it as JSON to the changePersonalInfo endpoint with the appKey and token headers.
 * OkHttp callbacks run off the main thread, so results are passed through handler, which shows a
 * toast and closes the screen. When a change succeeds, the cached Constant.user is updated before
 * that message is sent.
 */
package com.veldato.yinjiang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends AppCompatActivity implements View.OnClickListener {


    private Button okButton;
    private ImageView closeButton;
    /**
     * 1 edits the nickname and 2 edits the age; with any other value submit does nothing.
     */
    private int type;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_user_info);
        findViewById(R.id.back).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.edittext);

        closeButton = (ImageView) findViewById(R.id.iv_cloce);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        title.setText(intent.getStringExtra("title"));
        // If the type extra is missing, it falls back to 1, the nickname.
        type = intent.getIntExtra("type", 1);
        String content = intent.getStringExtra("content");

        editText.setText(content);
        // Puts the cursor after the prefilled text; the "content" extra must be present, because
        // its length is read here.
        editText.setSelection(content.length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_ok:
                submit();
                break;
            case R.id.iv_cloce:
                // The clear button empties the field without submitting anything.
                editText.setText("");
                break;
        }
    }

    private void submit() {
        // The text is trimmed before the check, so input made only of spaces is rejected the same
        // as an empty field.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (type == 1) {
            changeNickname(content);
        } else if (type == 2) {
            changeAge(content);
        }
    }

    /**
     * Sends {"nickname": value}. The request is built on a new thread and enqueued, so its
     * callbacks run on OkHttp's threads and report back only through handler messages: 1 for a
     * network or parse failure, and 0 with toast text otherwise.
     */
    public void changeNickname(final String nickname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Constant.URL + "app/personCenter/changePersonalInfo";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("nickname", nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonParams.toString());


                Request request = new Request.Builder().addHeader("appKey",
                        Constant.appKey).addHeader("token",Constant.usertoken).url(url)
                        .post(body).build();
                // A new client is built for each request, using the TLS socket factory and
                // hostname verifier from SslHelper.
                Call call = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSSLSocketFactory())
                        .hostnameVerifier(SslHelper.getHostnameVerifier())
                        .build()
                        .newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        // A body that cannot be parsed is treated like a network failure and ends
                        // as message 1.
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 0;
                        // Both outcomes send message 0. Success carries a fixed text and updates
                        // the cached nickname, while a rejected change carries the server's error
                        // text; either way the screen closes with RESULT_OK.
                        if (apiResult.isStatus()) {
                            message.obj = "修改成功";
                            if (nickname != null)
                                Constant.user.setNickname(nickname);

                        } else {
                            message.obj = apiResult.getErrorMsg();
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so its messages are handled there and it may
     * show toasts and finish the activity. Message 0 sets RESULT_OK, shows message.obj and closes.
     * Message 1 shows a fixed failure text and closes without setting a result, which leaves the
     * default cancelled result.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                setResult(RESULT_OK);
                Toast.makeText(ChangeUserInfoActivity.this, message.obj.toString(), Toast.LENGTH_SHORT).show();
                finish();

            } else if (message.what == 1) {
                Toast.makeText(ChangeUserInfoActivity.this, "更改失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Same flow as changeNickname, except that it sends {"age": value}, with the value as a
     * string.
     */
    public void changeAge(final String age) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Constant.URL + "app/personCenter/changePersonalInfo";
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("age", age);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        jsonParams.toString());


                Request request = new Request.Builder().addHeader("appKey",
                        Constant.appKey).addHeader("token", Constant.usertoken).url(url)
                        .post(body).build();
                Call call = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSSLSocketFactory())
                        .hostnameVerifier(SslHelper.getHostnameVerifier())
                        .build()
                        .newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 0;
                        if (apiResult.isStatus()) {
                            message.obj = "修改成功";
                            // The cached age is stored as an int parsed from the submitted text,
                            // so "25" becomes 25.
                            Constant.user.setAge(Integer.parseInt(age));

                        } else {
                            message.obj = apiResult.getErrorMsg();
                        }
                        handler.sendMessage(message);
                    }
                });
            }
        }).start();
    }
}
