/*
 * Robolectric tests for ScanActivity that feed made-up camera preview frames into the preview
 * callback the activity registered, then check how the activity ends. Each test starts TestPortal
 * with a logged-in user and grants the camera permission. It opens the activity through open, then
 * pushes frames with show, which builds each frame with frame. With no calling activity, a decoded
 * code is counted against the portal and reported by a toast. With a caller set, the code comes
 * straight back as the activity result.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;

import cn.com.selvodex.work.dygapp.TestPortal;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        TestPortal.login("zhangsan");
        // The permission is granted before any activity is built, so the activity finds it already
        // held during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Clearing the stored login before stopping the portal makes the next test start logged
        // out.
        MyApplicationLike.saveLoginInfo(null);
        TestPortal.stop();
    }

    /** Opens the scanner with the intent of its callers; a web page's scan (AndroidInterface) waits for the result. */
    private ScanActivity open(boolean forResult) {
        // The ScanMode extra is passed as callers pass it; its value is not read by the tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("ScanMode", 768);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent);
        // A calling activity makes getCallingActivity non-null, which is what turns the scanner
        // into a result-returning screen.
        if (forResult)
            shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), WebViewActivity.class));
        return controller.setup().get();
    }

    /** Hands a camera frame to the preview callback the activity registered. */
    private static void show(ScanActivity activity, String text) throws Exception {
        // The field is read reflectively because only that exact Camera's shadow holds the
        // callback registered during setup.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
    }

    @Test
    public void scannedDeviceCodeIsCounted() throws Exception {
        ScanActivity activity = open(false);
        // A frame with no code decodes to nothing, so the activity has to stay open.
        show(activity, null);
        assertFalse(activity.isFinishing());
        show(activity, "DYG-EQ-0001");
        // Counting goes through the portal asynchronously, so the test idles until the activity
        // finishes instead of asserting at once.
        assertTrue(TestPortal.idleUntil(activity::isFinishing));
        assertEquals("盘点成功：注塑机1号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callerWaitingForAResultGetsTheCode() throws Exception {
        ScanActivity activity = open(true);
        show(activity, "DYG-EQ-9999");
        // A waiting caller gets the code with no portal round trip, so finishing is asserted
        // without idling.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("DYG-EQ-9999", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    /** A landscape preview frame (NV21) whose luminance plane shows the QR code of text, or nothing. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 stores a full-size luminance plane followed by interleaved chroma at a quarter of
        // the size, hence width*height*3/2 bytes; a 640x480 preview gives 460800 bytes, of which
        // only the first 307200 are drawn on.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 255 in every byte makes the luminance plane all white, so a frame with null text carries
        // no code.
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centres the 300x300 code; for a 640x480 preview, left = 170 and top = 90. A preview
            // smaller than 300 in either dimension would make these offsets negative.
            int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (qr.get(x, y))
                        nv21[(top + y) * size.width + left + x] = 0;
        }
        return nv21;
    }
}
