package cn.com.selvodex.work.dygapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import portal.PortalStandIn;

/** Starts the portal stand-in for a test and waits for the app's asynchronous answers. */
public final class TestPortal {

    private TestPortal() {
    }

    /** (Re)starts the portal with fresh seed data; RetrofitManager keeps its first base URL, so the port is reused. */
    public static void start() throws Exception {
        // The property holds the URL from the previous start, and its port is passed back so a
        // restart listens where RetrofitManager already points. On the first start it is null, and
        // 0 is passed instead.
        String url = System.getProperty("dygapp.base_url");
        System.setProperty("dygapp.base_url", PortalStandIn.start(url == null ? 0 : URI.create(url).getPort()));
    }

    public static void stop() {
        PortalStandIn.stop();
    }

    /** The SMS code the portal last sent to the phone (it goes out by SMS, not in the answer). */
    public static String smsCode(String phone) {
        // Reads PortalStandIn's private static smsCodes map by reflection. It is null for a phone
        // until the portal has sent that phone a code.
        return ((java.util.Map<String, String>) org.robolectric.util.ReflectionHelpers.getStaticField(PortalStandIn.class, "smsCodes")).get(phone);
    }

    /** Runs the main looper until the condition holds or five seconds pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of idle plus a 10 ms sleep come to about five seconds. The sleep gives
        // answers on network threads time to arrive.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the loop, so work posted during the last round runs before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The result handed to onNext, or the text handed to onError. */
    public static Object await(Consumer<OnCallBack<Object>> call) throws InterruptedException {
        // Stays null until a callback fires, so a call that never answers returns null after the
        // timeout. A callback that passes null also looks unanswered.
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
        idleUntil(() -> answer.get() != null);
        return answer.get();
    }

    /** Logs the seed user in on the portal (password Dyg@2024) and keeps the login as LoginActivity does. */
    public static LogParam login(String userCode) throws InterruptedException {
        final LogParam param = new LogParam();
        param.setUser_code(userCode);
        param.setUser_password("Dyg@2024");
        // The cast holds only when onNext gets a TResult. An onError string here throws
        // ClassCastException.
        LogParam info = ((TResult<LogParam>) await(cb -> new UserPersenter<>(RuntimeEnvironment.getApplication()).login(param, cb))).getData();
        MyApplicationLike.saveLoginInfo(info);
        return info;
    }

    /** The state after the privacy terms were agreed to: the flag saved and MyApplicationLike.init() run. */
    public static void agreed() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives the app no native library directory; Fresco's SoLoader needs one
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        new cn.com.selvodex.work.dygapp.utils.SharedPreUtil(app).setParam("is_first_install", true);
        MyApplicationLike.init();
    }
}
