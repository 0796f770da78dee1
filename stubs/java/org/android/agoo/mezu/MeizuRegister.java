// Stand-in for the Umeng/Agoo Meizu push channel registrar: that vendor's push service is not on this
// host, so registering does nothing and messages come only through PushAgent's handlers.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
