/*
 * Checks the server for a newer app build, shows an update dialog, downloads the APK with a
 * progress dialog and hands it to the system installer. diyUpdate must run first, since it stores
 * the activity field that parseJson, noNewApp, checkAndroidO and installApk read. Control passes
 * from diyUpdate to updateCallback's parseJson and hasNewApp, then to showDiyDialog, whose
 * download callback stores the file field and calls checkAndroidO, which either installs or
 * requests the install permission. Callers share the instance that getInstance creates.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.StartActivity;
import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.service.DownloadService;

import java.io.File;

public class UpdateUtils {
    private Activity activity;
    /**
     * Set by the download callback before checkAndroidO runs; installApk reads it and treats null
     * as a failed download.
     */
    private File file;
    private static UpdateUtils updateUtils;

    /**
     * Created lazily on the first call and shared by later ones.
     */
    public static UpdateUtils getInstance() {
        if (updateUtils == null) {
            updateUtils = new UpdateUtils();
        }
        return updateUtils;
    }


    /**
     * Default callback used by diyUpdate; setUpdateCallback replaces it.
     */
    private UpdateCallback updateCallback = new UpdateCallback() {
        /**
         * 解析json,自定义协议
         *
         * @param json 服务器返回的json
         * @return UpdateAppBean
         */
        @Override
        protected UpdateModel parseJson(String json) {
            Gson gson = new Gson();
            // The response is a TResult envelope whose data field holds the version information.
            TResult<UpdateModel> updateModelTResult = gson.fromJson(json, new TypeToken<TResult<UpdateModel>>() {
            }.getType());
            UpdateModel up = updateModelTResult.getData();
            // The download address is the base URL followed directly by app_url, e.g. base B with
            // app_url /f.apk gives B/f.apk, so app_url carries its own leading separator.
            up.setApkFileUrl(PubConst.getBaseUrl() + up.getApp_url());
            up.setNewVersion("apk");
            // version_code arrives as a string and must be numeric; e.g. server 12 against
            // installed 11 marks the update, while 11 against 11 leaves the flag unset.
            if (Integer.valueOf(up.getVersion_code()) > CommonMethod.getVersion(activity)) {
                up.setUpdate("Yes");
            }
            return up;
        }

        /**
         * 有新版本
         *
         * @param updateApp     新版本信息
         * @param updateAppManager app更新管理器
         */
        @Override
        public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
            // The manager hands back the bean that parseJson returned, so the cast to UpdateModel
            // holds.
            showDiyDialog(activity, (UpdateModel) updateApp, updateAppManager);
        }

        /**
         * 网络请求之前
         */
        @Override
        public void onBefore() {
        }


        /**
         * 网路请求之后
         */
        @Override
        public void onAfter() {
        }


        /**
         * 没有新版本
         */
        @Override
        public void noNewApp(String error) {
            ToastUtils.showToast(activity, "没有新版本", false);
        }
    };


    /**
     * 如果服务器返回信息比较多,可以使用自定义dialog
     *
     * @param activity
     * @param updateApp
     * @param updateAppManager
     */
    public void showDiyDialog(final Activity activity, UpdateModel updateApp, final UpdateAppManager updateAppManager) {
        // The message is the size line, if any, followed by the version notes; a backslash
        // followed by n in the server text becomes a real line break, e.g. A, backslash, n, B
        // shows as A and B on two lines.
        String targetSize = updateApp.getTargetSize();
        String updateLog = updateApp.getVersion_message();
        String msg = "";
        if (!TextUtils.isEmpty(targetSize)) {
            msg = "新版本大小：" + targetSize + "\n\n";
        }

        if (!TextUtils.isEmpty(updateLog)) {
            msg = msg + updateLog;
        }

        if (msg.contains("\\n")) {
            msg = msg.replace("\\n", "\n");
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choise_account, null);
        ((TextView) view.findViewById(R.id.dialog_choise_title)).setText("版本更新");
        ((TextView) view.findViewById(R.id.dialog_choise_rv)).setText(msg);
        final TextView tv_sure = view.findViewById(R.id.dialog_choise_submit);
        final TextView tv_cancel = view.findViewById(R.id.dialog_choise_cancle);
        // Cancel is hidden, so the dialog offers only the confirm action, although its click
        // handler below stays wired.
        tv_cancel.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示下载进度
                updateAppManager.download(new DownloadService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        HProgressDialogUtils.showHorizontalProgressDialog(activity, "下载进度", false);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        // progress is a fraction from 0 to 1 turned into a whole percent, e.g.
                        // 0.456 becomes 46.
                        HProgressDialogUtils.setProgress(Math.round(progress * 100), total);
                    }

                    @Override
                    public void setMax(long total) {

                    }

                    @Override
                    public boolean onFinish(File file) {
                        HProgressDialogUtils.cancel();
                        // Closes the progress dialog and returns true to the update library.
                        return true;
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showToast(activity, msg, false);
                        HProgressDialogUtils.cancel();
                    }

                    @Override
                    public boolean onInstallAppAndAppOnForeground(File file) {
                        // Stores the file for installApk; activity here is the method parameter,
                        // while checkAndroidO reads the field set by diyUpdate.
                        UpdateUtils.this.file = file;
                        if (activity != null) {
                            checkAndroidO();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The dialog closes as soon as the download starts; progress continues in the
                // separate progress dialog.
                alertDialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // On the start screen, declining continues the normal launch through go.
                if (activity instanceof StartActivity) {
                    ((StartActivity) activity).go();
                }
            }
        });
        alertDialog.show();
    }

    public void checkAndroidO() {
        // From API 26 installing needs the per-app install permission; without it only the
        // permission request runs and nothing is installed in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                PermissionTool.with(activity)
                        .addPermission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .initPermission();
            }
        } else {
            installApk();
        }
    }

    public void installApk() {

        // A null file means no download was stored; the start screen still continues so launch is
        // not blocked.
        if (file == null) {
            ToastUtils.showToast(activity, "下载的Apk文件包为空！请检查应用存储权限是否正常！", false);
            if (activity instanceof StartActivity) {
                ((StartActivity) activity).go();
            }
            return;
        }
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        //判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 plain file URIs cannot be shared with other apps, so a FileProvider URI
            // is used; its authority is the package name and must match the declared provider.
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(), file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //设置intent的data和Type属性。
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            uri = Uri.fromFile(file);
            //设置intent的data和Type属性。
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        // Request code 99 lets the activity recognize the installer's return in its result
        // handling.
        activity.startActivityForResult(intent, 99);

    }

    public void diyUpdate(Activity activity) {
        // Stored before the check because the callbacks and the install steps read this field.
        this.activity = activity;
        // The APK is downloaded into the activity's external cache directory.
        String cacheDir = activity.getExternalCacheDir().getAbsolutePath();
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(activity)
                .setHttpManager(new OkGoUpdateHttpUtil())
                //更新地址
                .setUpdateUrl(PubConst.getBaseUrl() + "/dygapp/version")
                //是否是post请求
                .setPost(false)
                //文件存储路径
                .setTargetPath(cacheDir)
                .build()
                //自定义解析
                .checkNewApp(updateCallback);
    }

    /**
     * Takes effect only for checks started by later diyUpdate calls.
     */
    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }
}
