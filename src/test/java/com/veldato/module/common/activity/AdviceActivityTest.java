/*
 * Robolectric tests of the feedback screen. One test reaches it from the main screen's mine tab,
 * submits text and expects the screen to close with a success toast. The other opens it directly,
 * checks that whitespace-only text is refused without closing, and checks that a failing server
 * endpoint also leaves it open. input() finds the text field by scanning the advice_content
 * container.
 */
package com.veldato.module.common.activity;

import com.veldato.yinjiang.Backend;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.veldato.module.common.R;
import com.veldato.yinjiang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11: send feedback from the mine tab, as a guest too. */
@RunWith(RobolectricTestRunner.class)
public class AdviceActivityTest {

    /**
     * Returns the first EditText among the container's direct children; a field nested deeper is
     * not found, and the test then fails with an AssertionError.
     */
    private static EditText input(Activity advice) {
        ViewGroup box = advice.findViewById(R.id.advice_content);
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) return (EditText) box.getChildAt(i);
        }
        throw new AssertionError("no input");
    }

    @Test
    public void sendFeedbackFromMineTab() {
        MainActivity main = AppHost.launchToMain();
        main.findViewById(com.veldato.yinjiang.R.id.fifth_layout).performClick();
        main.findViewById(com.veldato.yinjiang.R.id.advice_layout).performClick();
        Activity advice = AppHost.follow(main);
        assertTrue(advice instanceof AdviceActivity);
        input(advice).setText("希望增加夜间模式");
        advice.findViewById(R.id.submit).performClick();
        // Submission completes asynchronously, so the test waits for the screen to finish before
        // it reads the toast.
        AppHost.await(advice::isFinishing, 10000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackIsNotSentAndAnErrorPageIsNoSuccess() {
        AppHost.startAppAgainstBackend();
        Activity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        input(advice).setText("   ");
        advice.findViewById(R.id.submit).performClick();
        assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
        // Lets pending work run, so a request sent by mistake would have had time to close the
        // screen before the check.
        AppHost.run(500);
        assertFalse(advice.isFinishing());

        // An error page instead of a reply is a failure, not a crash.
        input(advice).setText("希望增加夜间模式");
        // The endpoint path names the call that fails while the block runs; the rest of the
        // backend keeps answering.
        Backend.outOfService(() -> {
            advice.findViewById(R.id.submit).performClick();
            AppHost.run(1000);
        }, "personCenter/suggestionsBack");
        assertFalse(advice.isFinishing());
    }
}
