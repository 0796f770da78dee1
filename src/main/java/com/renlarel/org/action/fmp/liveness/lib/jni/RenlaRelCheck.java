/*
 * Static native calls that set a licence from a string or a path, read a licence's expiry time,
 * and get a context string for a key and data.
 */
package com.renlarel.org.action.fmp.liveness.lib.jni;

public class RenlaRelCheck {
    public static native int nativeSetLicence(String licence);

    public static native int nativeSetLicencePath(String licencePath);

    public static native long nativeGetExpireTime(String licence);

    public static native String nativeGetContext(String key, String data);
}
