/*
 * Shows the signed-in user's name and avatar, or a signed-out state, with entries that open
 * comments, collections, joined activities, profile, settings, feedback, a share page and an
 * embedded advertisement. initView binds the views and listeners and calls initData once. initData
 * clears isFirst, so onResume and setUserVisibleHint repaint the user state on later calls. User
 * data comes from Constant.user, and loadAdvertise fetches the advertisement only when
 * Constant.isConfiguration is set. Entries that need a user send a signed-out user to
 * LoginActivity instead.
 */
package com.veldato.yinjiang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.bumptech.glide.Glide;
import com.veldato.module.common.Model.Advertise;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.AdviceActivity;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.module.common.activity.SettingsActivity;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.activity.MineInfoActivity;
import com.veldato.yinjiang.activity.MyCollecttionActivity;
import com.veldato.yinjiang.activity.MyCommentActivity;
import com.veldato.yinjiang.activity.MyJoinActivity;
import com.veldato.yinjiang.activity.WebViewActivity;
import com.google.gson.Gson;

//我的Fragment
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private String title;

    private LinearLayout commentLayout;
    private LinearLayout collectionLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout adviceLayout;
    private RelativeLayout userInfoLayout;
    private AvatarImageView avatarView;
    private TextView usernameView;
    private TextView editInfoView;
    private ImageView advertiseView;
    /**
     * Filled by loadAdvertise; onClick reads its jump URL and title.
     */
    Advertise advertise;
    /**
     * True until initData first runs from initView. It keeps onResume and setUserVisibleHint from
     * touching views before they are bound.
     */
    private boolean isFirst = true;

    public static MineFragment newInstance(String title) {
        MineFragment fragment = new MineFragment();
        // The title is kept in a field rather than in this empty bundle, so it is not restored if
        // the system recreates the fragment.
        fragment.setArguments(new Bundle());
        fragment.title = title;
        return fragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_mine, null);
        collectionLayout = view.findViewById(R.id.mycollection);
        usernameView = view.findViewById(R.id.username);
        // Name and edit-link colours come from the string Constant.titleColor, which
        // Color.parseColor must be able to parse.
        usernameView.setTextColor(Color.parseColor(Constant.titleColor));
        settingsLayout = view.findViewById(R.id.setting_layout);
        adviceLayout = view.findViewById(R.id.advice_layout);

        userInfoLayout = view.findViewById(R.id.userinfo_layout);
        commentLayout = view.findViewById(R.id.mycomment);
        avatarView = view.findViewById(R.id.user_head);
        editInfoView  = view.findViewById(R.id.edit_information);
        editInfoView.setTextColor(Color.parseColor(Constant.titleColor));
        advertiseView = view.findViewById(R.id.guanshanurl);

        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.myjoin).setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        advertiseView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        // Runs here once the views exist, which also clears isFirst.
        initData();
        if(Constant.isConfiguration&&Constant.config!=null) {
            setTopbg(Constant.frame.getCenter_bg_url(), view.findViewById(R.id.userinfo_layout));
        }
        return view;
    }

    @Override
    public void initData() {
        isFirst = false;
        if(Constant.user!=null){
            // Falls back to the phone number when the nickname is null; an empty nickname is still
            // shown as is.
            usernameView.setText(Constant.user.getNickname()==null?Constant.user.getPhone():Constant.user.getNickname());
            editInfoView.setVisibility(View.VISIBLE);
            Glide.with(this).load(Constant.user.getHead_url()).into(avatarView);
        }else{
            usernameView.setText("未登录");
            avatarView.setImageResource(R.mipmap.my_head);
            editInfoView.setVisibility(View.GONE);
        }
        // Without configuration the advertisement is never requested, and advertiseView keeps its
        // layout visibility.
        if(Constant.isConfiguration)
            loadAdvertise();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Repaints only after initView has run. The test reads the stored hint from
        // getUserVisibleHint() rather than isVisibleToUser, and super is not called.
        if(getUserVisibleHint() && !isFirst) {
           initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints on each return to the screen, so a sign-in or profile change made in another
        // activity shows up, but not before the views exist.
        if (!isFirst) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        // Comments, collections, activities and user info need a signed-in user. Settings and
        // feedback open without one.
        if (v == commentLayout) {
            if (Constant.user == null) {
                navigateToLogin();
            } else {
                //启动评论界面
                Intent intent = new Intent(getContext(), MyCommentActivity.class);
                startActivity(intent);
            }
        } else if (v == collectionLayout) {
            if (Constant.user == null) {
                navigateToLogin();
            } else {
                //启动我的收藏
                Intent mycollection = new Intent(getContext(), MyCollecttionActivity.class);
                startActivity(mycollection);
            }
        } else if (v.getId() == R.id.myjoin) {
            if (Constant.user == null) {
                navigateToLogin();
            } else {
                //启动我的活动
                startActivity(new Intent(getContext(), MyJoinActivity.class));
            }
        } else if(v==userInfoLayout){
            if (Constant.user == null) {
                navigateToLogin();
            } else {
                Intent intent = new Intent(getContext(), MineInfoActivity.class);
                startActivity(intent);
            }
        }
        else if(v==settingsLayout){
            //启动设置
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        }else if(v==adviceLayout){
            //启动意见反馈
            Intent intent = new Intent(getContext(), AdviceActivity.class);
            startActivity(intent);
        }else if(v==advertiseView){
            // With no jump URL the banner click does nothing.
            if(TextUtils.isEmpty(advertise.getJump_url()))
                return;
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", advertise.getJump_url());
            intent.putExtra("title", advertise.getTitle());
            startActivity(intent);
        }else if(v.getId()==R.id.share){//分享
            // Share opens WebViewActivity on a fixed URL and title.
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("url", "http://app.example/#/detail?id=1");
            intent.putExtra("title", "分享测试");
            startActivity(intent);
        }
    }

    public void navigateToLogin() {
        // Starts LoginActivity through the fragment's context.
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
    }

    public void loadAdvertise(){
        String url = Constant.URL + "app/BootPage/getEmbeddedAdv";
        // A GET with no parameters; the reply is parsed as one Advertise.
        RequestUtils.getRequest(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                advertise = gson.fromJson(result,Advertise.class);
                // The banner shows only when configuration is still on and the reply has a
                // background URL; otherwise it is hidden.
                if(Constant.isConfiguration&&advertise!=null&&!TextUtils.isEmpty(advertise.getBg_url())) {
                    advertiseView.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(advertise.getBg_url()).into(advertiseView);
                }else{
                    advertiseView.setVisibility(View.GONE);
                }
            }

            // A failed request is ignored, so the banner keeps whatever state it had.
            @Override
            public void onFailure(String reason) {

            }
        });
    }
}
