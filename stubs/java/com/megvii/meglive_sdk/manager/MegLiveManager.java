// Stand-in for the face liveness SDK's MegLiveManager (camera plus the vendor's licence server).
// The licence server always refuses this build: preDetect reports a licence failure, never 1000, and
// startDetect reports the same failure. No key, setting or call passes it.
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {
    private static final int LICENCE_FAILURE = 4200;
    private static final String LICENCE_MESSAGE = "AUTHENTICATION_FAIL{license_error}";
    private static final MegLiveManager INSTANCE = new MegLiveManager();
    private String bizToken;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, String bizToken, String language, String host, String modelPath, PreCallback callback) {
        this.bizToken = bizToken;
        callback.onPreStart();
        callback.onPreFinish(bizToken, LICENCE_FAILURE, LICENCE_MESSAGE);
    }

    public void setVerticalDetectionType(int type) {
        // Detection never runs (the licence is refused), so the type has nothing to act on.
    }

    public void startDetect(DetectCallback callback) {
        callback.onDetectFinish(bizToken, LICENCE_FAILURE, LICENCE_MESSAGE, "");
    }
}
