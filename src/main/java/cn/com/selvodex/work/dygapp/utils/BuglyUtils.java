/*
 * Starts Bugly crash reporting through one shared instance that holds the application context, and
 * leaves it off whenever the dygapp.base_url system property is set.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly 崩溃上报。崩溃报告发往 Bugly 的服务器，所以门户地址由系统属性 dygapp.base_url
 * 指定时（测试与本地运行）不启用。
 */
public class BuglyUtils {
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    private static BuglyUtils buglyUtils;
    private Context context;

    /**
     * Keeps the application context, so the static singleton does not hold on to an Activity
     * passed in by the caller.
     */
    private BuglyUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BuglyUtils getInstance(Context context) {
        if (buglyUtils == null) {
            buglyUtils = new BuglyUtils(context);
        }
        return buglyUtils;
    }

    public void initBugly() {
        if (System.getProperty("dygapp.base_url") != null) {
            return;
        }
        CrashReport.initCrashReport(context, BUGLY_APP_ID, PubConst.isDebug);
    }
}
