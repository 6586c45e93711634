/*
 * Checks the hidden server switch: ten taps on the login logo start SetPathActivity with the real
 * server checked; choosing the test server stores its URL and type through PrefsHelper; running
 * the application's onCreate again reads them back into Constant.URL and Constant.wenzhengUrl; and
 * a newly built switch screen shows the test choice checked.
 */
package com.veldato.module.common.activity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.ui.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: ten taps on the login logo open the server switch; the choice is stored and read back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SetPathActivityTest {

    @Test
    public void choosingTestServerIsStoredAndUsedAtNextStart() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView logo = login.findViewById(R.id.login_title_pic);
        for (int i = 0; i < 10; i++) {
            logo.performClick();
        }
        Activity setPath = AppHost.follow(login);
        assertTrue(setPath instanceof SetPathActivity);
        assertTrue(((RadioButton) setPath.findViewById(R.id.real_enviro)).isChecked());

        setPath.findViewById(R.id.test_enviro).performClick();
        assertEquals("http://api.test.example/APP-MANAGE-SV-4J-PLUS/", PrefsHelper.getValue(setPath, "url", null));
        assertEquals("test", PrefsHelper.getValue(setPath, "type", null));

        // Constant.URL is overwritten first, so the check below passes only if onCreate sets it
        // again from the stored choice.
        Constant.URL = "unset";
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("http://api.test.example/APP-MANAGE-SV-4J-PLUS/", Constant.URL);
        assertEquals("http://politics-app.test.example/#/?", Constant.wenzhengUrl);
        // A fresh screen must show the stored choice, not the default real one seen at the start.
        Activity reopened = Robolectric.buildActivity(SetPathActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.test_enviro)).isChecked());
    }
}
