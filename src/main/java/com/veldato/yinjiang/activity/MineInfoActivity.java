/*
 * Shows the signed-in user's nickname, sex, age and avatar from Constant.user and lets each be
 * changed. Password, nickname and age open other activities, and the labels reload through
 * initData on return. Sex and avatar changes go to the server from here. Each OkHttp callback runs
 * off the main thread and updates Constant.user only when the ApiResult status is true. It then
 * posts a what-0 message to handler, which redraws and toasts on the main thread. An avatar goes
 * through compressImage, uploadImage and then changeHeadImage. Failed or unparsable replies post
 * RequestFailedEvent on the default EventBus instead.
 */
package com.veldato.yinjiang.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.event.RequestFailedEvent;
import com.veldato.module.common.activity.ChangePasswordActivity;
import com.veldato.module.common.base.ApiResult;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.SslHelper;
import com.veldato.yinjiang.R;
import com.yuyh.library.imgsel.config.ISCameraConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout passwordLayout,headLayout,nicknameLayout,sexLayout,ageLayout;
    private TextView nicknameText,sexText,ageText;
    private AvatarImageView avatarImage;
    /**
     * SEX_MALE (1) is the male code sent to the server and also the type extra passed to the
     * nickname editor. AGE (2) is the age editor's type. The literal 2 is the female code in
     * showSexDialog and getSexText.
     */
    public final int SEX_MALE = 1;
    public final int AGE = 2;
    /**
     * Request codes matched in onActivityResult: 100 is the camera-and-crop result, 200 the
     * gallery picker, and 1001 ChangeUserInfoActivity.
     */
    public final int REQUEST_IMAGE_SELECT = 100;
    public final int REQUEST_MULTI_IMAGE = 200;
    public final int REQUEST_CHANGE_INFO = 1001;
    /**
     * Holds the URL returned by the last successful upload; it is written on an OkHttp callback
     * thread.
     */
    public  String uploadedHeadUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mineinfo);
        setTitle("个人资料编辑");
        passwordLayout =  (RelativeLayout) $(R.id.password_layout);
        headLayout =  (RelativeLayout) $(R.id.headlayout);
        nicknameText = (TextView) $(R.id.nickname);
        nicknameLayout =  (RelativeLayout) $(R.id.nicknamelayout);
        sexLayout =  (RelativeLayout) $(R.id.sexlayout);
        ageLayout =  (RelativeLayout) $(R.id.agelayout);
        avatarImage = (AvatarImageView) $(R.id.myhead);
        sexText = (TextView) $(R.id.sex);
        ageText = (TextView) $(R.id.age);
        // The top background follows the configured image only when configuration is switched on
        // and a config is loaded.
        if(Constant.isConfiguration && Constant.config != null){
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
        passwordLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        // Asks for READ_EXTERNAL_STORAGE with request code 1; both Runnables passed are empty, so
        // neither outcome adds a step here.
        requestPermission(1, Manifest.permission.READ_EXTERNAL_STORAGE, new Runnable() {
            @Override
            public void run() {

            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
        initData();
    }

    /**
     * Copies Constant.user into the views. A null nickname shows as empty, the sex code goes
     * through getSexText, and the age int becomes text (0 shows "0"). Glide runs only for a
     * non-null, non-empty head_url; otherwise the avatar view keeps what it already shows. It
     * touches views, so its callers (onCreate, onResume, onActivityResult and handler) all run it
     * on the main thread.
     */
    public void initData(){
        nicknameText.setText(Constant.user.getNickname()==null?"":Constant.user.getNickname());
        sexText.setText(getSexText(Constant.user.getSex()));
        ageText.setText(Constant.user.getAge()+"");
        if(Constant.user.getHead_url()!= null && !"".equals(Constant.user.getHead_url())){
            Glide.with(this)
                    .load(Constant.user.getHead_url())
                    .into(avatarImage);
        }
    }
    /**
     * Bottom sheet for a new avatar. The first row opens the camera with a 1:1 crop output at
     * 200x200 and returns under REQUEST_IMAGE_SELECT. The second row opens the gallery picker in
     * single-choice mode with no camera tile, preselecting the last choice, and returns under
     * REQUEST_MULTI_IMAGE. Each row dismisses the dialog after starting its activity.
     */
    public void show() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_layout, null);
        TextView camera = (TextView) view.findViewById(R.id.camera);
        TextView pic = (TextView) view.findViewById(R.id.pic);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISCameraConfig selectOptions = new ISCameraConfig.Builder()
                        .needCrop(true)
                        .cropSize(1, 1, 200, 200)
                        .build();
                // 开启图片选择器
                com.yuyh.library.imgsel.ISNav.getInstance().toCameraActivity(MineInfoActivity.this, selectOptions, REQUEST_IMAGE_SELECT);
                dialog.dismiss();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.nereo.multi_image_selector.MultiImageSelector.create(MineInfoActivity.this)
                        .showCamera(false)
                        .count(9)
                        .single()
                        .origin(selectedImages)
                        .start(MineInfoActivity.this, REQUEST_MULTI_IMAGE);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // With bottom gravity, lp.y = 20 lifts the dialog 20 pixels above the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 20;
        //将属性设置给窗口
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Last gallery selection, handed back to the picker as its preselection and replaced by each
     * REQUEST_MULTI_IMAGE result.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_SELECT && resultCode == RESULT_OK && data != null) {
            // 在data中返回
            String filePath = data.getStringExtra("result");
            uploadImage(filePath,"");
        }else if (requestCode == REQUEST_MULTI_IMAGE && resultCode == RESULT_OK && data != null) {
            // getStringArrayListExtra can return null, hence the null and empty check before
            // reading index 0.
            selectedImages = data.getStringArrayListExtra("select_result");
            if(selectedImages != null && selectedImages.size() != 0){
               String filePath = selectedImages.get(0);
               uploadImage(filePath,"");
            }

        }else if (requestCode == REQUEST_CHANGE_INFO && resultCode == RESULT_OK) {
            // onResume runs again after this returns, so the labels are redrawn twice.
            initData();
        }
    }

    /**
     * Reuses the avatar sheet layout with its two rows relabelled 男 (male) and 女 (female). Picking
     * one sends code 1 or 2 through changeSex, whose handler message then redraws the sex label.
     */
    public void showSexDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_layout, null);
        TextView camera = (TextView) view.findViewById(R.id.camera);
        camera.setText("男");
        TextView pic = (TextView) view.findViewById(R.id.pic);
        pic.setText("女");
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSex(SEX_MALE);
                dialog.dismiss();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSex(2);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = 20;
        //将属性设置给窗口
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Routes row taps. Password opens ChangePasswordActivity without waiting for a result, while
     * avatar and sex open bottom dialogs. Age and nickname open ChangeUserInfoActivity with a
     * type, a title and the current value, and wait for REQUEST_CHANGE_INFO.
     */
    @Override
    public void onClick(View v) {
        if(v == passwordLayout){
            startActivity(new Intent(this,ChangePasswordActivity.class));
        }else if(v == headLayout){
            show();
        }else if(v == ageLayout){
            Intent intent = new Intent(this,ChangeUserInfoActivity.class);
            intent.putExtra("type",AGE);
            intent.putExtra("title","年龄");
            intent.putExtra("content",Constant.user.getAge()+"");
            startActivityForResult(intent,REQUEST_CHANGE_INFO);
        }else if(v == nicknameLayout){
            Intent intent = new Intent(this,ChangeUserInfoActivity.class);
            intent.putExtra("type",SEX_MALE);
            intent.putExtra("title","昵称");
            intent.putExtra("content",Constant.user.getNickname()==null?"":Constant.user.getNickname());
            startActivityForResult(intent,REQUEST_CHANGE_INFO);
        }else if(v == sexLayout){
            showSexDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the front, which also picks up changes made in
        // ChangePasswordActivity or the pickers.
        initData();
    }

    /**
     * Posts {"sex": code} as JSON to app/personCenter/changePersonalInfo with the appKey and token
     * headers. On a status-true reply, setSex runs before the message is sent, so the handler's
     * initData shows the new value. Otherwise the server's error text is toasted. A network
     * failure, or a body that ApiResult.parse turns into null, posts RequestFailedEvent, and
     * handler gets no message.
     */
    public void changeSex(final int sex){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = Constant.URL + "app/personCenter/changePersonalInfo";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sex",sex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                Request request = new Request.Builder()
                        .addHeader("appKey", Constant.appKey)
                        .addHeader("token", Constant.usertoken)
                        .url(url).post(body).build();
                // Builds a new client for each request, using SslHelper's socket factory and
                // hostname verifier.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSSLSocketFactory())
                        .hostnameVerifier(SslHelper.getHostnameVerifier())
                        .build();
                // enqueue delivers the callbacks on OkHttp's thread, so views are not touched
                // here; results reach the UI through handler.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        if (apiResult == null) {
                            // Sending a parse failure through onFailure makes it report the same
                            // way as a network error.
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        if(apiResult.isStatus()){
                            msg.obj = "修改成功";
                            Constant.user.setSex(sex);
                        }else{
                            msg.obj = apiResult.getErrorMsg();
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Same request shape as changeSex, sending {"head_url": url} to
     * app/personCenter/changeHeadImage. Only on success is the URL stored in Constant.user, which
     * lets the following initData load it into the avatar with Glide.
     */
    public void changeHeadImage(final String headUrl){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = Constant.URL + "app/personCenter/changeHeadImage";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("head_url",headUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                Request request = new Request.Builder()
                        .addHeader("appKey", Constant.appKey)
                        .addHeader("token", Constant.usertoken)
                        .url(url).post(body).build();
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSSLSocketFactory())
                        .hostnameVerifier(SslHelper.getHostnameVerifier())
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        EventBus.getDefault().post(new RequestFailedEvent());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ApiResult apiResult = ApiResult.parse(response.body().string());
                        if (apiResult == null) {
                            onFailure(call, new IOException("数据解析失败"));
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        if(apiResult.isStatus()){
                            msg.obj = "修改成功";
                            Constant.user.setHead_url(headUrl);
                        }else{
                            msg.obj = apiResult.getErrorMsg();
                        }
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Shrinks the image with compressImage at scale 8 and posts it as multipart form field
     * "imgFile" to app/personCenter/uploadPicture. On a successful reply, the result's string form
     * becomes the head URL passed to changeHeadImage. No message is sent from here in that case,
     * because changeHeadImage sends its own. A failure status toasts the server error.
     */
    public void uploadImage(final String imagePath, final String csrfToken){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String  url = Constant.URL + "app/personCenter/uploadPicture";
                final String imgFilePath = compressImage(8,imagePath);
                if (imgFilePath == null) {
                    // An image that can't be decoded stops here with a what-0 message, so the user
                    // sees 图片无法读取 (image cannot be read) and no request is made.
                    handler.obtainMessage(0, "图片无法读取").sendToTarget();
                    return;
                }
                File file = new File(imgFilePath);
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addPart(MultipartBody.Part.createFormData("imgFile",file.getName(),fileBody))
                        .build();
                Request request = new Request.Builder()
                        .addHeader("appKey",Constant.appKey)
                        .addHeader("token",Constant.usertoken)
                        .url(url).post(body).build();
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .sslSocketFactory(SslHelper.getSSLSocketFactory())
                        .hostnameVerifier(SslHelper.getHostnameVerifier())
                        .build();
                okHttpClient.newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                EventBus.getDefault().post(new RequestFailedEvent());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                ApiResult apiResult = ApiResult.parse(response.body().string());
                                if (apiResult == null) {
                                    onFailure(call, new IOException("数据解析失败"));
                                    return;
                                }
                                Message msg = Message.obtain();
                                msg.what = 0;
                                if(apiResult.isStatus()){
                                    uploadedHeadUrl = apiResult.getResult().toString();
                                    changeHeadImage(uploadedHeadUrl);
                                    // The compressed copy is removed only after a successful
                                    // upload; after a failed one it stays until the next
                                    // compression overwrites it.
                                    if(file.exists()){
                                        file.delete();
                                    }
                                }else{
                                    msg.obj = apiResult.getErrorMsg();
                                    MineInfoActivity.this.handler.sendMessage(msg);
                                }
                            }
                        });
            }
        }).start();
    }
    /**
     * Decodes at 1/scale of each side and rewrites the image as JPEG at quality 100. With scale 8,
     * a 4000x3000 photo becomes 500x375, which is 1/64 of the pixels. Returns null when the image
     * can't be decoded.
     */
    public String compressImage(int scale,String imagePath) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        File file = new File(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 仅返回尺寸,先获取图片的原始大小，即解码相关参数
        // This pass fills only outWidth and outHeight and returns no bitmap. Those sizes are not
        // read afterwards, so the real decode below scales by inSampleSize alone.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // inJustDecodeBounds 设置为false表示解析图片
        options.inJustDecodeBounds = false;
        // 对图片进行缩放，scale表示缩小的倍数，也就是是原来的多少分之一
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
                options);// 注意这里的"bitmap"，返回的是缩放后的图片
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 把图片以JPEG格式写入baos
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Every call writes the same resultImg.jpg in the external storage root, replacing the
        // previous copy. A write error is only printed, and the path is still returned.
        try {
            FileOutputStream fos = new FileOutputStream(new File(sdcardDir,"resultImg.jpg"));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new File(sdcardDir,"resultImg.jpg").getAbsolutePath();
    }
    /**
     * Maps a sex code to a label: 1 gives 男, 2 gives 女, and any other value, such as 0, gives 未知
     * (unknown).
     */
    public String getSexText(int sex){
        if(sex == SEX_MALE){
            return "男";
        }else if(sex == 2){
            return "女";
        }
        return "未知";
    }

    /**
     * Created with the activity on the main thread, so its messages are handled there. What 0 is
     * the only code used, with the toast text in obj. Each message redraws the profile first, so
     * an updated Constant.user appears together with the toast.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                initData();
                toast(msg.obj.toString());
            }
        }
    };
}
