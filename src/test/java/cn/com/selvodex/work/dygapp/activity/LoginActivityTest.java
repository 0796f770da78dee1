/*
 * Drives the login screen against the local portal. Account login needs a ticked privacy box or
 * consent in a dialog, and the remembered account and password are filled in again on a new
 * screen. The portal's answer picks the next step: the SMS check on an unknown device, a refusal
 * when no phone is bound, a camera request and face verification, or a zero-trust sign-in before
 * the main screen. Phone login is also covered, with its code checks and a get-code countdown that
 * ends after the clock moves on.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.jchat.utils.SharePreferenceManager;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.utils.garsadex.GarsaDexUtils;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Order matters: the portal runs first, agreeing sets the first-install flag and
        // initialises the app, and the fixed device id marks this device as known before any
        // login.
        TestPortal.start();
        TestPortal.agreed();
        new SharedPreUtil(RuntimeEnvironment.getApplication()).setParam("device_uuid", "demo-device-0001");
        // Each test starts logged out, so nothing saved by an earlier test is filled in.
        MyApplicationLike.saveLoginInfo(null);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /** Types into the account form and presses the login button with the privacy box as given. */
    private void login(String account, String password, boolean agreed) {
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_agree_privacy)).setChecked(agreed);
        // Fields and the privacy box are set before the click because the screen reads them only
        // on login.
        activity.findViewById(R.id.login_login).performClick();
    }

    private Intent awaitStarted() throws InterruptedException {
        // Waits for up to five seconds; if nothing starts, the returned intent is null.
        TestPortal.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean awaitToast(String text) throws InterruptedException {
        // Returns false, rather than failing, when the toast does not show in time, so each caller
        // asserts on it.
        return TestPortal.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountLoginAfterConsentOpensMainAndRemembersPassword() throws Exception {
        ((CheckBox) activity.findViewById(R.id.login_remember)).setChecked(true);
        // The box is left unticked so the consent dialog appears; agreeing in it carries the login
        // on.
        login("zhangsan", "Dyg@2024", false);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("服务协议以及隐私保护", ((TextView) consent.findViewById(R.id.dialog_choise_title)).getText().toString());
        consent.findViewById(R.id.dialog_choise_submit).performClick();

        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The saved login holds the account and a token that the portal issued.
        assertEquals("zhangsan", MyApplicationLike.getLoginInfo().getUser_code());
        assertNotNull(MyApplicationLike.getLoginInfo().getToken());

        // A fresh login screen fills the account and password back in, because remember password
        // was ticked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.login_account)).getText().toString());
        assertEquals("Dyg@2024", ((EditText) again.findViewById(R.id.login_pwd)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.login_remember)).isChecked());
    }

    @Test
    public void emptyFieldsDeclinedConsentAndWrongPasswordStopTheLogin() throws Exception {
        // The account is checked before the password; both checks toast at once, with no portal
        // call.
        login("", "", true);
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        login("zhangsan", "", true);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        login("zhangsan", "Dyg@2024", false);
        Dialog consent = ShadowDialog.getLatestDialog();
        // Cancelling the consent closes the dialog, leaves the box unticked and sends no login.
        consent.findViewById(R.id.dialog_choise_cancle).performClick();
        assertFalse(consent.isShowing());
        assertFalse(((CheckBox) activity.findViewById(R.id.login_agree_privacy)).isChecked());

        login("zhangsan", "wrong", true);
        assertTrue(awaitToast("账号或密码错误"));
        // The wrong password ends with a toast and starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newDeviceAsksForSmsCodeUnlessNoPhoneIsBound() throws Exception {
        // A device id the portal has not seen makes it ask for an SMS check, sent to the phone
        // bound to the account.
        new SharedPreUtil(activity).setParam("device_uuid", "another-device");
        login("zhangsan", "Dyg@2024", true);
        Intent verify = awaitStarted();
        assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13800000001", verify.getStringExtra("phone"));

        login("zhaoliu", "Dyg@2024", true);
        // An account with no bound phone gets this message and stays on the login screen.
        assertTrue(awaitToast("检测到新设备登录，需短信验证。当前账号未绑定手机号，请先完成绑定。"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void faceCheckAsksForCameraThenOffersFaceVerification() throws Exception {
        login("lisi", "Dyg@2024", true);
        TestPortal.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // This user's first login needs face verification, so without the camera permission the
        // screen asks for it first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login("lisi", "Dyg@2024", true);
        // With the camera granted, the same login shows the dialog offering face verification
        // instead of opening main.
        assertTrue(TestPortal.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_rv) != null));
        assertEquals("本次登录为首次登陆本应用，请您先点击下方按钮完成人脸验证后登录使用。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_rv)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void zeroTrustUserSignsInThroughTheSdkBeforeMain() throws Exception {
        // Logs the SDK out first, so the sign-in checked below is made by this login.
        GarsaDexUtils.sfUemSDK.logout();
        login("wangwu", "Dyg@2024", true);
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // startAutoTicket returns true only once the SDK sign-in has been made.
        assertTrue(GarsaDexUtils.sfUemSDK.startAutoTicket());

        // remember password was off: the account is kept, the password is not filled in
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("wangwu", ((EditText) again.findViewById(R.id.login_account)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.login_pwd)).getText().toString());
        // Neither the cache nor the saved login keeps the password when remember password is off.
        assertNull(SharePreferenceManager.getCachedPsw());
        assertNull(MyApplicationLike.getLoginInfo().getUser_password());

        // a further step that the SDK asks for on its own thread ends the login with a message
        again.showLoading("正在登陆...");
        // The SDK calls back on its own thread, so the call runs off the main thread; join makes
        // sure it has been made before the looper runs.
        Thread step = new Thread(() -> again.onAuthProgress(SFAuthType.AUTH_TYPE_SMS, new SFBaseMessage("")));
        step.start();
        step.join();
        assertTrue(awaitToast("目前暂不支持零信任二次认证类型(AUTH_TYPE_SMS)"));
        // The loading dialog shown before is dismissed along with the message.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void phoneLoginWithSmsCodeAndCountdown() throws Exception {
        // Switches the form to phone and SMS-code login.
        activity.findViewById(R.id.login_other).performClick();
        TextView getCode = activity.findViewById(R.id.login_getcode);
        getCode.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.login_phone)).setText("13800000001");
        getCode.performClick();
        // The button is disabled at once, before the portal answers, and stays disabled while the
        // countdown runs.
        assertFalse(getCode.isEnabled());
        assertTrue(TestPortal.idleUntil(() -> TestPortal.smsCode("13800000001") != null));
        String code = TestPortal.smsCode("13800000001");

        ((CheckBox) activity.findViewById(R.id.login_agree_privacy)).setChecked(true);
        activity.findViewById(R.id.login_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.login_code)).setText("x" + code);
        // Prefixing the code makes it wrong, and the portal answers with this refusal.
        activity.findViewById(R.id.login_login).performClick();
        assertTrue(awaitToast("手机号或验证码错误"));

        // a new device needs no SMS check after a phone login
        new SharedPreUtil(activity).setParam("device_uuid", "another-device");
        ((EditText) activity.findViewById(R.id.login_code)).setText(code);
        // The device id was changed just above, yet phone login still opens main without the
        // device check.
        activity.findViewById(R.id.login_login).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("zhangsan", MyApplicationLike.getLoginInfo().getUser_code());

        // Advancing the main looper's clock by 61 seconds runs the countdown past its end, which
        // enables the button again and restores its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }
}
