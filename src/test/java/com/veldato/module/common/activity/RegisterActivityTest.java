/*
 * Drives the register screen in Robolectric against the backend that AppHost starts. One test goes
 * from the login screen's register link through an SMS code to a new account, then logs in with
 * it. One walks the form's checks in the order the screen reports them, then the backend's
 * refusals and an out-of-service backend. One checks the code button's sixty-second countdown on
 * the main looper. Each test calls AppHost.startAppAgainstBackend first and uses a phone number of
 * its own, so the accounts it registers do not meet another test's.
 */
package com.veldato.module.common.activity;

import com.veldato.yinjiang.Backend;
import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.host.AppHost;

import static com.veldato.module.common.activity.LoginActivityTest.fill;
import static com.veldato.module.common.activity.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: register with an SMS code from the login screen, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * performClick runs the view's click listener at once, on the test thread.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        AppHost.startAppAgainstBackend();
        // LoginActivity's onCreate starts a permission request; the empty loop drains the started
        // intents, so what AppHost.follow picks up next is the screen the register link starts.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) ; // the permission request of onCreate
        click(login, R.id.register_title);
        Activity register = AppHost.follow(login);
        assertTrue(register instanceof RegisterActivity);

        fill(register, R.id.user_account, "13910000070");
        click(register, R.id.getcode);
        // The code button is disabled once the code request succeeds, so waiting on it tells the
        // test the backend has sent a code before lastSmsCode reads it.
        AppHost.await(() -> !register.findViewById(R.id.getcode).isEnabled(), 10000);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The code comes from the backend's record of the last SMS to this phone, as
        // Backend.register gets it.
        fill(register, R.id.vericode, AppHost.backend().lastSmsCode("13910000070"));
        fill(register, R.id.password, "abcd1234");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.finish);
        // The register screen finishing is the sign of success; the screen it started is then
        // followed and must be LoginActivity.
        AppHost.await(register::isFinishing, 10000);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        Activity again = AppHost.follow(register);
        assertTrue(again instanceof LoginActivity);
        fill(again, R.id.et_username, "13910000070");
        fill(again, R.id.et_pwd, "abcd1234");
        click(again, R.id.login_text);
        AppHost.await(again::isFinishing, 10000);
        assertEquals("13910000070", Constant.user.getPhone());
    }

    @Test
    public void formRulesAndServerRefusals() {
        // Each tap of finish or getcode fails on one field in turn: phone, code, password,
        // password length, agreement, and the toast names the first that fails.
        AppHost.startAppAgainstBackend();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.getcode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.user_account, "13910000071");
        click(register, R.id.finish);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.vericode, "000000");
        click(register, R.id.finish);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven characters is just under the 8 to 16 range the toast asks for; abcd1234, eight
        // characters, passes at the next step.
        fill(register, R.id.password, "abc1234");
        click(register, R.id.finish);
        assertEquals("请输入长度为8-16位的密码", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.password, "abcd1234");
        click(register, R.id.finish);
        assertEquals("请同意用户协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        click(register, R.id.finish);
        // The form now passes, so the request reaches the backend, which refuses the made-up code
        // 000000, and the screen stays open.
        AppHost.await(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(register.isFinishing());

        // 13800000000 is the account the backend already has, the one other tests log in with, so
        // the code request is refused and the button stays enabled for another try.
        fill(register, R.id.user_account, "13800000000");
        click(register, R.id.getcode);
        AppHost.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(register.findViewById(R.id.getcode).isEnabled());

        // An error page instead of a reply is a failure, not a crash.
        Backend.outOfService(() -> {
            // With both actions answered by an error page, the screen must end as after a refusal:
            // button enabled, screen open.
            fill(register, R.id.user_account, "13910000073");
            click(register, R.id.getcode);
            click(register, R.id.finish);
            // Gives the failed replies time to arrive while outOfService still serves the error
            // pages.
            AppHost.run(1000);
        }, "user/getRegisterCode", "user/register");
        assertTrue(register.findViewById(R.id.getcode).isEnabled());
        assertFalse(register.isFinishing());
    }

    @Test
    public void codeButtonCountsDownSixtySeconds() {
        AppHost.startAppAgainstBackend();
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.user_account, "13910000072");
        click(register, R.id.getcode);
        AppHost.await(() -> !register.findViewById(R.id.getcode).isEnabled(), 10000);
        // The main looper moves only when idled: one second in, the label shows 59 seconds left,
        // and after 59 more, 60 in all, it is back to its first text and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请59秒重试", text(register, R.id.getcode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", text(register, R.id.getcode));
        assertTrue(register.findViewById(R.id.getcode).isEnabled());
    }
}
