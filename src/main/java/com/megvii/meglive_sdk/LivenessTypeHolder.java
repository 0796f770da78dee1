/*
 * Mutable holder of liveness settings kept in public fields with defaults: action sequence and
 * counts, timeout and retries, face-quality thresholds, gravity bounds, frame and preview sizes,
 * colour levels and feature flags. Callers read and write the fields directly, and the getters
 * return the live arrays and flag, not copies.
 */
package com.megvii.meglive_sdk;

public class LivenessTypeHolder {
    /**
     * Starts out null and has no default sequence, unlike the scalar settings.
     */
    public int[] actionSequence;
    public String[] actionNames;
    public int detectMode = 1;
    public int cameraIndex = -1;
    /**
     * The default of 3 lies within the default range of minActionCount 2 to maxActionCount 4.
     */
    public int actionCount = 3;
    public int timeoutSeconds = 60;
    public int retryLimit = 2;
    public int maxActionCount = 4;
    public int minActionCount = 2;
    public String extraInfo = "";
    public String configVersion = "521";
    public float qualityThreshold = 0.8f;
    public float gravityUpperThreshold = 8.8f;
    /**
     * The default of 8.0 matches the y-axis threshold used by TiltSensorMonitor.isTiltSafe and the
     * initial reading in SharedTiltListener.
     */
    public float gravityLowerThreshold = 8.0f;
    public int maxFrameCount = 120;
    public int checkLevel = 1;
    public int flashMode = 0;
    public float minFaceRatio = 0.2f;
    public float maxFaceRatio = 0.8f;
    public float blurThreshold = 0.8f;
    public float pitchThreshold = 0.3f;
    public float yawThreshold = 0.3f;
    public float maxBrightness = 220.0f;
    public float minBrightness = 70.0f;
    public float occlusionThreshold = 0.45f;
    public float integrityThreshold = 0.8f;
    public float eyeCloseThreshold = 0.2f;
    public float mouthOpenThreshold = 0.15f;
    public float centerOffsetThreshold = 0.5f;
    public float faceSizeThreshold = 0.4f;
    public int stableFrameCount = 2;
    public int skipFrameCount = 0;
    public int maxRetryCount = 3;
    public boolean showProgress = false;
    public boolean verticalCheckEnabled = false;
    public boolean soundEnabled = false;
    public boolean vibrateEnabled = false;
    public boolean logEnabled = false;
    public boolean debugEnabled = false;
    public boolean saveImageEnabled = false;
    public boolean flashEnabled = false;
    public boolean mirrorEnabled = false;
    public boolean fullScreenEnabled = false;
    public int uploadMode = 0;
    public boolean customUiEnabled = false;
    public int colorTimeoutFrames = 120;
    public float colorDuration = 120.0f;
    public int minFps = 30;
    public int maxFps = 30;
    public int redLevel = 128;
    public int greenLevel = 128;
    public int blueLevel = 128;
    public int alphaLevel = 128;
    public float brightnessScale = 1.0f;
    public boolean highResolutionEnabled = false;
    /**
     * Width and height pairs; the getters return these same arrays, so changing a returned array
     * changes the holder.
     */
    public int[] frameSize = {640, 480};
    public int[] previewSize = {640, 480};
    public int cameraFacing = 1;
    public boolean encryptEnabled = false;
    public boolean compressEnabled = false;
    public boolean watermarkEnabled = false;
    public int startOffset = 0;
    public boolean autoFocusEnabled = false;
    public boolean retryOnFail = false;
    public boolean protectorEnabled = false;

    public int[] getFrameSize() {
        return frameSize;
    }

    public int[] getPreviewSize() {
        return previewSize;
    }

    /**
     * ProtectorLoader reads this flag to decide whether to look up the protector class, so with
     * the default false nothing is loaded.
     */
    public boolean isProtectorEnabled() {
        return protectorEnabled;
    }
}
