// Stand-in for the face liveness SDK's DetectCallback: told how a detection ended (code 1000 = a
// live face, with its data to verify on the server).
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
