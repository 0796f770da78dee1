// Stand-in for the Umeng/Agoo OPPO push channel registrar: that vendor's push service is not on this
// host, so registering does nothing and messages come only through PushAgent's handlers.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
