package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J1: the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
    }

    @Test
    public void signatureCheckStopsThisBuildWithItsToastAndNoPrivacyDialog() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("非法来源安装包，请从正规渠道中下载安装", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void goOpensLoginMainOrPatternBySavedLoginAndPattern() {
        MyApplicationLike.saveLoginInfo(null);
        assertEquals(LoginActivity.class.getName(), go());
        MyApplicationLike.saveLoginInfo(new Gson().fromJson("{\"token\":\"t1\"}", LogParam.class));
        new SharedPreUtil(MyApplicationLike.context).setParam("go_login_cache", "2");
        assertEquals(MainActivity.class.getName(), go());
        new SharedPreUtil(MyApplicationLike.context).setParam("share_pattern_lock", "0124");
        assertEquals(PatternActivity.class.getName(), go());
    }

    /** The screen StartActivity.go() opens. */
    private static String go() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.go();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }
}
