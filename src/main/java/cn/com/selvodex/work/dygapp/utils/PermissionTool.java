/*
 * Asks for runtime permissions through a Builder. The caller adds permission names, and
 * initPermission drops those whose stored time still lies ahead. It then shows one explanation
 * dialog listing the usage of the rest and requests them together under REQUEST_CODE. dismiss
 * closes the explanation afterwards.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 权限申请：先弹出权限用途说明，再向系统申请（请求码 1001），结果回到界面的 onRequestPermissionsResult。
 */
public class PermissionTool {
    public static final int REQUEST_CODE = 1001;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static List<String> getCameraAndStoragePermissions() {
        // Returns a new mutable list on each call, so callers may add to it.
        return new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * An empty list counts as granted. The first permission that CommonMethod.checkPermission
     * rejects ends the check with false.
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!CommonMethod.checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static String getUsage(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "相机：用于拍照、扫码和人脸验证";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            // Both storage permissions map to the same line, which lets initPermission list it
            // once.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "存储：用于选择、保存图片和文件";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "定位：用于获取当前位置";
            case Manifest.permission.RECORD_AUDIO:
                return "麦克风：用于录音";
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                return "安装应用：用于安装新版本";
            default:
                // Unknown permissions show their raw name.
                return permission;
        }
    }

    public static class Builder {
        private Activity activity;
        /**
         * Kept in insertion order; duplicates are not removed, and each one is passed to the
         * request.
         */
        private List<String> permissions = new ArrayList<>();
        private AlertDialog dialog;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addPermission(String permission) {
            permissions.add(permission);
            return this;
        }

        /**
         * 被拒绝的权限在界面保存的时间（拒绝时刻加一天）之前不再申请
         */
        public void initPermission() {
            SharedPreUtil sharedPreUtil = new SharedPreUtil(activity);
            // Times are parsed in the device's default time zone, and the stored string must match
            // this pattern.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<String> request = new ArrayList<>();
            StringBuilder usage = new StringBuilder();
            for (String permission : permissions) {
                String time = (String) sharedPreUtil.getParam(permission, "");
                try {
                    // A stored time still ahead skips the permission. An empty, past or unparsable
                    // time requests it, since a ParseException only prints and falls through.
                    if (time.length() > 0 && format.parse(time).after(new Date())) {
                        continue;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                request.add(permission);
                String line = getUsage(permission);
                // Skips a line that is already present, so READ and WRITE storage give one storage
                // line.
                if (usage.indexOf(line) < 0) {
                    usage.append(usage.length() > 0 ? "\n" : "").append(line);
                }
            }
            // When every permission is skipped, neither the dialog nor the system request appears.
            if (request.isEmpty()) {
                return;
            }
            // The explanation stays open while the system prompt is up. It is stored so that
            // dismiss can close it later.
            dialog = new AlertDialog.Builder(activity).setTitle("权限使用说明").setMessage(usage).create();
            dialog.show();
            ActivityCompat.requestPermissions(activity, request.toArray(new String[0]), REQUEST_CODE);
        }

        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
