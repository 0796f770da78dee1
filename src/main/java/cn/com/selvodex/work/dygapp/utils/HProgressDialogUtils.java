/*
 * Keeps at most one horizontal progress dialog in a static field. Showing a new one dismisses the
 * old one, setProgress updates whichever is open, and cancel drops it.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.format.Formatter;

/**
 * 横向进度条对话框（下载新版本时显示）
 */
public class HProgressDialogUtils {
    private static ProgressDialog sHorizontalProgressDialog;

    public static void showHorizontalProgressDialog(Activity activity, String msg, boolean cancelable) {
        cancel();
        sHorizontalProgressDialog = new ProgressDialog(activity);
        sHorizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sHorizontalProgressDialog.setCanceledOnTouchOutside(false);
        sHorizontalProgressDialog.setCancelable(cancelable);
        sHorizontalProgressDialog.setMessage(msg);
        sHorizontalProgressDialog.setMax(100);
        // A null number format hides the count text until setProgress supplies the formatted size.
        sHorizontalProgressDialog.setProgressNumberFormat(null);
        sHorizontalProgressDialog.show();
    }

    /**
     * @param progress 百分比 0~100
     * @param total    文件总字节数，显示在进度条下
     */
    public static void setProgress(int progress, long total) {
        // Calls made when no dialog is open, for example after cancel, are ignored.
        if (sHorizontalProgressDialog == null) {
            return;
        }
        sHorizontalProgressDialog.setProgress(progress);
        // The byte count is shown as a readable size instead of a progress/max pair.
        sHorizontalProgressDialog.setProgressNumberFormat(Formatter.formatFileSize(sHorizontalProgressDialog.getContext(), total));
    }

    public static void cancel() {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.dismiss();
            sHorizontalProgressDialog = null;
        }
    }
}
