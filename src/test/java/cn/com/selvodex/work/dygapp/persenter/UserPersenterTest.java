package cn.com.selvodex.work.dygapp.persenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserPersenterTest {

    private UserPersenter<Object> persenter;

    @Before
    public void setUp() throws Exception {
        // RetrofitManager keeps the base URL it was first made with, so a restart reuses the port
        String url = System.getProperty("dygapp.base_url");
        System.setProperty("dygapp.base_url", PortalStandIn.start(url == null ? 0 : URI.create(url).getPort()));
        persenter = new UserPersenter<>(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        PortalStandIn.stop();
    }

    @Test
    public void accountLoginChecksThePassword() throws Exception {
        final LogParam param = new LogParam();
        param.setUser_code("zhangsan");
        param.setUser_password("wrong");
        assertEquals("账号或密码错误", await(cb -> persenter.login(param, cb)));
        param.setUser_password("Dyg@2024");
        TResult<LogParam> result = (TResult<LogParam>) await(cb -> persenter.login(param, cb));
        assertNotNull(result.getData().getToken());
    }

    @Test
    public void phoneLoginWithTheIssuedSmsCode() throws Exception {
        TResult<String> sms = (TResult<String>) await(cb -> persenter.getSmsCode("13800000001", cb));
        final LogParam param = new LogParam();
        param.setUser_code("13800000001");
        param.setUser_password(sms.getData());
        TResult<LogParam> result = (TResult<LogParam>) await(cb -> persenter.loginByPhone(param, cb));
        assertEquals("zhangsan", result.getData().getUser_code());
    }

    @Test
    public void callWithoutTokenIsAnswered110() throws Exception {
        assertEquals("110", await(cb -> persenter.getUserInfo(cb)));
    }

    /** The TResult handed to onNext, or the text handed to onError. */
    private static Object await(Consumer<OnCallBack<Object>> call) throws InterruptedException {
        final AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new OnCallBack<Object>() {
            @Override
            public void onNext(Object t) {
                answer.set(t);
            }

            @Override
            public void onError(String e) {
                answer.set(e);
            }
        });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }
}
