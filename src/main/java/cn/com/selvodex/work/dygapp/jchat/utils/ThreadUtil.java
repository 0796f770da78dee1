/*
 * Helpers for building worker threads and posting work through a shared static Handler.
 */
package cn.com.selvodex.work.dygapp.jchat.utils;

import android.os.Handler;

public class ThreadUtil {
    /**
     * 全局定义的Handler对象， 用来处理线程切换
     */
    static Handler mHandler = new Handler();

    /**
     * 创建执行任务的子线程（不启动，由调用方启动）
     *
     * @param runnable 任务的内容
     */
    public static Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }

    /**
     * 在主线程中执行任务
     */
    public static void runInUiThread(Runnable runnable) {
        // new Handler() binds to the Looper of the thread that first loads this class. Posts reach
        // the UI thread only if ThreadUtil is first touched there.
        mHandler.post(runnable);
    }
}
