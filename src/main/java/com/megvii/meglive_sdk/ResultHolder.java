/*
 * Holds a face configuration and serves as a camera data listener, whose interface has no methods.
 */
package com.megvii.meglive_sdk;

public class ResultHolder implements CameraBase.DataListener {
    public LivenessConfig.FaceConfig config;

    public ResultHolder(LivenessConfig.FaceConfig config) {
        this.config = config;
    }
}
