/*
 * Loads two native libraries at class initialization and ignores any Throwable, so a failed first
 * load skips the second; LOAD_STATE is 0 either way.
 */
package com.megvii.meglive_sdk;

/**
 * 加载本地库
 */

public class NativeLibraryLoader {
    public static final int LOAD_STATE;

    static {
        LOAD_STATE = 0;
        try {
            System.loadLibrary("csgface3org");
            System.loadLibrary("FaceActionFmpJniorg");
        } catch (Throwable e) {
        }
    }
}
