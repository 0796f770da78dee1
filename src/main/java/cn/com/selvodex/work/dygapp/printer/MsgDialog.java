/*
 * Reuses one non-cancelable progress dialog across the stages, changing only its message, and
 * replaces it with an alert when the result arrives. Both methods touch the UI, so they must run
 * on the main thread, which MsgHandle provides.
 */
package cn.com.selvodex.work.dygapp.printer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 打印过程的提示框：进行中显示进度，结束时显示结果。
 */
public class MsgDialog {
    private Context mContext;
    private ProgressDialog mProgressDialog;

    public MsgDialog(Context context) {
        mContext = context;
    }

    public void showProgress(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        // Shows the dialog only when it is hidden, so the same dialog is not shown twice.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void showResult(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Builds a new alert on each call. The OK button has no listener and only closes it.
        new AlertDialog.Builder(mContext).setTitle("标签打印").setMessage(msg).setPositiveButton("确定", null).show();
    }
}
