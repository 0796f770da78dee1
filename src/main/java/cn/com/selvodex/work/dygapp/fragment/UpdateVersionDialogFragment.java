/*
 * Shows a non-cancelable update prompt built from an UpdateModel passed in the arguments, with two
 * exits. Cancelling dismisses the dialog and reports "cancel" through the callback. Updating
 * dismisses it, downloads the package into the external cache directory behind a progress dialog,
 * and then opens the file with an install intent through a FileProvider URI. Progress, failure and
 * completion handling are all posted onto the UI thread.
 */
package cn.com.selvodex.work.dygapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.UpdateModel;
import cn.com.selvodex.work.dygapp.utils.HProgressDialogUtils;
import cn.com.selvodex.work.dygapp.utils.OkGoUpdateHttpUtil;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.vector.update_app.HttpManager;

import java.io.File;

/**
 * 新版本提示：显示版本号和更新说明，“立即更新”下载安装包并打开安装（请求码 99）。
 * 回调：onNext 表示不更新、继续；onError 为下载失败的信息。
 */
public class UpdateVersionDialogFragment extends DialogFragment {
    private OnCallBack<String> onCallBack;

    /**
     * The arguments must hold an UpdateModel under the key "info". onCreateView reads it without a
     * null check.
     */
    public static UpdateVersionDialogFragment getInstance(Bundle args) {
        UpdateVersionDialogFragment fragment = new UpdateVersionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is optional. With none set, cancel only closes the dialog and a download error
     * is shown as a toast.
     */
    public void setOnCallBack(OnCallBack<String> onCallBack) {
        this.onCallBack = onCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Not cancelable, so the back key and outside touches do not close it. Only the two
        // buttons do.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final UpdateModel info = (UpdateModel) getArguments().getSerializable("info");
        View view = inflater.inflate(R.layout.dialog_choise_account, container, false);
        ((TextView) view.findViewById(R.id.dialog_choise_title)).setText("发现新版本：" + info.getVersion_code());
        String message = info.getVersion_message();
        ((TextView) view.findViewById(R.id.dialog_choise_rv)).setText(message == null ? "" : message.replace("\\n", "\n"));
        TextView submit = view.findViewById(R.id.dialog_choise_submit);
        submit.setText("立即更新");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                download(getActivity(), info.getApkFileUrl());
            }
        });
        TextView cancel = view.findViewById(R.id.dialog_choise_cancle);
        cancel.setText("以后再说");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCallBack != null) {
                    onCallBack.onNext("cancel");
                }
            }
        });
        return view;
    }

    private void download(final Activity activity, String url) {
        // Captured into a final local so the anonymous download callbacks can use it. This fixes
        // which callback is used at the moment the download starts.
        final OnCallBack<String> callBack = onCallBack;
        HProgressDialogUtils.showHorizontalProgressDialog(activity, "下载进度", false);
        new OkGoUpdateHttpUtil().download(url, activity.getExternalCacheDir().getAbsolutePath(),
                url.substring(url.lastIndexOf('/') + 1), new HttpManager.FileCallback() {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onProgress(final float progress, final long total) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // progress is scaled by 100 and rounded, so 0.456 becomes 46.
                                // total is passed along unchanged.
                                HProgressDialogUtils.setProgress(Math.round(progress * 100), total);
                            }
                        });
                    }

                    @Override
                    public void onError(final String error) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HProgressDialogUtils.cancel();
                                if (callBack != null) {
                                    // The progress dialog is closed before the error is reported,
                                    // so a failure never leaves it on screen.
                                    callBack.onError(error);
                                } else {
                                    ToastUtils.showToast(activity, error, false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(final File file) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HProgressDialogUtils.cancel();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The FileProvider authority is the package name, so the
                                // manifest's provider must declare that same authority. The
                                // read-grant flag lets the installer open the content URI.
                                intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName(), file),
                                        "application/vnd.android.package-archive");
                                activity.startActivityForResult(intent, 99);
                            }
                        });
                    }
                });
    }
}
