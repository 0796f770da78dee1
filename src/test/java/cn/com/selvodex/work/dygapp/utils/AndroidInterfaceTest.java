/*
 * Exercises AndroidInterface.printLabel from a WebViewActivity. Given a JSON array of devices and
 * a printer address, it stores the address, shows a progress dialog and then a completion dialog,
 * and writes one label image per device to the external cache. Native graphics mode makes the
 * label bitmaps really drawn, so their QR codes can be decoded with ZXing.
 */
package cn.com.selvodex.work.dygapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidInterfaceTest {

    @Test
    public void printLabelPrintsAQrLabelForEachDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("title", "设备标签").putExtra("url", "https://m.portal.example/label.html")).setup().get();
        // The WebView is the first child of the first child of web_ll, and its android interface
        // is the object the page calls.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.web_ll)).getChildAt(0)).getChildAt(0);
        AndroidInterface android = (AndroidInterface) shadowOf(webView).getJavascriptInterface("android");

        // The second device has no cworgname and still gets a label, so a missing field does not
        // drop a device.
        android.printLabel("[{\"devcode\":\"DYG-EQ-0001\",\"cworgname\":\"一厂\",\"dstartdate\":\"2020-01-01\"},"
                + "{\"devcode\":\"DYG-EQ-0002\",\"dstartdate\":\"2021-05-01\"}]", "10.0.0.8");
        // The printer address is saved to shared preferences as soon as printLabel is called.
        assertEquals("10.0.0.8", new SharedPreUtil(app).getParam("brother_printer_ip", ""));
        // The wait ends once the latest dialog is an AlertDialog other than the ProgressDialog,
        // which is the result dialog. The first shown dialog must be the progress one.
        assertTrue(TestPortal.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertEquals("标签打印", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("打印完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // the printed files: one label per device, its QR code holding the device code
        File[] labels = web.getExternalCacheDir().listFiles();
        // Sorted so that label i can be matched to device i + 1; exactly two files mean one per
        // device and nothing else.
        Arrays.sort(labels);
        assertEquals(2, labels.length);
        for (int i = 0; i < labels.length; i++) {
            Bitmap label = BitmapFactory.decodeFile(labels[i].getPath());
            // Copies the pixels into an ARGB array to build the luminance source ZXing reads; the
            // decoded text must equal the device code.
            int[] pixels = new int[label.getWidth() * label.getHeight()];
            label.getPixels(pixels, 0, label.getWidth(), 0, 0, label.getWidth(), label.getHeight());
            assertEquals("DYG-EQ-000" + (i + 1), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(label.getWidth(), label.getHeight(), pixels)))).getText());
        }
    }
}
