/*
 * Checks that the screen for approving a login on a PC sends the user's yes or no to the portal
 * and then closes. It also checks that a failed call keeps the screen open with a toast. The
 * portal records each answer on the user's seed entry under pcLogin, which the helper reads back
 * by reflection. The same user answers yes and then no, so the second reading shows that the
 * stored value was replaced.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.model.LogParam;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginToPCActivityTest {

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
    }

    @After
    public void tearDown() {
        // Clears the saved login so the next test does not start as this user.
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    @Test
    public void confirmAndRejectAnswerThePortalAndClose() throws Exception {
        TestPortal.login("wangwu");
        AuthLoginToPCActivity activity = Robolectric.buildActivity(AuthLoginToPCActivity.class).setup().get();
        activity.findViewById(R.id.auth_login_y).performClick();
        assertTrue(TestPortal.idleUntil(activity::isFinishing));
        assertTrue(pcLogin("wangwu").getAsBoolean());

        activity = Robolectric.buildActivity(AuthLoginToPCActivity.class).setup().get();
        activity.findViewById(R.id.auth_login_n).performClick();
        assertTrue(TestPortal.idleUntil(activity::isFinishing));
        assertFalse(pcLogin("wangwu").getAsBoolean());
    }

    @Test
    public void aFailedCallbackKeepsTheScreenWithAToast() throws Exception {
        // A blank LogParam carries no user code or token, so the confirmation cannot succeed and
        // the screen must stay open and show the callback error.
        MyApplicationLike.saveLoginInfo(new LogParam());
        AuthLoginToPCActivity activity = Robolectric.buildActivity(AuthLoginToPCActivity.class).setup().get();
        activity.findViewById(R.id.auth_login_y).performClick();
        assertTrue(TestPortal.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("登陆认证回调异常，请重新验证！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** The portal's record of the user's answer to the PC login. */
    private static JsonElement pcLogin(String user) throws Exception {
        // Scans the portal's private static seed for the matching user_code; this returns null
        // when no user matches, and the caller's getAsBoolean would then throw.
        Field seed = PortalStandIn.class.getDeclaredField("seed");
        seed.setAccessible(true);
        for (JsonElement u : ((JsonObject) seed.get(null)).getAsJsonArray("users"))
            if (user.equals(u.getAsJsonObject().get("user_code").getAsString()))
                return u.getAsJsonObject().get("pcLogin");
        return null;
    }
}
