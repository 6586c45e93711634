/*
 * Lists the activities the signed-in user has joined, and opens a tapped one in a web view.
 * onCreate wires up the header and back button, then starts a thread that calls loadActivities.
 * loadActivities either sends a user who is not logged in to the login screen or sends an OkHttp
 * request. The response is parsed off the main thread into the activities field and reported to
 * the main-thread handler as message 0 (list) or 1 (error text). The handler then builds the
 * adapter, whose rows open WebViewActivity with a URL carrying the activity id and user token.
 */
package com.veldato.yinjiang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.AppActivityVoListBean;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MyJoinActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView title;
    /**
     * This field is written on OkHttp's callback thread and read by the handler after the message
     * arrives, so the handler must only run after the write.
     */
    private List<AppActivityVoListBean> activities = new ArrayList<>();
    private ActivityAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        recyclerView = (RecyclerView) $(R.id.activity_recycle);
        backButton = (ImageView) $(R.id.back);
        title = (TextView) $(R.id.title);
        title.setText("我的活动");
        if(Constant.isConfiguration&& Constant.config!=null) {
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The thread only runs the setup; enqueue below already performs the network call on
        // OkHttp's own threads.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadActivities();
            }
        });
        thread.start();
    }
    public void gotoLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
    public void loadActivities(){
        // With no logged-in user no request is made, and the login screen is started instead.
        if(Constant.user==null){
            gotoLogin();
            return;
        }
        // A new client is built for each load, with socket factory and hostname verifier taken
        // from SslHelper.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.getSSLSocketFactory())
                .hostnameVerifier(SslHelper.getHostnameVerifier())
                .build();
        String url = Constant.URL+"app/personCenter/myActivity";
        // The server receives the app key and the current user token as headers, both read from
        // Constant when the request is built.
        Request request = new Request.Builder()
                .addHeader("appKey",Constant.appKey)
                .addHeader("token",Constant.usertoken)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and unparseable bodies end here; no message reaches the handler,
                // so the screen keeps whatever it showed.
                EventBus.getDefault().post(new RequestFailedEvent());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The body can be read only once, so it is turned into a string a single time and
                // handed to ApiResult.parse.
                ApiResult apiResult = ApiResult.parse(response.body().string());
                if (apiResult == null) {
                    // An unparseable body goes down the same path as a network failure.
                    onFailure(call, new IOException("数据解析失败"));
                    return;
                }
                Message message = Message.obtain();
                if(apiResult.isStatus()){
                    // Whatever getResult returns is turned back into JSON so that Gson can rebuild
                    // it as a typed list through the TypeToken.
                    String s = gson.toJson(apiResult.getResult());
                    activities = gson.fromJson(s,new TypeToken<List<AppActivityVoListBean>>(){}.getType());
                    message.what = 0;
                }else{
                    message.what = 1;
                    message.obj = apiResult.getErrorMsg();
                }
                // The message hands the result to the main thread, where views may be changed.
                handler.sendMessage(message);
            }
        });
    }
    // what 0: show the loaded list, what 1: show the error message
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                // A fresh adapter and layout manager are attached on every successful load instead
                // of updating an existing adapter.
                adapter = new ActivityAdapter(MyJoinActivity.this,activities);
                LinearLayoutManager manager = new LinearLayoutManager(MyJoinActivity.this,LinearLayoutManager.VERTICAL,false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(adapter);
            }else if(msg.what ==1){
                toast(msg.obj.toString());
            }
        }
    };
    class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>{
        Context context;
        List<AppActivityVoListBean> activities;

        public ActivityAdapter(Context context, List<AppActivityVoListBean> activities) {
            this.context = context;
            this.activities = activities;
        }

        @Override
        public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myactivity_item,parent,false);
            return new ActivityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ActivityViewHolder holder, final int position) {
            holder.titleText.setText(activities.get(position).getActivity_name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,WebViewActivity.class);
                    // For example, with app URL A, id 7 and token T, this opens
                    // A?activity_id=7&token=T.
                    intent.putExtra("url",activities.get(position).getApp_url()+"?activity_id="+activities.get(position).getActivityid()+"&token="+ Constant.usertoken);
                    intent.putExtra("title",activities.get(position).getActivity_name());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Gson yields null for a JSON null result, so a null list counts as zero rows rather
            // than failing.
            return activities==null?0:activities.size();
        }

        class ActivityViewHolder extends RecyclerView.ViewHolder{
            TextView titleText;
            public ActivityViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.activity_txt);
            }
        }
    }
}
