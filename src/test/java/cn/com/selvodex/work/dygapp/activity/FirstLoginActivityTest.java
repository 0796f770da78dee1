/*
 * Covers the avatar on the first-login screen and face verification started from it. The first
 * test picks a large camera photo and feeds it back as the picker's result. The screen then
 * compresses and uploads it, fetches it again, and writes one file under the cache's headerImg
 * folder; the test checks that file's size and the view that shows it. The second test uploads an
 * avatar beforehand, so the screen finds one at start. It confirms verification, sees the face SDK
 * refuse its licence, then calls the screen's detection callback directly to reach the main
 * screen.
 */
package cn.com.selvodex.work.dygapp.activity;

import static cn.com.selvodex.work.dygapp.TestPortal.await;
import static cn.com.selvodex.work.dygapp.TestPortal.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.persenter.FacePersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.PermissionTool;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;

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
import java.util.ArrayList;

/** J17: the first-login avatar (fetched, picked, compressed, uploaded, fetched again, shown); J16 from this screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginActivityTest {

    /**
     * The Robolectric application, whose external cache holds the test photos.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        ActivityUtils.finishAllActivity();
        TestPortal.login("zhangsan");
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /** A camera photo of the given size, as the picker leaves it in the external cache. */
    private File photo(int width, int height) throws Exception {
        // The nanoTime suffix gives each photo a distinct name, so no call overwrites an earlier
        // file.
        File photo = new File(app.getExternalCacheDir(), "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank ARGB bitmap saved as JPEG at quality 90; only its pixel size matters to the
            // assertions.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void pickedPhotoIsCompressedUploadedAndShown() throws Exception {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        // The folder the screen writes the fetched avatar into.
        File avatars = new File(first.getCacheDir(), "headerImg");
        // no avatar on the portal yet: nothing to show, and verification asks for one
        first.findViewById(R.id.firstlogin_auth).performClick();
        // With no avatar on the portal, pressing verification asks for one instead of starting
        // face checks.
        assertEquals("请点击上方图片进行头像上传", ShadowToast.getTextOfLatestToast());

        // With camera and storage granted, the image click starts the picker instead of asking for
        // permissions.
        shadowOf(app).grantPermissions(PermissionTool.getCameraAndStoragePermissions().toArray(new String[0]));
        // Without this, getNextStartedActivity would return the permission request made at start
        // rather than the picker.
        shadowOf(first).clearNextStartedActivities(); // the permission request made at start
        first.findViewById(R.id.firstlogin_img).performClick();
        Intent pick = shadowOf(first).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("TAKE", false));

        ImageItem item = new ImageItem();
        item.path = photo(1440, 1920).getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The folder does not exist yet, so listFiles returns null; the file found later must
        // therefore come from this pick.
        assertNull(avatars.listFiles());
        // Request code 1004 and the extra_result_items list are how the picker's result is handed
        // back.
        shadowOf(first).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));

        // uploaded, fetched again and written out: the portal's avatar is the compressed photo
        assertTrue(idleUntil(() -> avatars.listFiles() != null && avatars.listFiles().length == 1));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(avatars.listFiles()[0].getAbsolutePath(), size);
        // The 1440 by 1920 photo comes back as 720 by 960: both sides halved, keeping the 3:4
        // shape.
        assertEquals(720, size.outWidth);
        assertEquals(960, size.outHeight);
        ImageView img = first.findViewById(R.id.firstlogin_img);
        // The view first shows the placeholder resource, so a drawable from any other source means
        // the avatar was loaded.
        assertTrue(idleUntil(() -> img.getDrawable() != null
                && shadowOf(img.getDrawable()).getCreatedFromResId() != R.mipmap.img_touxiang_s));
    }

    @Test
    public void withAnAvatarFaceVerificationOpensMain() throws Exception {
        File photo = photo(60, 80);
        // Uploads through the presenter directly, so the portal already holds an avatar when the
        // screen starts.
        await(cb -> new FacePersenter<>(app).uploadImg("1", "张三", null, photo, cb));
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        // imageData is filled once the screen has fetched the avatar; verification depends on it.
        assertTrue(idleUntil(() -> !TextUtils.isEmpty(ReflectionHelpers.getField(first, "imageData"))));
        first.findViewById(R.id.firstlogin_auth).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the face SDK, which reports its refused licence as a toast.
        dialog.findViewById(R.id.dialog_choise_submit).performClick();
        assertTrue(idleUntil(() -> "AUTHENTICATION_FAIL{license_error}".equals(ShadowToast.getTextOfLatestToast())));

        // behind the refused licence: the SDK's detection result handed to the screen's callback
        DetectCallback sdk = ReflectionHelpers.getField(first, "detectCallback");
        // Clears the permission request made at start, so the next started activity checked is the
        // one the callback starts.
        shadowOf(first).clearNextStartedActivities(); // the permission request made at start
        // Passes the SDK manager's own bizToken so the callback matches the session it started;
        // with result 1000 the screen goes on to MainActivity.
        sdk.onDetectFinish(ReflectionHelpers.getField(MegLiveManager.getInstance(), "bizToken"), 1000, "", "meglive-data");
        assertTrue(idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
