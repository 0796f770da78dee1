/*
 * Tests for where StartActivity sends the user at launch. The first test builds it with no portal
 * running and expects the install-source toast, with no dialog shown and nothing started. The
 * second logs in through LoginActivity and calls go repeatedly. Between calls it clears
 * MyApplicationLike's static loginInfo so each launch reads the login back anew. The route moves
 * from LoginActivity to MainActivity once MainActivity has been built, and to PatternActivity once
 * a pattern lock is stored.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J1: the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void tearDown() {
        // Clears the stored login and stops the portal so later tests start clean; stopping is
        // called here even for the test that never started it.
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void signatureCheckStopsThisBuildWithItsToastAndNoPrivacyDialog() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("非法来源安装包，请从正规渠道中下载安装", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // With the check failing, the launch ends at the toast: no privacy dialog and no next
        // screen.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void afterALoginThatReachedMainARestartOpensMainOrPattern() throws Exception {
        TestPortal.start();
        TestPortal.agreed();
        SharedPreUtil prefs = new SharedPreUtil(MyApplicationLike.context);
        prefs.setParam("device_uuid", "demo-device-0001");
        // Starting logged out makes the first launch route to LoginActivity.
        MyApplicationLike.saveLoginInfo(null);
        assertEquals(LoginActivity.class.getName(), go());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Dyg@2024");
        ((CheckBox) login.findViewById(R.id.login_agree_privacy)).setChecked(true);
        login.findViewById(R.id.login_login).performClick();
        // The login finishes asynchronously, so the test idles until the login screen has started
        // its next activity, peeking without consuming it.
        assertTrue(TestPortal.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        // logged in, but MainActivity not reached yet: a restart still asks for the login
        ReflectionHelpers.setStaticField(MyApplicationLike.class, "loginInfo", null);
        assertEquals(LoginActivity.class.getName(), go());
        // Building MainActivity from the login's own intent is the step that lets the next launch
        // skip the login.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();

        // read back from the preferences, as a new process does
        ReflectionHelpers.setStaticField(MyApplicationLike.class, "loginInfo", null);
        assertEquals(MainActivity.class.getName(), go());
        prefs.setParam("share_pattern_lock", "0124");
        // A stored pattern lock takes priority over MainActivity on launch.
        assertEquals(PatternActivity.class.getName(), go());
    }

    /** The screen StartActivity.go() opens. */
    private static String go() {
        // Each call builds a fresh StartActivity, as a new launch would.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.go();
        // Idling runs anything go posts to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }
}
