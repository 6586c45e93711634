/*
 * Checks the agreement link of the register screen: its text holds exactly one ClickableSpan,
 * clicking it starts UserProtocolWebViewActivity, which shows its title, loads the agreement page
 * with the app's title as the appname parameter and finishes on back.
 */
package com.veldato.module.common.activity;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.veldato.module.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.host.AppHost;
import wendu.dsbridge.DWebView;

import static com.veldato.module.common.activity.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the agreement link of the register screen opens the agreement page with its title. */
@RunWith(RobolectricTestRunner.class)
public class UserProtocolWebViewActivityTest {

    @Test
    public void agreementLinkOpensPageWithTitle() {
        AppHost.startAppAgainstBackend();
        // Intents started while the register screen was created are drained, so AppHost.follow
        // later finds the one the link starts.
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        while (shadowOf(register).getNextStartedActivity() != null) ;
        TextView link = register.findViewById(R.id.user_protocol);
        Spanned agreement = (Spanned) link.getText();
        ClickableSpan[] spans = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span's onClick is called directly with the TextView, as a tap on the link text would
        // call it.
        spans[0].onClick(link);

        Activity page = AppHost.follow(register);
        assertTrue(page instanceof UserProtocolWebViewActivity);
        assertEquals("用户协议", text(page, R.id.title));
        String url = shadowOf((DWebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL ends in the app_title string, so this check follows that resource.
        assertEquals("https://admin.example/static/agreement.html?appname=" + register.getString(R.string.app_title), url);
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
