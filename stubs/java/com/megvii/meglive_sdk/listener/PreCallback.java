// Stand-in for the face liveness SDK's PreCallback: told when preparation starts and how it ended
// (code 1000 = ready to detect).
package com.megvii.meglive_sdk.listener;

public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
