// Stand-in for the Umeng/Agoo Huawei push channel registrar: that vendor's push service is not on this
// host, so registering does nothing and messages come only through PushAgent's handlers.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
