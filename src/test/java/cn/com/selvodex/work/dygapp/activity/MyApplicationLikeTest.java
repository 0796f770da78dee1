/*
 * Checks that an expired session ends the login from whatever screen receives it. Each test starts
 * with a user logged in on both the portal and the zero-trust SDK. The push helper is replaced by
 * a subclass that records each alias it deletes while still running the real deletion, so the
 * tests can count how often logout unregisters. assertLoggedOut checks the stored token and user,
 * checks that each given screen is finishing, and checks that the last one opened the login
 * screen.
 */
package cn.com.selvodex.work.dygapp.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.com.selvodex.work.dygapp.utils.UMengPush;
import cn.com.selvodex.work.dygapp.utils.garsadex.GarsaDexUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J24: an expired login (codes "6"/"110") logs out through MyApplicationLike.loginOut. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationLikeTest {

    private final List<String> deletedAliases = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.agreed();
        // Overrides deleteAlias only to record the alias, then calls through.
        MyApplicationLike.uMengPush = new UMengPush(RuntimeEnvironment.getApplication()) {
            @Override
            public void deleteAlias(String alias) {
                deletedAliases.add(alias);
                super.deleteAlias(alias);
            }
        };
        // zhangsan logged in, also with the zero-trust sign-in; then the portal restarts and forgets the session.
        TestPortal.login("zhangsan");
        GarsaDexUtils.sfUemSDK.setAuthResultListener(null);
        GarsaDexUtils.sfUemSDK.startPasswordAuth("https://zta.portal.example:60201", "zhangsan@https_system", "Dyg@2024");
        TestPortal.start();
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    private static void assertLoggedOut(Activity... closed) {
        assertNull(MyApplicationLike.getLoginInfo().getToken());
        assertEquals("", new SharedPreUtil(RuntimeEnvironment.getApplication()).getParam("share_login_user", ""));
        for (Activity activity : closed) {
            assertTrue(activity.isFinishing());
        }
        // The login screen is expected to be started from the last activity given.
        Intent next = shadowOf(closed[closed.length - 1]).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void portalAnswer110OnTheMainScreenLogsOut() throws Exception {
        // The zero-trust ticket works before the logout, so the false result later shows the
        // logout also signed out of it.
        assertTrue(GarsaDexUtils.sfUemSDK.startAutoTicket());
        AboutDYGApp about = Robolectric.buildActivity(AboutDYGApp.class).setup().get();
        // The main screen's portal request comes back expired, which shows a toast, logs out and
        // finishes the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestPortal.idleUntil(() -> main.isFinishing()));
        assertEquals("账号已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The push alias registered for the user is deleted.
        assertTrue(deletedAliases.contains("zhangsan"));
        assertFalse(GarsaDexUtils.sfUemSDK.startAutoTicket());
        // The about screen opened earlier closes too, not only the screen that got the reply.
        assertLoggedOut(about, main);
    }

    @Test
    public void code6LogsOutOtherErrorsOnlyToastAndTheLoginScreenStays() throws Exception {
        QuestionActivity screen = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        // A message that is not an expiry code is only shown as a toast, and the screen stays
        // open.
        screen.onError("内容不能为空");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // "6" is treated as an expiry and logs out.
        screen.onError("6");
        assertEquals(asList("zhangsan"), deletedAliases);
        assertLoggedOut(screen);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // On the login screen itself, logout neither finishes the screen nor deletes the alias
        // again, so the count stays at 1.
        MyApplicationLike.loginOut(login, "账号已过期，请重新登录");
        assertFalse(login.isFinishing());
        assertEquals(1, deletedAliases.size());
    }
}
