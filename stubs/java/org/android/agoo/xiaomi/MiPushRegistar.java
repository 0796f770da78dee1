// Stand-in for the Umeng/Agoo Xiaomi push channel registrar: that vendor's push service is not on this
// host, so registering does nothing and messages come only through PushAgent's handlers.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
