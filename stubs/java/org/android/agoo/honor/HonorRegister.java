// Stand-in for the Umeng/Agoo Honor push channel registrar: that vendor's push service is not on this
// host, so registering does nothing and messages come only through PushAgent's handlers.
package org.android.agoo.honor;

import android.content.Context;

public class HonorRegister {
    public static void register(Context context) {
    }
}
