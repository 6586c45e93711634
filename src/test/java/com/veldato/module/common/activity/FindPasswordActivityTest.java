/*
 * Robolectric tests of the forgotten-password screen. The first test registers an account, opens
 * the screen from the login screen's forgot link and requests an SMS code, which it reads back
 * from the test backend. It then sets a new password and logs in with it. The second test first
 * walks the local checks one field at a time. It then checks the server's refusals: a code request
 * for an unregistered number, a wrong code and a failing reset endpoint, none of which closes the
 * screen.
 */
package com.veldato.module.common.activity;

import com.veldato.yinjiang.Backend;
import android.app.Activity;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static com.veldato.module.common.activity.LoginActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: reset a forgotten password with an SMS code from the login screen, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() throws Exception {
        AppHost.startAppAgainstBackend();
        Backend.register("13910000080", "abcd1234");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) ; // the permission request of onCreate
        click(login, R.id.forget_pwd);
        Activity find = AppHost.follow(login);
        assertTrue(find instanceof FindPasswordActivity);

        fill(find, R.id.user_account, "13910000080");
        click(find, R.id.getcode);
        // The get-code button turning disabled marks the code request as accepted.
        AppHost.await(() -> !find.findViewById(R.id.getcode).isEnabled(), 10000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        fill(find, R.id.vericode, AppHost.backend().lastSmsCode("13910000080"));
        // Both password fields get the same eight-character value, so the length and equality
        // checks pass.
        fill(find, R.id.newpassword, "newpass88");
        fill(find, R.id.comfirmpwd, "newpass88");
        click(find, R.id.submit);
        AppHost.await(find::isFinishing, 10000);
        assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());

        Activity again = AppHost.follow(find);
        assertTrue(again instanceof LoginActivity);
        fill(again, R.id.et_username, "13910000080");
        fill(again, R.id.et_pwd, "newpass88");
        click(again, R.id.login_text);
        AppHost.await(again::isFinishing, 10000);
        assertEquals("13910000080", Constant.user.getPhone());
    }

    @Test
    public void formRulesAndServerRefusals() {
        AppHost.startAppAgainstBackend();
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // With every field empty the phone is reported first; each later step fills the field the
        // previous toast asked for.
        click(find, R.id.submit);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        fill(find, R.id.user_account, "13910000081");
        click(find, R.id.submit);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        fill(find, R.id.vericode, "000000");
        click(find, R.id.submit);
        // comfirmpwd is still empty here, but the new password is checked before it.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        fill(find, R.id.newpassword, "short");
        click(find, R.id.submit);
        assertEquals("请输入长度为8-16位的密码", ShadowToast.getTextOfLatestToast());
        fill(find, R.id.newpassword, "newpass88");
        fill(find, R.id.comfirmpwd, "newpass89");
        click(find, R.id.submit);
        assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());

        // 13910000081 was never registered in this test, so the code request is refused and the
        // button stays enabled for another try.
        click(find, R.id.getcode);
        AppHost.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(find.findViewById(R.id.getcode).isEnabled());
        // A number the backend already knows, so the refusal now comes from the code 000000
        // instead of the registration check.
        fill(find, R.id.user_account, "13800000000");
        fill(find, R.id.comfirmpwd, "newpass88 "); // trimmed like the new password
        click(find, R.id.submit);
        AppHost.await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(find.isFinishing());

        // An error page instead of a reply is a failure, not a crash.
        Backend.outOfService(() -> {
            // Submits the same form again while user/forgetPassword fails.
            click(find, R.id.submit);
            AppHost.run(1000);
        }, "user/forgetPassword");
        assertFalse(find.isFinishing());
    }
}
