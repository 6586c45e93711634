/*
 * Robolectric tests, with native graphics so real images can be decoded, check that the profile
 * screen saves nickname, age, sex and avatar through the backend and shows them. logInAs must run
 * first: it creates and logs in the user and builds the MineInfoActivity that the info field and
 * every helper use. change() and pickAvatar() pass each child screen's result back to info with
 * receiveResult, since Robolectric doesn't deliver results between activities by itself.
 * putPicture writes a backend image into the Pictures folder for the camera and gallery options to
 * find.
 */
package com.veldato.yinjiang.activity;

import com.veldato.yinjiang.Backend;
import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.fragment.MineFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38: the profile screen changes nickname, age, sex and avatar at the backend and shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineInfoActivityTest {
    /**
     * Null until logInAs runs, so each test calls logInAs before any helper.
     */
    private MineInfoActivity info;

    private void logInAs(String phone) throws Exception {
        AppHost.startAppAgainstBackend();
        // The phone's last four digits appear in the default nickname checked later, 用户0011 for
        // 13960000011.
        Backend.user(phone);
        // Login goes through MineFragmentTest's helper on a fresh LoginActivity before the profile
        // screen is built.
        MineFragmentTest.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone);
        info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** Opens ChangeUserInfoActivity from this row, submits the text and hands its result back. */
    private void change(int row, String value) {
        info.findViewById(row).performClick();
        // Any other screen started by the tap would throw ClassCastException here.
        ChangeUserInfoActivity change = (ChangeUserInfoActivity) AppHost.follow(info);
        ((EditText) change.findViewById(R.id.edittext)).setText(value);
        change.findViewById(R.id.btn_ok).performClick();
        // The child finishes whether the value is accepted or refused, as the refused age test
        // shows, so this wait ends in both cases.
        AppHost.await(change::isFinishing, 10000);
        // The data argument is null, so whatever info shows afterwards does not come from a result
        // intent.
        shadowOf(info).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
    }

    /** Taps the avatar row and one option of the sheet; the picker's result goes back to the screen. */
    private void pickAvatar(int option) {
        info.findViewById(R.id.headlayout).performClick();
        // The sheet is the latest dialog; the option id chooses camera or gallery.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        Activity picker = AppHost.follow(info);
        // Unlike change(), the picker's result intent is passed on as the data.
        shadowOf(info).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A picture in the device's Pictures folder, as the camera (JPEG) or the gallery would have it; the name's ending is its format. */
    private static void putPicture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The image is downloaded from the local backend's /img/ path on the port AppHost reports.
        BufferedImage picture = ImageIO.read(new URL("http://127.0.0.1:" + AppHost.backend().getPort() + "/img/" + name));
        // It is rewritten in the format its extension names: camera-shot.jpg is written as jpg.
        ImageIO.write(picture, name.substring(name.lastIndexOf('.') + 1), new File(dir, name));
    }

    @Test
    public void nicknameAgeSexAndAvatarAreChangedAndShown() throws Exception {
        logInAs("13960000011");
        assertEquals("用户0011", text(R.id.nickname));
        assertEquals("未知", text(R.id.sex));

        change(R.id.nicknamelayout, "山城小李");
        assertEquals("山城小李", text(R.id.nickname));
        change(R.id.agelayout, "31");
        assertEquals("31", text(R.id.age));

        info.findViewById(R.id.sexlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic).performClick();
        // In the sex dialog the option tapped is R.id.pic; the label must become 女, stored as sex
        // 2 as the final check shows.
        AppHost.await(() -> "女".equals(text(R.id.sex)), 10000);

        putPicture("camera-shot.jpg");
        pickAvatar(R.id.camera);
        // The camera upload is done once the user's head_url points under /upload/.
        AppHost.await(() -> Constant.user.getHead_url() != null && Constant.user.getHead_url().contains("/upload/"), 10000);
        ImageView head = info.findViewById(R.id.myhead);
        // A GlideDrawable on the view shows the new avatar was loaded into it.
        AppHost.await(() -> head.getDrawable() instanceof GlideDrawable, 10000);
        String first = Constant.user.getHead_url();

        putPicture("gallery-pick.png");
        pickAvatar(R.id.pic);
        // The gallery pick must replace the first URL with a different one.
        AppHost.await(() -> !first.equals(Constant.user.getHead_url()), 10000);

        // Logging in again at the backend returns the stored user; its reply must hold all four
        // new values and serves as the failure message.
        String stored = Backend.call("user/login", "{\"phone\":\"13960000011\",\"password\":\"12345678\"}");
        assertTrue(stored, stored.contains("\"nickname\":\"山城小李\"") && stored.contains("\"sex\":2") && stored.contains("\"age\":31")
                && stored.contains("\"head_url\":\"" + Constant.user.getHead_url() + "\""));
    }

    @Test
    public void emptyFieldSendsNothingAndARefusedAgeKeepsTheOldOne() throws Exception {
        logInAs("13960000012");
        info.findViewById(R.id.agelayout).performClick();
        ChangeUserInfoActivity change = (ChangeUserInfoActivity) AppHost.follow(info);
        // A new user's age field starts at "0".
        assertEquals("0", ((EditText) change.findViewById(R.id.edittext)).getText().toString());
        // iv_cloce empties the field, so btn_ok is pressed with nothing in it.
        change.findViewById(R.id.iv_cloce).performClick();
        change.findViewById(R.id.btn_ok).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The empty value is refused on the spot and the screen stays open.
        assertFalse(change.isFinishing());

        // Age 200 is refused with 年龄格式不正确, and both Constant.user and the label keep 0.
        change(R.id.agelayout, "200");
        assertEquals("年龄格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Constant.user.getAge());
        assertEquals("0", text(R.id.age));

        // a camera shot that can't be read is refused, and the avatar stays
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The file holds plain text under a .jpg name, so it can't be decoded as an image.
        Files.write(new File(pictures, "broken-shot.jpg").toPath(), "no picture".getBytes("UTF-8"));
        // Its modification time is set a minute ahead of now, newer than the pictures written
        // before it.
        new File(pictures, "broken-shot.jpg").setLastModified(System.currentTimeMillis() + 60000);
        String head = Constant.user.getHead_url();
        pickAvatar(R.id.camera);
        AppHost.await(() -> "图片无法读取".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The refused picture leaves the stored avatar URL as it was.
        assertEquals(head, Constant.user.getHead_url());
    }
}
