/*
 * Robolectric tests of the change-password screen. The first test registers and logs in a fresh
 * account, opens the screen from the profile and changes the password. It then expects a success
 * toast, a cleared user and a login screen where the new password works. The second test fills the
 * form one field at a time to trigger each local check in turn: old password, new password,
 * repeat, equality and length. After that, a wrong old password is refused by the server, and a
 * failing endpoint leaves the screen open with the user still logged in.
 */
package com.veldato.module.common.activity;

import com.veldato.yinjiang.Backend;
import android.app.Activity;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.R;
import com.veldato.yinjiang.activity.MineInfoActivity;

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

/** J9: change the password from the profile screen; the user must log in again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Taps the view with this id; the id must exist in the activity's layout or the call throws.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void changePasswordFromProfileThenLogInAgain() throws Exception {
        AppHost.startAppAgainstBackend();
        // Each test registers its own number, so accounts created by one test do not collide with
        // another's.
        Backend.register("13910000090", "abcd1234");
        LoginActivityTest.loginAs("13910000090", "abcd1234");
        Activity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        click(info, com.veldato.yinjiang.R.id.password_layout);
        Activity change = AppHost.follow(info);
        assertTrue(change instanceof ChangePasswordActivity);

        fill(change, R.id.oldpassword, "abcd1234");
        fill(change, R.id.newpassword, "newpass99");
        fill(change, R.id.newpasswordtwice, "newpass99");
        click(change, R.id.submit);
        AppHost.await(change::isFinishing, 10000);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change logs the user out, which leaves Constant.user null.
        assertNull(Constant.user);

        // The screen opened after the change must be the login screen, where only the new password
        // is tried.
        Activity again = AppHost.follow(change);
        assertTrue(again instanceof LoginActivity);
        fill(again, R.id.et_username, "13910000090");
        fill(again, R.id.et_pwd, "newpass99");
        click(again, R.id.login_text);
        AppHost.await(again::isFinishing, 10000);
        assertEquals("13910000090", Constant.user.getPhone());
    }

    @Test
    public void formRulesAndWrongOldPassword() throws Exception {
        AppHost.startAppAgainstBackend();
        Backend.register("13910000091", "abcd1234");
        LoginActivityTest.loginAs("13910000091", "abcd1234");
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        click(change, R.id.submit);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        // Fields keep their text between taps, so each step fills one more field and the next rule
        // fires.
        fill(change, R.id.oldpassword, "wrongpass1");
        click(change, R.id.submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        fill(change, R.id.newpassword, "newpass9");
        click(change, R.id.submit);
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        fill(change, R.id.newpasswordtwice, "newpass8");
        click(change, R.id.submit);
        assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
        // Matching five-character entries pass the equality rule and fail on length instead.
        fill(change, R.id.newpassword, "short");
        fill(change, R.id.newpasswordtwice, "short");
        click(change, R.id.submit);
        assertEquals("请输入长度为8-16位的新密码", ShadowToast.getTextOfLatestToast());

        fill(change, R.id.newpassword, "newpass99");
        fill(change, R.id.newpasswordtwice, "newpass99");
        click(change, R.id.submit);
        // The old-password field still holds wrongpass1, so the server refuses the change and the
        // user stays logged in.
        AppHost.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(change.isFinishing());
        assertEquals("13910000091", Constant.user.getPhone());

        // An error page instead of a reply is a failure, not a crash.
        Backend.outOfService(() -> {
            // Submits the same form again while user/changePassword fails.
            click(change, R.id.submit);
            AppHost.run(1000);
        }, "user/changePassword");
        assertFalse(change.isFinishing());
    }
}
