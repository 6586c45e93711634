/*
 * Robolectric tests of phone binding after a third-party sign-in. The first test simulates a QQ
 * sign-in for an openid with no account yet and expects the bind screen with loginType and openid
 * extras. It then requests an SMS code, reads it back from the test backend and submits, and
 * checks the stored user, token, saved openid and that the login screen closed too. The second
 * test opens the bind screen directly and checks the refusals for an empty phone, an empty code
 * and a wrong code, with no user set afterwards.
 */
package com.veldato.module.common.activity;

import android.app.Activity;
import android.content.Intent;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.module.common.ui.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static com.veldato.module.common.activity.LoginActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J6: after a QQ sign-in of an account without a phone, bind a phone with an SMS code, then log in automatically. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Test
    public void qqSignInOfNewAccountBindsPhoneThenLogsIn() {
        AppHost.startAppAgainstBackend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.signInWithQq(login, "QQ-13910000060");
        Activity bind = AppHost.awaitNext(login, 10000);
        assertTrue(bind instanceof BindPhoneActivity);
        assertEquals("qq", bind.getIntent().getStringExtra("loginType"));
        assertEquals("QQ-13910000060", bind.getIntent().getStringExtra("openid"));

        fill(bind, R.id.user_account, "13910000060");
        bind.findViewById(R.id.getcode).performClick();
        // The get-code button turning disabled is taken as the sign that the code request went
        // through.
        AppHost.await(() -> !bind.findViewById(R.id.getcode).isEnabled(), 10000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The code is read from the backend's record for this phone, so no real SMS is needed.
        fill(bind, R.id.vericode, AppHost.backend().lastSmsCode("13910000060"));
        bind.findViewById(R.id.finish).performClick();
        AppHost.await(bind::isFinishing, 10000);
        // Gives the work after the screen closes time to run before the user and the saved values
        // are checked.
        AppHost.run(100);

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13910000060", Constant.user.getPhone());
        assertEquals("QQ用户", Constant.user.getNickname());
        assertFalse(Constant.usertoken.isEmpty());
        assertEquals("QQ-13910000060", PrefsHelper.getValue(bind, "openid", null));
        // Binding closes the login screen as well, not only the bind screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongCodeAreRefused() {
        AppHost.startAppAgainstBackend();
        Intent intent = new Intent().putExtra("loginType", "qq").putExtra("openid", "QQ-13910000061");
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        bind.findViewById(R.id.getcode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        fill(bind, R.id.user_account, "13910000061");
        bind.findViewById(R.id.finish).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // A code that was never requested for this number must be refused by the server, and no
        // user may be stored.
        fill(bind, R.id.vericode, "000000");
        bind.findViewById(R.id.finish).performClick();
        AppHost.await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(bind.isFinishing());
        assertNull(Constant.user);
    }
}
