/*
 * Tests for WebViewActivity and the JavaScript bridge it gives its page. setUp logs in, loads a
 * page from the dygapp.base_url system property, and finds the WebView and the interface
 * registered as "android". Each test calls a bridge method directly, or feeds a broadcast, an
 * activity result or a permission answer. It then reads the toast, the started intent or the last
 * script run in the page, using lastJs, which idles first so posted scripts have run. Location and
 * file tests reach into the platform shadows, and the location test reads what the portal received
 * through PortalStandIn's feedback list.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.utils.AndroidInterface;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import portal.PortalStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private Application app;
    private WebViewActivity activity;
    private WebView webView;
    private AndroidInterface android;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        TestPortal.login("zhangsan");
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("title", "设备盘点").putExtra("url", System.getProperty("dygapp.base_url") + "/h5/pd.html")).setup().get();
        // The WebView is the first child of the first child of web_ll; a layout change at either
        // level breaks this lookup.
        webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.web_ll)).getChildAt(0)).getChildAt(0);
        android = (AndroidInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    @After
    public void tearDown() {
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    private String lastJs() {
        // Scripts are evaluated from posted work, so the looper is idled before the last one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallsTheAndroidObject() throws Exception {
        assertEquals(System.getProperty("dygapp.base_url") + "/h5/pd.html", shadowOf(webView).getLastLoadedUrl());
        android.callAndroid("已提交");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
        android.getAppVersion();
        // The version comes back to the page through window.hybrid.setAppVersion rather than as a
        // return value.
        assertEquals("window.hybrid.setAppVersion(\"1.9.2\")", lastJs());
        File cached = new File(activity.getExternalCacheDir(), "page.png");
        assertTrue(cached.createNewFile() && cached.setLastModified(1000)); // only files older than now are cleared
        // Marking external storage mounted for the cache directory lets clearAllData act on that
        // cache.
        ShadowEnvironment.setExternalStorageState(activity.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        android.clearAllData(null);
        assertFalse(cached.exists());
        assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
        android.callBackFinishActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageLogsOut() {
        android.loginOut();
        assertEquals("账号已过期，请重新登录！", ShadowToast.getTextOfLatestToast());
        // Logging out clears the token but leaves a login info object in place, then opens
        // LoginActivity.
        assertNull(MyApplicationLike.getLoginInfo().getToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdaScanBroadcastReachesThePage() {
        // Opening the scan view registers the receiver for the scanner broadcast that the next
        // lines send.
        android.openScanView();
        // Only the first length bytes are used, so "DEV0001xx" with length 7 reaches the page as
        // "DEV0001".
        app.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", "DEV0001xx".getBytes()).putExtra("length", 7));
        assertEquals("getScanResult(\"DEV0001\")", lastJs());
        // An empty barcode reaches the page as nothing and only shows the retry toast.
        app.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", new byte[0]).putExtra("length", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("扫码结果为空，请重新扫描！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanWithoutPdaGoesThroughScanActivity() {
        // the interface without a scanner, as the to-do page builds it
        new AndroidInterface(null, activity).openScanView();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(200, scan.requestCode);
        // The scanner's "result" extra is passed on to the page's getScanResult.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "DEV0002"));
        assertEquals("getScanResult(\"DEV0002\")", lastJs());
    }

    @Test
    public void cameraPhotoReachesThePage() throws Exception {
        android.openCamera();
        // Without the permission, openCamera only asks for it, which Robolectric records as a
        // started intent with the request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        android.openCamera();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        // With the permission held, the image picker opens for a result with the TAKE flag set.
        assertTrue(picker.intent.getBooleanExtra("TAKE", false));
        ImageItem photo = new ImageItem();
        photo.path = new File(activity.getExternalCacheDir(), "IMG_1.jpg").getPath();
        // A real file is written because the result handler reads the photo's content, which the
        // page script must contain.
        try (FileOutputStream out = new FileOutputStream(photo.path)) {
            out.write("photo1".getBytes());
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(photo);
        shadowOf(activity).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", items));
        String js = lastJs();
        // The result JSON is passed as a string literal, so its quotes arrive escaped, and it must
        // carry resultCode "0" and the file's encoded content.
        assertTrue(js, js.startsWith("getCameraResult(\"{") && js.contains("\\\"resultCode\\\":\\\"0\\\"") && js.contains("cGhvdG8x"));
    }

    @Test
    public void locationIsReportedAndUploaded() throws Exception {
        String denied = "{\"resultCode\":\"201\",\"resultMsg\":\"获取定位为空！\",\"success\":false}";
        assertEquals(denied, android.getLocation());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Holding the permission is not enough; with no fix the same empty-location answer comes
        // back.
        assertEquals(denied, android.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Idling five seconds of virtual time lets the activity pick up the last known fix before
        // the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("{\"resultCode\":\"0\",\"data\":{\"latitude\":31.25,\"longitude\":121.5},\"success\":true}", android.getLocation());
        List<?> feedback = feedback();
        // Uploads run asynchronously; the denied calls and the successful one together leave two
        // suggestions in the list.
        assertTrue(TestPortal.idleUntil(() -> feedback.size() == 2));
        List<String> uploaded = new ArrayList<>();
        for (Object suggestion : feedback) {
            uploaded.add(((JsonObject) suggestion).get("suggestion").getAsString());
        }
        // Upload order is not asserted, so the texts are checked with containsAll.
        assertTrue(uploaded.toString(), uploaded.containsAll(Arrays.asList("获取定位为空！", "用户：zhangsan定位：31.25,121.5")));
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // Returning true means the client keeps the callback and answers it later from the
        // activity result.
        assertTrue(activity.mWebChromeClient.onShowFileChooser(webView, picked::set, null));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // The picked file's URI is handed back to the page as the first element of the array.
        assertEquals(file, picked.get()[0]);
    }

    @Test
    public void faceDialogOpensWhenThePageCallsFromItsBridgeThread() throws Exception {
        Object face = shadowOf(webView).getJavascriptInterface("faceInterface");
        // The call is made off the main thread, as the WebView's bridge thread does, so the test
        // checks the dialog still appears.
        Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(face, "showFaceDialog",
                ReflectionHelpers.ClassParameter.from(String.class, "张小明"),
                ReflectionHelpers.ClassParameter.from(String.class, "110101200001010011"),
                ReflectionHelpers.ClassParameter.from(String.class, "cGhvdG8x")));
        bridge.start();
        // join then idle: the bridge thread posts the dialog, and only idling the main looper
        // shows it.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_rv);
        assertTrue(content.getText().toString().startsWith("请确认当前头像是你本人"));
    }

    @Test
    public void pageMediaRequestIsAnsweredAfterTheUserDecides() {
        List<String> answers = new ArrayList<>();
        PermissionRequest audio = request(answers, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        activity.mWebChromeClient.onPermissionRequest(audio);
        // The request stays unanswered until the activity's own permission result arrives.
        assertTrue(answers.isEmpty());
        // A denied system permission answers the page's request with deny.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("deny"), answers);

        answers.clear();
        // the platform clears its request in flight when it delivers the user's answer
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.mWebChromeClient.onPermissionRequest(request(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        assertTrue(answers.isEmpty());
        // A granted camera permission answers the page's video request with grant.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("grant"), answers);
    }

    private static PermissionRequest request(List<String> answers, String resource) {
        // A request that records each answer into the list, so the test sees whether and how the
        // activity replied.
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("https://m.portal.example");
            }

            @Override
            public String[] getResources() {
                return new String[]{resource};
            }

            @Override
            public void grant(String[] resources) {
                answers.add("grant");
            }

            @Override
            public void deny() {
                answers.add("deny");
            }
        };
    }

    /** The suggestions the portal stand-in has received. */
    private static List<?> feedback() throws ReflectiveOperationException {
        // The field is private and static, so it is read reflectively with a null instance; the
        // list object itself is returned, which is why later uploads show up in the earlier call's
        // result.
        Field field = PortalStandIn.class.getDeclaredField("feedback");
        field.setAccessible(true);
        return (List<?>) field.get(null);
    }
}
