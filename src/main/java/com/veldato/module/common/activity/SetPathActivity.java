/*
 * Lets the user choose which backend the app talks to: production, test, or a local server.
 * onCreate restores the radio selection from the "type" preference, and falls back to the real
 * option when the value is missing or unknown. Each radio click writes the API base address, the
 * type and three web-page base addresses to PrefsHelper. The same click also sets the matching
 * Constant fields. Requests that start with Constant.URL, such as login and register, then use the
 * new host within the running process. The page is reached by tapping the login title ten times.
 */
package com.veldato.module.common.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.base.BaseActivity;
import com.veldato.module.common.ui.PrefsHelper;

public class SetPathActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton realRadio,testRadio,localRadio;
    private ImageView backButton;
    private TextView title;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpath);
        realRadio= (RadioButton) $(R.id.real_enviro);
        realRadio.setOnClickListener(this);
        testRadio= (RadioButton) $(R.id.test_enviro);
        testRadio.setOnClickListener(this);
        localRadio= (RadioButton) $(R.id.local_enviro);
        localRadio.setOnClickListener(this);
        title= (TextView) $(R.id.title);
        title.setText("环境切换");
        backButton= (ImageView) $(R.id.back);
        backButton.setOnClickListener(this);

        if (Constant.isConfiguration&&Constant.config!=null){
            setHeadBg(Constant.frame.getTop_bg_url(), (RelativeLayout) $(R.id.topbglayout));
        }
        // A null default separates the case where nothing was ever stored from a stored value.
        String type= PrefsHelper.getValue(this,"type",null);
        if (type==null){
            realRadio.setChecked(true);
        }else {
            type=PrefsHelper.getValue(this,"type",null);
            if ("real".equals(type)){
                realRadio.setChecked(true);
            }else if ("test".equals(type)){
                testRadio.setChecked(true);
            }else if ("local".equals(type)){
                localRadio.setChecked(true);
            }else {
                // Any stored value other than real, test or local also selects the real option.
                realRadio.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v==realRadio){
            // The Constant assignments below apply to the running process, and the preferences
            // keep the choice for code that reads them later; both are written in each branch, so
            // they stay in step.
            PrefsHelper.putValue(this,"url", "http://api.example/APP-MANAGE-SV-4J-PLUS/");
            PrefsHelper.putValue(this, "type", "real");
            PrefsHelper.putValue(this, "wenzhengUrl", "http://politics-app.example/#/?");
            PrefsHelper.putValue(this, "gangchangUrl", "http://maidan-app.example/#/?");
            PrefsHelper.putValue(this, "huatiUrl", "http://topic-bss-sw-web.example/#/?");

            Constant.URL= "http://api.example/APP-MANAGE-SV-4J-PLUS/";
            Constant.wenzhengUrl="http://politics-app.example/#/?";
            Constant.gangchangUrl="http://maidan-app.example/#/?";
            Constant.huatiUrl="http://topic-bss-sw-web.example/#/?";
        }else if (v==testRadio){
            PrefsHelper.putValue(this,"url", "http://api.test.example/APP-MANAGE-SV-4J-PLUS/");
            PrefsHelper.putValue(this, "type", "test");
            PrefsHelper.putValue(this, "wenzhengUrl", "http://politics-app.test.example/#/?");
            PrefsHelper.putValue(this, "gangchangUrl", "http://maidan-app.test.example/#/?");
            PrefsHelper.putValue(this, "huatiUrl", "http://topic-bss-sw-web.test.example/#/?");
            Constant.URL= "http://api.test.example/APP-MANAGE-SV-4J-PLUS/";
            Constant.wenzhengUrl="http://politics-app.test.example/#/?";
            Constant.gangchangUrl="http://maidan-app.test.example/#/?";
            Constant.huatiUrl="http://topic-bss-sw-web.test.example/#/?";
        }else if (v==localRadio){
            // The local option changes only the API base address and type; the three web-page
            // addresses are the same as for the test environment.
            PrefsHelper.putValue(this,"url", "http://203.0.113.70:8081/");
            PrefsHelper.putValue(this, "type", "local");
            PrefsHelper.putValue(this, "wenzhengUrl", "http://politics-app.test.example/#/?");
            PrefsHelper.putValue(this, "gangchangUrl", "http://maidan-app.test.example/#/?");
            PrefsHelper.putValue(this, "huatiUrl", "http://topic-bss-sw-web.test.example/#/?");

            Constant.URL= "http://203.0.113.70:8081/";
            Constant.wenzhengUrl="http://politics-app.test.example/#/?";
            Constant.huatiUrl="http://topic-bss-sw-web.test.example/#/?";
            Constant.gangchangUrl="http://maidan-app.test.example/#/?";
        }else if (v==backButton){
            finish();
        }
    }
}
