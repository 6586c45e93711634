/*
 * Shows the app version and the cache size, and offers logout and cache clearing. onCreate fills
 * the version label from AppContext and hides the logout entry when Constant.user is null. It also
 * reads the current cache size through CacheUtils. Logging out removes the saved credential and
 * login-type keys and resets the global user and token. It then reloads channels and posts
 * LoggedOutEvent so that subscribers elsewhere can react.
 */
package com.veldato.module.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.event.LoggedOutEvent;
import com.veldato.module.common.ui.AppContext;
import com.veldato.module.common.ui.CacheUtils;
import com.veldato.module.common.ui.ChannelApi;
import com.veldato.module.common.ui.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionNameText,logoutText,cacheSizeText;
    private RelativeLayout cacheLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        String versionName= AppContext.getVersionName(this);
        setTitle("系统设置");

        versionNameText= (TextView) $(R.id.versionname);
        logoutText= (TextView) $(R.id.logout);
        cacheSizeText= (TextView) $(R.id.app_cache);

        versionNameText.setText("V"+versionName);
        if (Constant.isConfiguration&&Constant.config!=null){
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
        cacheLayout= (RelativeLayout) $(R.id.cache_layout);
        // Visibility is set from Constant.user only when the screen is created. After logout the
        // entry is hidden with INVISIBLE, which keeps its space in the layout.
        if (Constant.user==null){
            logoutText.setVisibility(View.GONE);
        }else {
            logoutText.setVisibility(View.VISIBLE);
        }
        // A failure while measuring the cache is only printed, and the size label keeps its layout
        // text.
        try {
            String totalCacheSize= CacheUtils.getCacheSize(getApplicationContext());
            cacheSizeText.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logoutText.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v==logoutText){
            // The guard keeps a second tap, or a tap when no user is signed in, from repeating the
            // cleanup; it shows a prompt instead.
            if (Constant.user!=null){
                PrefsHelper.removeValue(this,"name");
                PrefsHelper.removeValue(this,"password");
                PrefsHelper.removeValue(this,"loginType");
                PrefsHelper.removeValue(this,"openid");
                Constant.user = null;
                // The token becomes an empty string, not null. Requests such as login still send
                // it as the token header.
                Constant.usertoken = "";
                ChannelApi.loadUserChannels();
                // Channels are reloaded after the user and token are cleared, so the reload runs
                // with no signed-in user.
                ChannelApi.loadDemandChannels();
                EventBus.getDefault().post(new LoggedOutEvent());
                toast("注销登录成功");
                logoutText.setVisibility(View.INVISIBLE);
            }else {
                toast("请登录");
            }
        }else if (v==cacheLayout){
            CacheUtils.clearCache(getApplicationContext());
            toast("清理成功");
            // The size is measured again after clearing, so the label shows what remains; a
            // failure here is only printed.
            try {
                String totalCacheSize= CacheUtils.getCacheSize(getApplicationContext());
                cacheSizeText.setText(totalCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
