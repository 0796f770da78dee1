/*
 * Tests for VerifyCodeActivity, the SMS check the portal asks for when a login comes from a device
 * it does not know. setUp stores an unknown device id and logs in through LoginActivity. It builds
 * this screen from the intent the login started and waits until the portal has sent a code. type
 * fills the five one-digit boxes. loginTypeFromThisDevice repeats the login with the same device
 * to read which check the portal would demand. A right code opens MainActivity and records the
 * device, while a wrong one is refused and resending waits for a countdown.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    /**
     * One box per digit; type assumes a code of at least five characters, since substring throws
     * on a shorter one.
     */
    private static final int[] BOXES = {R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4, R.id.etCode5};
    private VerifyCodeActivity activity;

    /** zhangsan logs in on LoginActivity from a device the portal does not know, which opens this screen. */
    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.agreed();
        // A device id the portal has not seen is what routes this login to the SMS screen.
        new SharedPreUtil(RuntimeEnvironment.getApplication()).setParam("device_uuid", "new-device");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Dyg@2024");
        ((CheckBox) login.findViewById(R.id.login_agree_privacy)).setChecked(true);
        login.findViewById(R.id.login_login).performClick();
        TestPortal.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(VerifyCodeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The code is sent asynchronously after the screen opens, so setUp idles until the portal
        // has one to read.
        assertTrue(TestPortal.idleUntil(() -> sentCode() != null));
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /** The code the portal sent by SMS for this screen. */
    private String sentCode() {
        // Reads from the portal the last code it sent to the test user's number.
        return TestPortal.smsCode("13800000001");
    }

    private void type(String code) {
        for (int i = 0; i < BOXES.length; i++)
            ((EditText) activity.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
    }

    private String loginTypeFromThisDevice() {
        LogParam param = new LogParam();
        param.setUser_code("zhangsan");
        param.setUser_password("Dyg@2024");
        param.setDevice_uuid("new-device");
        try {
            // The checked InterruptedException is wrapped because this method is called inside
            // idleUntil lambdas, which cannot throw it.
            Object result = TestPortal.await(cb -> new UserPersenter<>(RuntimeEnvironment.getApplication()).login(param, cb));
            return ((TResult<LogParam>) result).getData().getLoginType();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rightCodeOpensMainAndSavesTheLoginLog() throws Exception {
        // The number shown keeps its first three and last four digits and masks the middle four.
        assertEquals("138****0001", ((TextView) activity.findViewById(R.id.tvPhoneNumber)).getText().toString());
        type(sentCode());
        assertTrue(TestPortal.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the login log makes the device known, so its next login needs no SMS check
        assertTrue(TestPortal.idleUntil(() -> "0".equals(loginTypeFromThisDevice())));
    }

    @Test
    public void wrongCodeIsRefusedAndResendWaitsForTheCountdown() throws Exception {
        String code = sentCode();
        // Changing only the first digit, to 0 if it was 9 and to 9 otherwise, makes the code
        // surely wrong; "91234" becomes "01234".
        type((code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        assertTrue(TestPortal.idleUntil(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused code leaves the device unknown, so a new login still asks for the SMS check.
        assertEquals("1", loginTypeFromThisDevice());

        TextView resend = activity.findViewById(R.id.btnResend);
        assertFalse(resend.isEnabled());
        // Resend stays disabled while the countdown runs; 61 seconds of virtual time is enough for
        // it to end and re-enable the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertFalse(resend.isEnabled());
        // A resend disables the button again and empties the boxes.
        assertEquals("", ((EditText) activity.findViewById(R.id.etCode5)).getText().toString());
    }
}
