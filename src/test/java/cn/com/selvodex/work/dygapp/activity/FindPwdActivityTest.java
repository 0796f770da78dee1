/*
 * Covers password recovery, reached the way the login screen opens it. One test resets the
 * password with the SMS code the portal sent, then logs in with the new password and reaches the
 * main screen. The other walks the checks in order: the client-side empty and length checks first,
 * then the portal's refusals. The portal does not return the SMS code in its answer, so
 * requestCode reads it from the portal's own record for the phone.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

    private LoginActivity login;
    private FindPwdActivity activity;

    /** The screen as LoginActivity's "forgot password" opens it. */
    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.agreed();
        MyApplicationLike.saveLoginInfo(null);
        // A fixed device id keeps the closing login of the first test on a known device; with
        // another id, login goes to the SMS device check instead of MainActivity.
        new SharedPreUtil(RuntimeEnvironment.getApplication()).setParam("device_uuid", "demo-device-0001");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_findpwd).performClick();
        // Building from the intent that the forgot-password click started also proves that the
        // click starts a screen.
        activity = Robolectric.buildActivity(FindPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Asks for the SMS code and returns the code the portal sent. */
    private String requestCode() throws InterruptedException {
        activity.findViewById(R.id.findpwd_getcode).performClick();
        String phone = ((EditText) activity.findViewById(R.id.findpwd_phone)).getText().toString();
        // The code is recorded only when the portal handles the request, so the looper runs until
        // the phone's entry appears.
        assertTrue(TestPortal.idleUntil(() -> TestPortal.smsCode(phone) != null));
        return TestPortal.smsCode(phone);
    }

    private void submit() {
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void newPasswordLogsInAfterTheSmsCheck() throws Exception {
        fill(R.id.findpwd_usercode, "zhangsan");
        fill(R.id.findpwd_phone, "13800000001");
        fill(R.id.findpwd_code, requestCode());
        fill(R.id.findpwd_newpwd, "NewPass@2025");
        submit();
        // Success shows this toast, finishes the screen and starts LoginActivity; the next two
        // assertions check the last two.
        assertTrue(TestPortal.idleUntil(() -> "密码找回成功，请选择登陆".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) again.findViewById(R.id.login_account)).setText("zhangsan");
        ((EditText) again.findViewById(R.id.login_pwd)).setText("NewPass@2025");
        ((CheckBox) again.findViewById(R.id.login_agree_privacy)).setChecked(true);
        again.findViewById(R.id.login_login).performClick();
        assertTrue(TestPortal.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachCheckIsReported() throws Exception {
        // The client-side checks toast at once, with no looper run, and stop at the first empty
        // field: the account first, then the phone.
        activity.findViewById(R.id.findpwd_getcode).performClick();
        assertEquals("请输入员工自助账号", ShadowToast.getTextOfLatestToast());
        fill(R.id.findpwd_usercode, "lisi");
        activity.findViewById(R.id.findpwd_getcode).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        fill(R.id.findpwd_phone, "13800000001");
        String code = requestCode();
        // After a request the get-code button stays disabled while its countdown runs.
        assertFalse(activity.findViewById(R.id.findpwd_getcode).isEnabled());
        submit();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        fill(R.id.findpwd_code, code);
        submit();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven characters is one below the eight-character minimum.
        fill(R.id.findpwd_newpwd, "1234567");
        submit();
        assertEquals("密码不得小于8位数", ShadowToast.getTextOfLatestToast());

        // the portal refuses a phone that belongs to another account
        fill(R.id.findpwd_newpwd, "NewPass@2025");
        // The account typed earlier does not own this phone, so the portal refuses before it
        // checks the code.
        submit();
        assertTrue(TestPortal.idleUntil(() -> "账号与手机号不匹配".equals(ShadowToast.getTextOfLatestToast())));
        // and a code it did not send
        fill(R.id.findpwd_usercode, "zhangsan");
        // Appending a digit makes a code the portal never sent, while the account now matches the
        // phone.
        fill(R.id.findpwd_code, code + "0");
        submit();
        assertTrue(TestPortal.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // Neither refusal closes the screen.
        assertFalse(activity.isFinishing());
    }
}
