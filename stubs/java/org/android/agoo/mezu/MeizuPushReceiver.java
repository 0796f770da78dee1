// Stand-in for the Umeng/Agoo Meizu push receiver: the Meizu push service is not on this host, so no
// broadcast of it arrives and a received one is ignored.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
