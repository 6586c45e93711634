/*
 * Tests the web page screen by playing the page's side of DSBridge. Page.call invokes a bridge
 * method by name the way the page script would, and Page.lastScript reads what the app evaluated
 * back in the WebView. The open helper starts the app against the backend, records its base URL in
 * the base field and builds WebViewActivity with url and title extras; later asserts compare URLs
 * against that base, so open must run first. Results of what the screen starts for result
 * (scanner, login, image picker) are fed back with receiveResult, and the picker itself is built
 * and run so that its own result reaches the screen.
 */
package com.veldato.yinjiang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.ValueCallback;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.activity.LoginActivity;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.bridge.Page;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.host.AppHost;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: the web page screen and what its page asks of the app through ActivityJsBridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private String base;

    /** The screen as ServiceAdapter and the bridges start it: extras "url" and "title". */
    private ActivityController<WebViewActivity> open(String page, String title) {
        AppHost.startAppAgainstBackend();
        // The port is read after the app starts, so each call to open sets base anew, and pages
        // are named relative to it.
        base = "http://127.0.0.1:" + AppHost.backend().getPort() + "/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", base + page).putExtra("title", title);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    private static DWebView web(Activity screen) {
        return screen.findViewById(R.id.webView);
    }

    @Test
    public void pageLoadsOpensAPageThatReadsItsDataAndClosesIt() throws Exception {
        WebViewActivity first = open("page/service-s1", "社保查询").get();
        assertEquals("社保查询", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(base + "page/service-s1", shadowOf(web(first)).getLastLoadedUrl());
        // Progress 100 is reported to the WebChromeClient by hand; at that point the web view must
        // be shown and the loading view hidden.
        shadowOf(web(first)).getWebChromeClient().onProgressChanged(web(first), 100);
        assertEquals(View.VISIBLE, web(first).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.loadView).getVisibility());

        // The opening page passes url, title and itemid; itemid must reach the new screen, where
        // nativeGetSessionData answers with it.
        JSONObject open = new JSONObject().put("url", base + "page/detail").put("title", "办理详情").put("itemid", "s1-7");
        Page.call(web(first), "nativeOpenNewPage", open);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(base + "page/detail", next.getStringExtra("url"));
        // The new page runs as a second WebViewActivity, built from the very intent that the first
        // one started.
        ActivityController<WebViewActivity> second = Robolectric.buildActivity(WebViewActivity.class, next).setup();
        assertEquals("办理详情", ((TextView) second.get().findViewById(R.id.title)).getText().toString());
        assertEquals(base + "page/detail", shadowOf(web(second.get())).getLastLoadedUrl());

        Page.call(web(second.get()), "nativeGetSessionData", null);
        String answer = Page.lastScript(web(second.get()));
        assertTrue(answer.contains("nativeGetBackSessionData") && answer.contains("s1-7"));

        Page.call(web(second.get()), "nativeCloseCurPage", null);
        assertTrue(second.get().isFinishing());
        // Closing only marks the second screen as finishing; driving it through pause, stop and
        // destroy is what lets the first page be asked the question below.
        second.pause().stop().destroy();
        // The first page is asked whether it has reloadCommentPage; it says it has.
        shadowOf(web(first)).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        // After the true answer, the last script run in the first page must name
        // reloadCommentPage.
        assertTrue(Page.lastScript(web(first)).contains("\"reloadCommentPage\""));
    }

    @Test
    public void pageScansACodeSharesAndLogsTheUserIn() throws Exception {
        WebViewActivity screen = open("page/service-s2", "公积金").get();
        Page.call(web(screen), "nativeScanCode", null);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for result with request code 1, the code under which its result
        // is handed back below.
        assertEquals(1, scan.requestCode);
        // A result_type of 1 with a result string reaches the page through nativeScanFinished with
        // the string in an array, while result_type 2 gives only a toast.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", "YJ-0001"));
        assertTrue(Page.lastScript(web(screen)).contains("\"nativeScanFinished\"")
                && Page.lastScript(web(screen)).contains("[\"YJ-0001\"]"));
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());

        Page.call(web(screen), "nativeShare", new JSONObject().put("url", base + "page/service-s2")
                .put("title", "公积金").put("description", "公积金查询").put("image", base + "img/service-s2.png"));
        // The looper runs 300 ms before the application's latest popup window is taken as the
        // share panel.
        AppHost.run(300);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        RecyclerView targets = panel.getContentView().findViewById(R.id.share_list);
        // The first target's app is not on the test device, so the share fails: the panel closes
        // and the page hears nativeShareFailed.
        targets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_share).performClick(); // 微信, not installed here
        AppHost.run(300);
        assertFalse(panel.isShowing());
        assertTrue(Page.lastScript(web(screen)).contains("\"nativeShareFailed\""));

        Page.call(web(screen), "nativeLogin", null);
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
        // The login screen is completed with another account; the result then comes back cancelled
        // with no data, yet the page must still receive the new Constant.usertoken.
        Page.logIn(login.intent, "13950000003");
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Page.lastScript(web(screen)).contains("[\"" + Constant.usertoken + "\"]"));
    }

    @Test
    public void fileChooserTakesAsManyPhotosAsThePageAllows() throws Exception {
        WebViewActivity screen = open("page/service-s4", "水电缴费").get();
        // The page limits the picker to three pictures, and the limit still holds for the later
        // chooser calls.
        Page.call(web(screen), "nativeSetAcceptPicNum", 3);
        // Two slots let the callbacks record what each chooser call gave the page: slot 0 for the
        // empty folder, slot 1 for the later calls.
        final Uri[][] chosen = new Uri[2][];
        ValueCallback<Uri[]> first = value -> chosen[0] = value;
        // No picture on the device yet: the page gets no files.
        pick(screen, first);
        // chosen[0] stays null: the page receives no files.
        assertNull(chosen[0]);

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File photo = new File(pictures, "bill.jpg");
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so that the picture file exists with content before the
            // second chooser opens.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Intent picker = pick(screen, value -> chosen[1] = value);
        assertEquals(3, picker.getIntExtra("max_select_count", 0));
        // The result, passed on from the picker's own result, must hold exactly the one picture's
        // file URI.
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, chosen[1]);

        // the page may give the number as text
        Page.call(web(screen), "nativeSetAcceptPicNum", "2");
        // The text "2" sets the limit just as the number 2 would.
        assertEquals(2, pick(screen, value -> chosen[1] = value).getIntExtra("max_select_count", 0));
    }

    /** The page's file input: the chooser opens the picker, whose answer goes back to the page. */
    private static Intent pick(WebViewActivity screen, ValueCallback<Uri[]> page) {
        // The page's file input is played by calling the screen's WebChromeClient directly, with
        // null chooser params.
        shadowOf(web(screen)).getWebChromeClient().onShowFileChooser(web(screen), page, null);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The picker started for result is built from its intent and set up, and its result code
        // and data are handed back to the screen as the system would.
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, asked.intent).setup().get();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return asked.intent;
    }
}
