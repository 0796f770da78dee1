/*
 * Sends debug and info messages to logcat only in debug builds, while errors are logged in every
 * build.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.util.Log;

/**
 * 日志：调试版输出d/i，e总是输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (PubConst.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (PubConst.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
