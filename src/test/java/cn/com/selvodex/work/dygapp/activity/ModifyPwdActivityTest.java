/*
 * Runs the two-step password reset. The first screen takes a phone number and an SMS code from the
 * test portal and starts the second screen with both as extras. The second screen sets the new
 * password. A successful reset ends the session and opens the login screen; failed checks only
 * show a toast, as the second test walks through one by one.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    private ModifyPwdActivity activity;

    /** zhangsan is logged in and opens the screen from the Me tab. */
    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.agreed();
        TestPortal.login("zhangsan");
        activity = Robolectric.buildActivity(ModifyPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void newPasswordIsSetThenTheUserIsLoggedOut() throws Exception {
        fill(activity, R.id.regist_tel, "13800000001");
        activity.findViewById(R.id.regist_getcode).performClick();
        // The code request is asynchronous; the portal records the code it sends for each phone
        // number, and the test waits until one exists.
        assertTrue(TestPortal.idleUntil(() -> TestPortal.smsCode("13800000001") != null));
        String code = TestPortal.smsCode("13800000001");
        fill(activity, R.id.regist_code, code);
        activity.findViewById(R.id.next).performClick();
        // Next opens the second screen without a portal call, handing the phone and code on as
        // extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyPwd1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("code"));

        // The second screen is built from that intent so it sees the phone and code.
        ModifyPwd1Activity newPwd = Robolectric.buildActivity(ModifyPwd1Activity.class, next).setup().get();
        fill(newPwd, R.id.modifypwd_new, "NewPass@2025");
        fill(newPwd, R.id.modifypwd_new1, "NewPass@2025");
        newPwd.findViewById(R.id.next).performClick();
        // The portal checks the code and sets the password, and the success toast appears only
        // after that reply.
        assertTrue(TestPortal.idleUntil(() -> "密码修改成功，请重新登陆".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(LoginActivity.class.getName(), shadowOf(newPwd).getNextStartedActivity().getComponent().getClassName());
        // Both reset screens close and the stored token is cleared.
        assertTrue(newPwd.isFinishing() && activity.isFinishing());
        assertNull(MyApplicationLike.getLoginInfo().getToken());

        LogParam old = new LogParam();
        old.setUser_code("zhangsan");
        old.setUser_password("Dyg@2024");
        // Logging in again with the old password now fails, which shows the portal changed it.
        assertEquals("账号或密码错误", TestPortal.await(cb -> new UserPersenter<>(newPwd).login(old, cb)));
    }

    @Test
    public void eachCheckOnBothScreensIsReported() throws Exception {
        // With no phone number, the code request stops locally with a toast.
        activity.findViewById(R.id.regist_getcode).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.next).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither check reaches the portal, and no screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the typed code goes on to the next screen; a code the portal never sent is refused there
        fill(activity, R.id.regist_tel, "13800000001");
        fill(activity, R.id.regist_code, "00000");
        // The first screen does not check the code with the portal, so any non-empty code moves
        // on.
        activity.findViewById(R.id.next).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ModifyPwd1Activity newPwd = Robolectric.buildActivity(ModifyPwd1Activity.class, intent).setup().get();
        newPwd.findViewById(R.id.next).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Seven characters, one short of the eight-character minimum.
        fill(newPwd, R.id.modifypwd_new, "Short@1");
        fill(newPwd, R.id.modifypwd_new1, "Short@1");
        newPwd.findViewById(R.id.next).performClick();
        assertEquals("密码不得小于8位数", ShadowToast.getTextOfLatestToast());
        // The two fields now differ while the new one is long enough.
        fill(newPwd, R.id.modifypwd_new1, "Other@2025");
        fill(newPwd, R.id.modifypwd_new, "NewPass@2025");
        newPwd.findViewById(R.id.next).performClick();
        assertEquals("两次密码不相等，请重新输入", ShadowToast.getTextOfLatestToast());
        fill(newPwd, R.id.modifypwd_new1, "NewPass@2025");
        newPwd.findViewById(R.id.next).performClick();
        // Only now does the request go out, and the portal refuses a code it never sent.
        assertTrue(TestPortal.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A refused reset leaves the user logged in.
        assertEquals("zhangsan", MyApplicationLike.getLoginInfo().getUser_code());
    }
}
