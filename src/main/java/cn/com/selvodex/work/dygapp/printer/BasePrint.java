/*
 * Sets up a Brother printer with the saved address and runs each print on a new background thread.
 * It posts a start message and then the result through MsgHandle to the main thread.
 */
package cn.com.selvodex.work.dygapp.printer;

import android.content.Context;

import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;
import com.brother.ptouch.sdk.PrinterStatus;

/**
 * Brother 标签打印的基类：打印机地址取自网页传来并保存的 brother_printer_ip，
 * 子类在 doPrint 中打印并把结果放入 mPrintResult。
 */
public abstract class BasePrint {
    protected Printer mPrinter;
    protected PrinterStatus mPrintResult;
    private MsgHandle mHandle;

    protected BasePrint(Context context, MsgHandle msgHandle, MsgDialog msgDialog) {
        mHandle = msgHandle;
        mPrinter = new Printer();
        PrinterInfo info = mPrinter.getPrinterInfo();
        // Read once at construction, so a later change to the saved address needs a new print
        // object.
        info.ipAddress = (String) new SharedPreUtil(context).getParam("brother_printer_ip", "");
        mPrinter.setPrinterInfo(info);
    }

    /**
     * Runs on the background thread and may block. It must leave a non-null PrinterStatus in
     * mPrintResult, because MsgHandle reads its errorCode.
     */
    protected abstract void doPrint();

    /**
     * 在子线程中打印，经 MsgHandle 报告开始和结果
     */
    public void print() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandle.sendEmptyMessage(MsgHandle.MESSAGE_PRINT_START);
                doPrint();
                // Sent only after doPrint returns, so the progress dialog stays up for the whole
                // print.
                mHandle.sendMessage(mHandle.obtainMessage(MsgHandle.MESSAGE_PRINT_RESULT, mPrintResult));
            }
        }).start();
    }
}
