/*
 * Runs UserPersenter's account login, SMS login and user-info calls with TestPortal started.
 * TestPortal.await blocks until the callback answers and returns what it was given: a message or
 * code string on failure, the TResult on success. No login is saved here, so calls go out without
 * a token unless a login result supplies one.
 */
package cn.com.selvodex.work.dygapp.persenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static cn.com.selvodex.work.dygapp.TestPortal.await;

import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPersenterTest {

    private UserPersenter<Object> persenter;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        persenter = new UserPersenter<>(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    @Test
    public void accountLoginChecksThePassword() throws Exception {
        final LogParam param = new LogParam();
        param.setUser_code("zhangsan");
        param.setUser_password("wrong");
        // A wrong password yields the portal's error message. The right one yields a TResult whose
        // LogParam carries a token.
        assertEquals("账号或密码错误", await(cb -> persenter.login(param, cb)));
        param.setUser_password("Dyg@2024");
        TResult<LogParam> result = (TResult<LogParam>) await(cb -> persenter.login(param, cb));
        assertNotNull(result.getData().getToken());
    }

    @Test
    public void phoneLoginWithTheIssuedSmsCode() throws Exception {
        // Requesting a code first lets TestPortal.smsCode read back the code issued to that
        // number, which then serves as the password for loginByPhone.
        TResult<String> sms = (TResult<String>) await(cb -> persenter.getSmsCode("13800000001", cb));
        final LogParam param = new LogParam();
        param.setUser_code("13800000001");
        param.setUser_password(TestPortal.smsCode("13800000001"));
        TResult<LogParam> result = (TResult<LogParam>) await(cb -> persenter.loginByPhone(param, cb));
        // The phone login resolves to the account's user code, not the phone number.
        assertEquals("zhangsan", result.getData().getUser_code());
    }

    @Test
    public void callWithoutTokenIsAnswered110() throws Exception {
        // With no login saved, the request has no token and the callback gets the bare code 110,
        // as OnCallBack passes expiry codes.
        assertEquals("110", await(cb -> persenter.getUserInfo(cb)));
    }
}
