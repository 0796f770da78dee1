// Stand-in for the zero-trust SDK's log (SFLogN): writes to Android's log.
package com.garsadex.sdk.utils;

import android.util.Log;

public class SFLogN {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
