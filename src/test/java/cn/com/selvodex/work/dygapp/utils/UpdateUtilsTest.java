/*
 * Runs the about screen's update check against the portal's version answer. A newer version is
 * offered in a dialog, downloaded under a progress dialog and handed to the installer. Without
 * install permission, the permission is asked for and a refusal opens the settings. The same
 * version gives an up-to-date toast, and a stopped portal gives a failure toast. setUp starts the
 * portal and AboutDYGApp before each test.
 */
package cn.com.selvodex.work.dygapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.TestPortal;
import cn.com.selvodex.work.dygapp.activity.AboutDYGApp;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J2: the update check of "关于门户" → "检查更新" through UpdateUtils against the portal's /dygapp/version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    private AboutDYGApp activity;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        activity = Robolectric.buildActivity(AboutDYGApp.class).setup().get();
    }

    @After
    public void tearDown() {
        TestPortal.stop();
    }

    /** Clicks the "检查更新" row and runs the looper until the check has answered. */
    private void checkUpdate() throws InterruptedException {
        RecyclerView rv = activity.findViewById(R.id.about_rv);
        // Every laid-out row is searched for the title "检查更新"; rows that are not laid out are not
        // children and are not seen.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.item_myself_tv);
            if (title != null && title.getText().toString().equals("检查更新")) {
                rv.getChildAt(i).performClick();
            }
        }
        // This wait's result is not asserted; callers check the toast or dialog that ends it.
        TestPortal.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private File downloadFromDialog() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The portal's release notes appear as text in the dialog_choise_rv view.
        assertEquals("1. 修复已知问题\n2. 优化登录体验",
                ((TextView) dialog.findViewById(R.id.dialog_choise_rv)).getText().toString());
        dialog.findViewById(R.id.dialog_choise_submit).performClick();
        // The download is stored in the external cache under a name carrying 56, the portal's
        // version.
        File apk = new File(activity.getExternalCacheDir(), "dygapp-56.apk");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载进度", shadowOf(progress).getMessage().toString());
        // The progress dialog closes when the download ends, which must be at 100 with the
        // 558-byte file the portal serves.
        assertTrue(TestPortal.idleUntil(() -> !progress.isShowing()));
        assertEquals(100, progress.getProgress());
        assertEquals(558, apk.length());
        return apk;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // FileProvider caches its roots per JVM, but each test has its own external cache dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // With install permission allowed, the file goes straight to the installer.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        checkUpdate();
        File apk = downloadFromDialog();
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(99, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The file is offered through FileProvider with the package name as authority and the
        // external_cache root, with read access granted.
        assertEquals("content://cn.com.selvodex.work.dygapp/external_cache/" + apk.getName(), install.intent.getDataString());
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutInstallPermissionItIsAskedForAndRefusalOpensTheSettings() throws Exception {
        // Without the permission the app requests REQUEST_INSTALL_PACKAGES, and a denial opens the
        // unknown-sources settings for this package.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        checkUpdate();
        downloadFromDialog();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionTool.REQUEST_CODE, request.requestCode);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:cn.com.selvodex.work.dygapp", settings.getDataString());
    }

    @Test
    public void sameVersionIsUpToDateAndAnUnreachablePortalFails() throws Exception {
        // Setting the installed versionCode to 56, the portal's version, makes the check report up
        // to date.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 56;
        checkUpdate();
        assertEquals("已经是最新版本!", ShadowToast.getTextOfLatestToast());
        // Toasts are reset so the next check's failure toast is not confused with this one.
        ShadowToast.reset();
        TestPortal.stop();
        checkUpdate();
        assertEquals("获取服务器更新信息失败!", ShadowToast.getTextOfLatestToast());
    }
}
