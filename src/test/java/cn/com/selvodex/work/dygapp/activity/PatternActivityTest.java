/*
 * Sets, checks, manages and resets a gesture lock by sending real touch events to the pattern
 * view. The lock is stored in shared preferences as the drawn dot indices in order, and each test
 * reads or seeds that value directly. draw() lays the view out at 600 by 600 and touches the
 * centre of each cell of a 3 by 3 grid. setUp closes all tracked activities so screens from an
 * earlier test cannot interfere.
 */
package cn.com.selvodex.work.dygapp.activity;

import static cn.com.selvodex.work.dygapp.TestPortal.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.widget.PatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: the gesture lock is set in PatternLockActivity and checked, managed or forgotten in PatternActivity. */
@RunWith(RobolectricTestRunner.class)
public class PatternActivityTest {

    private SharedPreUtil prefs;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        ActivityUtils.finishAllActivity();
        prefs = new SharedPreUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /** Draws a pattern through the given dots (0-8, row by row) with the finger. */
    private static void draw(Activity activity, int... dots) {
        PatternView view = activity.findViewById(R.id.pattern_view);
        // The fixed layout gives each of the nine cells a 200-pixel square; without it the view
        // has no size to hit.
        view.layout(0, 0, 600, 600);
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < dots.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each dot maps to its cell centre: dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1,
            // giving x = 500 and y = 300. The first dot presses down and the rest move.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, dots[k] % 3 * 200 + 100, dots[k] / 3 * 200 + 100, 0));
        }
        int last = dots[dots.length - 1];
        // Lifting at the last dot ends the drawing.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last % 3 * 200 + 100, last / 3 * 200 + 100, 0));
    }

    private static String hint(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pattern_hint)).getText().toString();
    }

    @Test
    public void setPatternTwiceThenUnlockAtStart() throws Exception {
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        draw(lock, 0, 1, 2, 5);
        // The first drawing only asks for a confirmation.
        assertEquals("请再次绘制手势密码", hint(lock));
        draw(lock, 0, 1, 2, 4);
        // A mismatched confirmation saves nothing.
        assertEquals("两次绘制不一致，请重新绘制", hint(lock));
        assertEquals("", prefs.getParam("share_pattern_lock", ""));
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 5);
        // The saved value is the dot indices in drawing order.
        assertEquals("0125", prefs.getParam("share_pattern_lock", ""));
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isFinishing());

        TestPortal.login("zhangsan");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With a lock saved and a user logged in, starting up leads to the unlock screen; the
        // start is asynchronous, hence the wait.
        start.go();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent toUnlock = shadowOf(start).getNextStartedActivity();
        assertEquals(PatternActivity.class.getName(), toUnlock.getComponent().getClassName());
        PatternActivity unlock = Robolectric.buildActivity(PatternActivity.class, toUnlock).setup().get();
        // A shorter, wrong pattern keeps the user on the screen with an error hint.
        draw(unlock, 0, 1, 2);
        assertEquals("手势密码错误，请重新绘制", hint(unlock));
        assertNull(shadowOf(unlock).getNextStartedActivity());
        draw(unlock, 0, 1, 2, 5);
        // The right pattern opens the main screen and closes the lock screen.
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void manageWithType1ChangesOrClears() {
        // Seeds a saved lock directly instead of drawing one.
        prefs.setParam("share_pattern_lock", "3456");
        // Type 1 opens the screen in manage mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternActivity.class).putExtra("type", 1);
        PatternActivity manage = Robolectric.buildActivity(PatternActivity.class, intent).setup().get();
        draw(manage, 3, 4, 5, 6);
        // In manage mode the right pattern shows a choice dialog instead of opening a screen.
        assertNull(shadowOf(manage).getNextStartedActivity());
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // Item 0 opens the set-lock screen to change the pattern.
        assertEquals(PatternLockActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());

        manage = Robolectric.buildActivity(PatternActivity.class, intent).setup().get();
        draw(manage, 3, 4, 5, 6);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Item 1 clears the saved lock and closes the screen.
        assertEquals("", prefs.getParam("share_pattern_lock", ""));
        assertEquals("手势密码已清除", ShadowToast.getTextOfLatestToast());
        assertTrue(manage.isFinishing());
    }

    @Test
    public void forgotPatternLogsInAgainAndClearsIt() throws Exception {
        TestPortal.agreed();
        prefs.setParam("device_uuid", "demo-device-0001");
        prefs.setParam("share_pattern_lock", "0125");
        PatternActivity unlock = Robolectric.buildActivity(PatternActivity.class).setup().get();
        // Forget hands off to the login screen, marked with forget=true, and closes the lock
        // screen.
        unlock.findViewById(R.id.pattern_forget).performClick();
        Intent forget = shadowOf(unlock).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), forget.getComponent().getClassName());
        assertTrue(forget.getBooleanExtra("forget", false));
        assertTrue(unlock.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forget).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Dyg@2024");
        ((CheckBox) login.findViewById(R.id.login_agree_privacy)).setChecked(true);
        // The login runs against the portal, and the next screen appears only after its reply.
        login.findViewById(R.id.login_login).performClick();
        assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A login started from forget clears the saved lock.
        assertEquals("", prefs.getParam("share_pattern_lock", ""));
    }
}
