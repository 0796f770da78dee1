/*
 * Covers the tab opened by tab_me in MainActivity: the profile name and department, the
 * verification badge, menu rows 0 to 7, and the avatar and identity-check flow. openMe builds the
 * activity, switches to the tab, lays out the list so its rows get view holders, and runs the
 * looper until the name has been filled in. click maps a menu row to adapter position row + 1,
 * because position 0 is the item above the menus. It returns the activity the click started, or
 * null.
 */
package cn.com.selvodex.work.dygapp.fragment;

import static cn.com.selvodex.work.dygapp.TestPortal.await;
import static cn.com.selvodex.work.dygapp.TestPortal.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.AboutDYGApp;
import cn.com.selvodex.work.dygapp.activity.LoginActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.ModifyPwdActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.PatternActivity;
import cn.com.selvodex.work.dygapp.activity.PatternLockActivity;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.PermissionTool;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J18: the "我的" tab of MainActivity — profile, verified badge and each menu row. */
@RunWith(RobolectricTestRunner.class)
public class MySelfFragmentTest {

    private MainActivity main;
    /**
     * Login returned for the test user; its token is expected at the end of the profile-edit URL.
     */
    private LogParam login;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        ActivityUtils.finishAllActivity();
        login = TestPortal.login("zhangsan");
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    private void openMe() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        layout();
        TextView name = main.findViewById(R.id.item_myself_name);
        // The name is set only after the profile request answers, so the looper runs until it is
        // non-empty. The outcome is not asserted here; later checks fail instead if it never
        // arrives.
        idleUntil(() -> name.getText().length() > 0);
    }

    private RecyclerView layout() {
        RecyclerView rv = main.findViewById(R.id.myself_rv);
        // Measures and lays the list out in a fixed 1080 by 3000 frame so that rows have view
        // holders. This runs again before each click because a click may have changed the list.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 3000);
        return rv;
    }

    private Intent click(int row) {
        layout().findViewHolderForAdapterPosition(row + 1).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void assertBadge(String text, int icon) throws Exception {
        CheckBox badge = main.findViewById(R.id.item_myself_cb);
        assertTrue(idleUntil(() -> text.equals(badge.getText().toString())));
        // The icon is checked through the resource the badge drawable was created from, not
        // through its pixels.
        assertEquals(icon, shadowOf(badge.getButtonDrawable()).getCreatedFromResId());
    }

    @Test
    public void profileAndEachMenuRow() throws Exception {
        openMe();
        assertEquals("张三", ((TextView) main.findViewById(R.id.item_myself_name)).getText());
        assertEquals("信息部", ((TextView) main.findViewById(R.id.item_myself_dept)).getText());
        assertEquals("信息部", MyApplicationLike.getLoginInfo().getUser_deptname());
        assertBadge("未验证", R.mipmap.icon_nopass);

        Intent web = click(0);
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertEquals("个人信息", web.getStringExtra("title"));
        assertEquals("https://mobile.example/contacts_mobile/user-info-edit?token=" + login.getToken(), web.getStringExtra("url"));
        // Row 1 starts nothing while no avatar has been uploaded, and only shows a toast.
        assertNull(click(1));
        assertEquals("请上传头像后再验证身份", ShadowToast.getTextOfLatestToast());
        // Row 2 opens PatternLockActivity while no pattern is saved. Once share_pattern_lock holds
        // a pattern, it opens PatternActivity with type 1.
        assertEquals(PatternLockActivity.class.getName(), started(click(2)));
        new SharedPreUtil(main).setParam("share_pattern_lock", "0125");
        Intent pattern = click(2);
        assertEquals(PatternActivity.class.getName(), started(pattern));
        assertEquals(1, pattern.getIntExtra("type", 0));
        assertEquals(ModifyPwdActivity.class.getName(), started(click(3)));
        assertEquals(AboutDYGApp.class.getName(), started(click(4)));

        // An empty cache file is dated one minute back, and external storage is marked mounted.
        // Row 5 then deletes the file, starts nothing and confirms with a toast.
        File cached = new File(main.getExternalCacheDir(), "old.tmp");
        new FileOutputStream(cached).close();
        cached.setLastModified(System.currentTimeMillis() - 60000);
        ShadowEnvironment.setExternalStorageState(main.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        assertNull(click(5));
        assertFalse(cached.exists());
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());

        // Row 6 opens the app's notification settings with this package name and the push agent's
        // message channel as extras.
        Intent push = click(6);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, push.getAction());
        assertEquals(main.getPackageName(), push.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(MyApplicationLike.getmPushAgent().getMessageChannel(), push.getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // Row 7 logs out: it opens LoginActivity, clears the saved token and finishes
        // MainActivity.
        assertEquals(LoginActivity.class.getName(), started(click(7)));
        assertNull(MyApplicationLike.getLoginInfo().getToken());
        assertTrue(main.isFinishing());
    }

    @Test
    public void identityCheckOfferedForTheAvatarAndLockedOnceVerified() throws Exception {
        // Camera and storage permissions are granted up front so that the avatar tap can open the
        // image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionTool.getCameraAndStoragePermissions().toArray(new String[0]));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG is uploaded as the user's image through FacePersenter before the tab
            // opens, so the profile has an avatar to fetch.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacePersenter face = new FacePersenter(RuntimeEnvironment.getApplication());
        await(cb -> face.uploadImg("1", "zhangsan", null, photo, cb));
        openMe();
        // the avatar is written to the cache once getimage2 has answered
        assertTrue(idleUntil(() -> new File(main.getCacheDir(), "headerImg").exists()));
        assertBadge("未验证", R.mipmap.icon_nopass);
        main.findViewById(R.id.item_myself_img).performClick();
        assertEquals(ImageGridActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
        click(1);
        // With an avatar present, row 1 shows a confirm dialog instead of the toast; submitting it
        // starts the identity check.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.dialog_choise_submit).performClick();
        // the liveness SDK's licence server refuses this build, and its message is shown
        assertTrue(idleUntil(() -> "AUTHENTICATION_FAIL{license_error}".equals(ShadowToast.getTextOfLatestToast())));

        // a liveness check passed elsewhere marks the face verified on the portal
        TResult<String> biz = (TResult<String>) await(cb -> face.getBizToken2("zhangsan", null, null, null, cb));
        // The token from getBizToken2 is passed to verify2. This marks the user verified, which a
        // freshly opened tab then reads.
        await(cb -> face.verify2(biz.getData(), "meglive-data", null, null, null, cb));
        // A new MainActivity makes the badge load again from the portal.
        openMe();
        assertBadge("已验证", R.mipmap.icon_yespass);
        // Once verified, row 1 and the avatar tap both answer with toasts.
        click(1);
        assertEquals("身份验证已通过", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.item_myself_img).performClick();
        assertEquals("身份验证已通过，不允许再上传头像", ShadowToast.getTextOfLatestToast());
    }
}
