/*
 * Base fragment that builds its root view once through initView and runs initData lazily: only
 * once the activity is created, only while the fragment is visible to the user, and only the first
 * time both hold. setUserVisibleHint and onActivityCreated both call lazyLoad, so whichever of the
 * two happens last triggers loading. It also keeps the host as a BaseActivity and offers a toast
 * helper and a background image loaded from the network.
 */
package com.veldato.module.common.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

@Keep
public abstract class BaseFragment extends Fragment {
    /**
     * 是否可见 状态
     */
    public boolean isVisible;
    /**
     * 标志位 标志已经初始化完成
     */
    public boolean isPrepared;
    /**
     * 是否第一次加载
     */
    public boolean isFirst = true;
    /**
     * 根View
     */
    protected View mRootView;

    /**
     * 上下文
     */
    public Context mContext;
    /**
     * 当前持有的Activity
     */
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException on attach.
        mActivity = (BaseActivity) context;
    }


    public void toast(String message){
        Toast.makeText(getContext(),message,Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置标题背景
     * @param url

     */
    public void setTopbg(String url, final View topBgView){

        // Glide.with(this) ties the load to this fragment's lifecycle; a failed load leaves the
        // background unchanged.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                BitmapDrawable mBitmapDrawable = new BitmapDrawable(getContext().getResources(), resource);
                topBgView.setBackground(mBitmapDrawable);
            }
        });

    }


    protected BaseActivity getHoldingActivity() {
        return mActivity;
    }

    /**
     * 当视图可见的时候
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass; a hidden fragment gets onInvisible instead of a
        // load.
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 当视图不可见的时候
     */
    protected void onInvisible() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cached, so a recreated view gets the same View object and initView is not
        // called again.
        if (mRootView == null) {
            mRootView = initView();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        lazyLoad();
    }

    /**
     * 数据的懒加载
     */
    protected void lazyLoad() {
        // All three flags must hold. For example, if visible arrives first, this returns early;
        // onActivityCreated then sets isPrepared and loads; after that isFirst is false, so later
        // visibility changes load nothing.
        if (!isPrepared || !isVisible || !isFirst) {
            return;
        }
        initData();
        isFirst = false;
    }

    //抽象方法
    public abstract View initView();
    //初始化
    public abstract void initData();

}
