// Stand-in for Umeng's UMConfigure (SDK set-up): keeps the app key, channel and log switch; there is
// no Umeng server to report to.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String appKey;
    private static String channel;
    private static boolean logEnabled;

    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * pushSecret goes unused here; Umeng needs it for push.
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        preInit(context, appkey, channel);
        if (logEnabled) {
            Log.i("UMConfigure", "init " + appKey + " channel " + UMConfigure.channel + " device type " + deviceType);
        }
    }
}
