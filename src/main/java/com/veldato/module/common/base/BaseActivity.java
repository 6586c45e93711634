/*
 * Base activity that puts every subclass layout under a shared title bar: onCreate inflates the
 * navigator layout and finds the bar's views, then the overridden setContentView adds the subclass
 * layout to the root, below the bar. Each instance is added to ViewManager in onCreate and handed
 * back to it in onDestroy, and a connectivity receiver is registered and unregistered at the same
 * two points. Runtime permission requests keep their allow and deny runnables in two maps keyed by
 * request code, which onRequestPermissionsResult looks up. Helpers cover toasts, a title
 * background loaded from the network, title bar visibility and a multiple-status view.
 */
package com.veldato.module.common.base;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veldato.module.common.R;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.event.NetworkChangeEvent;
import com.veldato.module.common.net.NetWorkConnectChangedReceiver;
import com.veldato.module.common.widget.MultipleStatusView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Keep
public abstract class BaseActivity extends AppCompatActivity {
    private ImageView backImg;
    protected MultipleStatusView multipleStatusView;
    /**
     * Shortcut for findViewById with an unchecked cast; a wrong target type fails with
     * ClassCastException where the result is assigned, not inside this method.
     */
    protected <T extends View> T $(@IdRes int id) {
        return (T) super.findViewById(id);
    }

    private RelativeLayout rootLayout;
    private TextView title;
    //标题View
    private RelativeLayout titleLayout;
    //广播接收 网络监听
    private NetWorkConnectChangedReceiver changedReceiver;
    private boolean mCheckNetwork = true;//是否需要检查网络
    private boolean mNetConnected = true;//网络是否开启

    /**
     * 需要请求权限 允许权限 Runable
     */
    private Map<Integer, Runnable> allowablePermissionRunnables = new HashMap<>();
    /**
     * 需要请求权限 拒绝权限 Runable
     */
    private Map<Integer, Runnable> disallowablePermissionRunnables = new HashMap<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super.setContentView directly because this class's override only adds into
        // rootLayout, which is still null at this point.
        super.setContentView(R.layout.layout_navigator);
        // Must run right after the navigator layout is set, so that rootLayout, title and the back
        // image exist before a subclass calls setContentView.
        findView();
        ViewManager.getInstance().addActivity(this);
        // From API 19 the status bar is translucent and the window content extends beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //4.4 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
       //初始化网络监听广播
        changedReceiver=new NetWorkConnectChangedReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//监听广播 网络变化
        // Registered for every instance; the unregisterReceiver call in onDestroy is its required
        // partner.
        registerReceiver(changedReceiver, intentFilter);
    }

    /**
     * 设置title
     *
     * @param titleText title
     */
    protected void setTitle(String titleText) {
        // Overloads Activity.setTitle(CharSequence); a String argument resolves here and sets the
        // bar's TextView, not the window title.
        title.setText(titleText);
    }

    /**
     * 设置标题栏背景——网络
     * @param url
     * @param title_bg
     */
    protected void setHeadBg(String url, final RelativeLayout title_bg){

        // Glide decodes the URL as a bitmap and sets it as the background when ready; only
        // onResourceReady is overridden, so a failed load leaves the old background.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable mBitmapDrawable = new BitmapDrawable(getResources(), resource);
                title_bg.setBackground(mBitmapDrawable);
            }
        });

    }


    /**
     * 设置标题栏的显示
     * @param visible
     */
    public void setTitlelayoutVisible(boolean visible){
        if(visible){
            titleLayout.setVisibility(View.VISIBLE);
        }else{
            // GONE frees the bar's space, so content laid out below it moves up.
            titleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ViewManager.getInstance().finishActivity(this);
        unregisterReceiver(changedReceiver);
    }

    /**
     * find查找view
     */
    private void findView() {
        rootLayout = $(R.id.rootlayout);
        backImg = $(R.id.back);
        title = $(R.id.title);
        // Chooses the back icon by app key: the black variant for "app-4", the default icon
        // otherwise.
        if("app-4".equals(Constant.appKey)){
            backImg.setImageResource(R.mipmap.ic_back_black);
        }else{
            backImg.setImageResource(R.mipmap.navi_back);
        }

        titleLayout = $(R.id.topbglayout);

        // Constant.titleColor must be a string Color.parseColor accepts, such as #RRGGBB;
        // otherwise onCreate throws IllegalArgumentException.
        title.setTextColor(Color.parseColor(Constant.titleColor));
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the layout's own root params are dropped and replaced by
        // the match-parent params below.
        View view = getLayoutInflater().inflate(layoutResID, null);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchors the content below the title bar inside the RelativeLayout root.
        mLayoutParams.addRule(RelativeLayout.BELOW, R.id.topbglayout);
        // If findView has not run yet, the layout is inflated and then silently dropped.
        if(rootLayout!=null) {
            rootLayout.addView(view, mLayoutParams);
        }

    }

    /**
     * 用Toast显示字符串信息
     *
     * @param str 需要显示的信息
     */
    public void toast(final String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 权限请求方法
     *
     * @param requestCode       请求码(唯一)
     * @param permission        需要请求的权限
     * @param allowableRunnable 允许获取权限后执行的操作
     */
    protected void requestPermission(int requestCode, String permission, Runnable allowableRunnable, Runnable disallowableRunnable) {
        // Only the allow runnable is required; with a null deny runnable, a denial does nothing.
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        // Stored before the check because the result callback looks them up by code; reusing a
        // code replaces the earlier allow runnable, and the deny runnable only when a new one is
        // passed.
        allowablePermissionRunnables.put(requestCode, allowableRunnable);
        if (disallowableRunnable != null) {
            disallowablePermissionRunnables.put(requestCode, disallowableRunnable);
        }
        //6.0权限请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is already granted, the allow runnable runs synchronously,
            // before this method returns.
            int checkPermission = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
            //判断是否有此权限
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                // The answer comes later in onRequestPermissionsResult under the same request
                // code.
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                allowableRunnable.run();
            }
        } else {
            // Below API 23 permissions are granted at install time, so the allow runnable runs at
            // once.
            allowableRunnable.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides; an empty result array, as when the request is
        // interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //获得此权限进行某些操作
            Runnable runnable = allowablePermissionRunnables.get(requestCode);
            if (runnable != null) {
                runnable.run();
            }
        } else {
            //权限被拒绝 考虑进行下一次权限请求或禁用相关功能
            Runnable runnable = disallowablePermissionRunnables.get(requestCode);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 显示成功页面
     */
    public void showContent() {
        // multipleStatusView is assigned only by subclasses; these show methods do nothing while
        // it is null.
        if (multipleStatusView != null) {
            multipleStatusView.showContent();
        }
    }

    /**
     * 显示错误页面
     */
    public void showErrorView() {
        if (multipleStatusView != null) {
            multipleStatusView.showError();
        }
    }

    /**
     * 显示加载页面
     */
    public void showLoadingView() {
        if (multipleStatusView != null) {
            multipleStatusView.showLoading();
        }
    }

    /**
     * 显示无网页面
     */
    public void showNoNetworkView() {
        if (multipleStatusView != null) {
            multipleStatusView.showNoNetwork();
        }
    }

    /**
     * 根据网络状态相应对应UI
     *
     * @param isConnect 是否连接
     */
    private void netStateChangedUI(boolean isConnect) {
        // A toast appears only on disconnection and only while checking is on; reconnecting shows
        // nothing.
        if (mCheckNetwork && !isConnect) {
            toast("网络已断开 请检查！");
        }
    }

    /**
     * 连接网络广播事件
     *
     * @param event NetworkChangeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // Records the latest state even when setCheckNetWork(false) has turned the toast off.
        mNetConnected = event.isConnected();
        netStateChangedUI(event.isConnected());
    }

    /**
     * 设置是否需要检查网络状态
     *
     * @param checkNetwork boolean
     */
    public void setCheckNetWork(boolean checkNetwork) {
        mCheckNetwork = checkNetwork;
    }

    /**
     * 防止虚拟按键的遮挡
     * @param activity
     * @param resetFocus
     */
    public static void hideSystemBars(Activity activity, boolean resetFocus) {
        // Does nothing unless resetFocus is true and the API level is 19 or higher;
        // IMMERSIVE_STICKY lets the bars show briefly on a swipe and hide again.
        if (resetFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //  沉浸式 隐藏状态栏和下方虚拟键
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |  // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN |    // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
