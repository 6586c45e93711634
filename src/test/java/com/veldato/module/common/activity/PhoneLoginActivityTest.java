package com.veldato.module.common.activity;

import android.app.Activity;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static com.veldato.module.common.activity.LoginActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** J10: the phone login screen (nothing in the app starts it) logs in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

    @Test
    public void logsInWithPhoneAndPassword() {
        AppHost.startAppAgainstBackend();
        Activity phoneLogin = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        phoneLogin.findViewById(R.id.login_text).performClick();
        assertEquals("请输入用户名或者密码", ShadowToast.getTextOfLatestToast());
        assertNull(Constant.user);

        fill(phoneLogin, R.id.et_username, "13800000000");
        fill(phoneLogin, R.id.et_pwd, "12345678");
        // An error page instead of a reply is a failed login, not a crash.
        Backend.outOfService(() -> {
            phoneLogin.findViewById(R.id.login_text).performClick();
            AppHost.run(1000);
        }, "user/login");
        assertNull(Constant.user);
        phoneLogin.findViewById(R.id.login_text).performClick();
        AppHost.await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("13800000000", Constant.user.getPhone());
        // the password is kept encrypted, under the device's key
        assertNotEquals("12345678", PrefsHelper.getValue(phoneLogin, "password", null));
        assertEquals("12345678", PrefsHelper.getSecret(phoneLogin, "password", null));
    }
}
