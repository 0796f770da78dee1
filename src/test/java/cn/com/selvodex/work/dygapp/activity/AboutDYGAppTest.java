/*
 * Drives the about screen against the local portal after a seed user has logged in. It reads the
 * version header, then walks the feedback form from its refusal of empty text to a submission that
 * the portal stores. It also checks the intents that the agreement and privacy rows start. The
 * helpers lay the list out before any row is clicked, because rows exist only after a layout pass.
 */
package cn.com.selvodex.work.dygapp.activity;

import static cn.com.selvodex.work.dygapp.TestPortal.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalStandIn;

/** J20: "关于门户" — version header, feedback, agreement and privacy pages (the update check: UpdateUtilsTest). */
@RunWith(RobolectricTestRunner.class)
public class AboutDYGAppTest {

    @Before
    public void setUp() throws Exception {
        // The portal must run before login, since login sends its request there; clearing open
        // activities keeps screens from an earlier test out of the stack.
        TestPortal.start();
        ActivityUtils.finishAllActivity();
        TestPortal.login("zhangsan");
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, so without this pass
     * findViewHolderForAdapterPosition returns null and the header view may be missing.
     */
    private static RecyclerView layout(AboutDYGApp about) {
        RecyclerView rv = about.findViewById(R.id.about_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 2000);
        return rv;
    }

    private static Intent click(AboutDYGApp about, int row) {
        // Row numbers count item rows only, and position 0 holds the header; so row 0 (feedback)
        // is adapter position 1 and row 3 (privacy) is position 4.
        layout(about).findViewHolderForAdapterPosition(row + 1).itemView.performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void versionFeedbackAgreementAndPrivacy() throws Exception {
        AboutDYGApp about = Robolectric.buildActivity(AboutDYGApp.class).setup().get();
        layout(about);
        assertEquals("V 1.9.2.55", ((TextView) about.findViewById(R.id.header_about_version)).getText().toString());

        Intent feedback = click(about, 0);
        assertEquals(QuestionActivity.class.getName(), feedback.getComponent().getClassName());
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, feedback).setup().get();
        question.findViewById(R.id.question_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) question.findViewById(R.id.question_content)).setText("希望增加夜间模式");
        question.findViewById(R.id.question_submit).performClick();
        // Submission is asynchronous and the form finishes only after the portal answers, so the
        // looper runs until then, for five seconds at most.
        assertTrue(idleUntil(question::isFinishing));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The portal keeps feedback in a private static list, which is read by reflection; index 0
        // assumes this is the first entry stored since the portal started.
        JsonObject stored = ReflectionHelpers.<List<JsonObject>>getStaticField(PortalStandIn.class, "feedback").get(0);
        assertEquals("希望增加夜间模式", stored.get("suggestion").getAsString());
        assertEquals("zhangsan", stored.get("user_code").getAsString());

        // Row 1 is not clicked here; rows 2 and 3 both open the web view, told apart only by their
        // title and url extras.
        Intent agreement = click(about, 2);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("服务协议", agreement.getStringExtra("title"));
        assertEquals("https://m.portal.example/agreement.html", agreement.getStringExtra("url"));
        Intent privacy = click(about, 3);
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        assertEquals("https://m.portal.example/privacy.html", privacy.getStringExtra("url"));
    }
}
