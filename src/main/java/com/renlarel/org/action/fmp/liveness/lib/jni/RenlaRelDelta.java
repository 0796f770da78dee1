/*
 * Static native helpers: white balance over raw image bytes of a given size with int parameters,
 * JSON string encoding, keyed decoding to bytes, and log building without video.
 */
package com.renlarel.org.action.fmp.liveness.lib.jni;

public class RenlaRelDelta {
    public static native byte[] autoWhite(byte[] image, int width, int height, int[] params);

    public static native String encodeJsonStr(String json);

    public static native byte[] decodeJsonStr(String data, byte[] key);

    public static native String getSdkLogWithoutVideo(String log, String token, String extra);
}
