/*
 * Drives face verification in three places: the login screen, the me tab and a web page's face
 * bridge, all against TestPortal. In each flow the user confirms a dialog, the SDK is started with
 * a biz token, and the SDK refuses its licence. confirmUntilRefused then reads that token, and the
 * test calls the screen's onDetectFinish directly to stand in for the SDK's answer. setUp starts
 * the portal before every test and tearDown stops it, so a test that needs the portal down stops
 * it itself.
 */
package cn.com.selvodex.work.dygapp.utils;

import static cn.com.selvodex.work.dygapp.TestPortal.await;
import static cn.com.selvodex.work.dygapp.TestPortal.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.LoginActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.fragment.MySelfFragment;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * J16 face verification: the dialog, the biz token, the face SDK whose licence is refused (the end of
 * the job here), and behind it the SDK's onDetectFinish with 1000 called directly, verified on the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceIDUtilsTest {

    /**
     * Toast text shown when the SDK's licence check fails; every face flow here reaches this toast
     * before the test answers in the SDK's place.
     */
    private static final String LICENCE_REFUSED = "AUTHENTICATION_FAIL{license_error}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.agreed();
        // A null login is saved, leftover activities are finished and the camera permission is
        // granted, so each test builds its screens from nothing with the camera allowed.
        MyApplicationLike.saveLoginInfo(null);
        ActivityUtils.finishAllActivity();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /** Confirms the face dialog once it shows and waits for the licence refusal; returns the biz token the SDK was given. */
    private static String confirmUntilRefused() throws Exception {
        // A dialog counts only once it has the submit button, so an unrelated dialog shown earlier
        // is not confirmed by mistake.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_submit) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Toasts are reset first so the refusal seen afterwards comes from this confirmation and
        // not from an earlier flow.
        ShadowToast.reset();
        dialog.findViewById(R.id.dialog_choise_submit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(idleUntil(() -> LICENCE_REFUSED.equals(ShadowToast.getTextOfLatestToast())));
        // The token sits in a private field of the MegLiveManager singleton; tests feed this same
        // value back, because a token the portal did not issue fails verification.
        return ReflectionHelpers.getField(MegLiveManager.getInstance(), "bizToken");
    }

    private static boolean awaitToast(String text) throws InterruptedException {
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginType2VerifiesTheFaceThenOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("Dyg@2024");
        ((CheckBox) login.findViewById(R.id.login_agree_privacy)).setChecked(true);
        login.findViewById(R.id.login_login).performClick();
        String bizToken = confirmUntilRefused();
        // A refused licence alone must not open the main screen.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The activity's detectCallback field is the object the SDK would call; the test calls it
        // in the SDK's place.
        DetectCallback sdk = ReflectionHelpers.getField(login, "detectCallback");
        // A code other than 1000 fails at once with the SDK's message after the prefix: 4200 with
        // NOT_A_LIVE_FACE gives the toast checked next, with no wait.
        sdk.onDetectFinish(bizToken, 4200, "NOT_A_LIVE_FACE", "");
        assertEquals("人脸验证结果失败：NOT_A_LIVE_FACE", ShadowToast.getTextOfLatestToast());
        // Code 1000 with a token the portal never issued is checked by the portal, so its failure
        // toast has to be awaited.
        sdk.onDetectFinish("unknown-token", 1000, "", "meglive-data");
        assertTrue(awaitToast("人脸验证结果失败：人脸验证失败"));
        // Code 1000 with the issued token passes and leads to MainActivity.
        sdk.onDetectFinish(bizToken, 1000, "", "meglive-data");
        assertTrue(idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // verified on the portal: the next login is no longer a face-check login
        assertEquals("1", TestPortal.login("lisi").getLoginType());
    }

    @Test
    public void meScreenVerifiesAgainstTheAvatar() throws Exception {
        TestPortal.login("zhangsan");
        File photo = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar, a 16 by 16 PNG, is uploaded before the me tab opens so the fragment has an
        // image to verify against.
        await(cb -> new FacePersenter<>(app).uploadImg("1", "张三", null, photo, cb));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Once the tab is clicked, the me tab's fragment is found under the tag "2".
        MySelfFragment me = (MySelfFragment) main.getSupportFragmentManager().findFragmentByTag("2");
        RecyclerView rv = main.findViewById(R.id.myself_rv);
        // Laying the RecyclerView out by hand creates its rows; without this neither the badge nor
        // the view holder at position 2 can be found.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 3000);
        CheckBox badge = main.findViewById(R.id.item_myself_cb);
        // The row is clicked only after the fragment has loaded image data.
        assertTrue(idleUntil(() -> !TextUtils.isEmpty(ReflectionHelpers.getField(me, "imageData"))));
        assertEquals("未验证", badge.getText().toString());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        String bizToken = confirmUntilRefused();
        assertEquals("未验证", badge.getText().toString());

        // MySelfFragment takes the SDK's answer itself; a success turns the badge to "已验证".
        me.onDetectFinish(bizToken, 1000, "", "meglive-data");
        assertTrue(awaitToast("验证成功"));
        assertEquals("已验证", badge.getText().toString());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("身份验证已通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webFamilyCheckNeedsEachFieldAndReportsToThePage() throws Exception {
        TestPortal.login("zhangsan");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("title", "家属认证").putExtra("url", System.getProperty("dygapp.base_url") + "/h5/family.html")).setup().get();
        // The WebView is the first child of the first child of web_ll; changing that nesting
        // breaks this cast.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.web_ll)).getChildAt(0)).getChildAt(0);
        // The "faceInterface" bridge is reached through ShadowWebView and showFaceDialog is called
        // by reflection; its arguments are name, ID number and image, as the toasts below show.
        Object face = shadowOf(webView).getJavascriptInterface("faceInterface");
        Method show = face.getClass().getMethod("showFaceDialog", String.class, String.class, String.class);
        show.setAccessible(true);

        // Each empty argument is refused with its own toast, and none of these calls shows a
        // dialog.
        show.invoke(face, "", "440101199001011234", "aW1n");
        assertEquals("家属名称不能为空", ShadowToast.getTextOfLatestToast());
        show.invoke(face, "张小", "", "aW1n");
        assertEquals("家属身份证号不能为空", ShadowToast.getTextOfLatestToast());
        show.invoke(face, "张小", "440101199001011234", "");
        assertEquals("请上传家属头像", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        show.invoke(face, "张小", "440101199001011234", "aW1n");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_cancle).performClick();
        assertEquals("验证取消", readCheckResult(webView).getString("resultMsg"));

        show.invoke(face, "张小", "440101199001011234", "aW1n");
        String bizToken = confirmUntilRefused();
        // The licence refusal reaches the page as resultCode "201" with the refusal text as
        // resultMsg.
        assertEquals("201", readCheckResult(webView).getString("resultCode"));
        assertEquals(LICENCE_REFUSED, readCheckResult(webView).getString("resultMsg"));

        // WebViewActivity takes the SDK's answer; success reports resultCode "0" to the page.
        web.onDetectFinish(bizToken, 1000, "", "meglive-data");
        assertTrue(awaitToast("验证成功"));
        assertEquals("0", readCheckResult(webView).getString("resultCode"));
    }

    @Test
    public void aFailedFaceTokenRequestReachesTheCaller() throws Exception {
        // With the portal stopped, both token requests fail and pass the same "请求异常" message to
        // their callbacks.
        TestPortal.stop();
        FacePersenter persenter = new FacePersenter(app);
        assertEquals("请求异常", await(cb -> persenter.getBizToken(null, "meglive", cb)));
        assertEquals("请求异常", await(cb -> persenter.getBizToken2("张三", null, "aW1n", "meglive", cb)));
    }

    /** The TResult JSON handed to the page's readCheckResult by the last script run. */
    private static JSONObject readCheckResult(WebView webView) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is the assertion message, so a wrong call shows in the failure.
        assertTrue(js, js.startsWith("readCheckResult("));
        // The argument between the prefix and the final parenthesis is wrapped in brackets so
        // org.json reads the string literal as one array element:
        // readCheckResult("{\"resultCode\":\"0\"}") yields the string {"resultCode":"0"}, which is
        // then parsed as a JSONObject.
        return new JSONObject(new JSONArray("[" + js.substring("readCheckResult(".length(), js.length() - 1) + "]").getString(0));
    }
}
