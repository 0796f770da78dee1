/*
 * Turns print-stage messages sent from any thread into dialog updates on the main thread. Each
 * stage constant maps to a progress text, and the result maps to a success or failure text.
 */
package cn.com.selvodex.work.dygapp.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

/**
 * 打印消息：在主线程中把各阶段显示到 MsgDialog。
 */
public class MsgHandle extends Handler {
    /**
     * 开始生成标签图片
     */
    public static final int MESSAGE_CREATE_LABEL = 10100;
    public static final int MESSAGE_PRINT_START = 10101;
    /**
     * obj 为打印结果 PrinterStatus
     */
    public static final int MESSAGE_PRINT_RESULT = 10102;
    private MsgDialog mDialog;

    public MsgHandle(Context context, MsgDialog msgDialog) {
        // Bound to the main looper, so handleMessage runs on the UI thread even when messages come
        // from the printing thread.
        super(Looper.getMainLooper());
        mDialog = msgDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // There is no default case, so unknown what values are ignored.
        switch (msg.what) {
            case MESSAGE_CREATE_LABEL:
                mDialog.showProgress("正在生成标签...");
                break;
            case MESSAGE_PRINT_START:
                mDialog.showProgress("正在打印...");
                break;
            case MESSAGE_PRINT_RESULT:
                PrinterStatus status = (PrinterStatus) msg.obj;
                // obj must be a non-null PrinterStatus. Any code other than ERROR_NONE counts as a
                // failure and shows the code's name.
                mDialog.showResult(status.errorCode == PrinterInfo.ErrorCode.ERROR_NONE ? "打印完成" : "打印失败：" + status.errorCode);
                break;
        }
    }
}
