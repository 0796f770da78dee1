/*
 * Initializes the detection engine while holding the presenter's lock, then configures and starts
 * silent liveness and reports the outcome to the view. DetectEngine is first initialized with
 * model data, the stored device id and the liveness type, and a false result ends the task with
 * FACE_INIT_FAIL. After that, the silent-liveness thresholds go to the native engine, bad image
 * types are set from preferences, detection is started, a warm-up frame is run, white balance is
 * enabled and onInitSuccess is called. Any Throwable along the way is reported as FACE_INIT_FAIL.
 */
package com.megvii.meglive_sdk;

import com.renlarel.org.face_sdk.detect.fmp.FmpDetectModelImpl;

public class ModelInitTask implements Runnable {
    public final DetectPresenter presenter;

    public ModelInitTask(DetectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            // Holding the presenter's lock keeps other code that synchronizes on it from using the
            // model mid-initialization.
            synchronized (this.presenter.lock) {
                FmpDetectModelImpl model = this.presenter.getModel();
                String modelName = this.presenter.config.modelName;
                String deviceId = Prefs.readDeviceId(this.presenter.getView().getContext());
                DetectPresenter detectPresenter = this.presenter;
                int livenessType = detectPresenter.livenessType;
                DetectConfig config = detectPresenter.config;
                // The result is discarded; the call only throws NullPointerException if getModel
                // returned null.
                model.getClass();
                boolean initialized = DetectEngine.getInstance().init(modelName, deviceId, livenessType, config.modelTimestamp, config.primaryModel, config.secondaryModel, config.tertiaryModel);
                // On failure the view is told once and nothing further is configured or started.
                if (!initialized) {
                    this.presenter.getView().initFailed(ResultCode.FACE_INIT_FAIL);
                    return;
                }
                // Thresholds are copied into locals before the native class lock is taken, so the
                // lock covers only the native call.
                SilentLiveConfig silentConfig = this.presenter.config.silentConfig;
                FmpDetectModelImpl silentModel = this.presenter.getModel();
                float blurThreshold = silentConfig.blurThreshold;
                float pitchThreshold = silentConfig.pitchThreshold;
                float yawThreshold = silentConfig.yawThreshold;
                float rollThreshold = silentConfig.rollThreshold;
                float brightnessMin = silentConfig.brightnessMin;
                float brightnessMax = silentConfig.brightnessMax;
                float occlusionThreshold = silentConfig.occlusionThreshold;
                float integrityThreshold = silentConfig.integrityThreshold;
                float eyeCloseThreshold = silentConfig.eyeCloseThreshold;
                float mouthOpenThreshold = silentConfig.mouthOpenThreshold;
                float faceMinRatio = silentConfig.faceMinRatio;
                float faceMaxRatio = silentConfig.faceMaxRatio;
                float centerThreshold = silentConfig.centerThreshold;
                int minFrameCount = silentConfig.minFrameCount;
                int maxFrameCount = silentConfig.maxFrameCount;
                boolean checkEyes = silentConfig.checkEyes;
                float stableThreshold = silentConfig.stableThreshold;
                silentModel.getClass();
                NativeSilentEngine configEngine = DetectEngine.getInstance().engine;
                // Locking on the NativeSilentEngine class serializes native calls across all
                // instances; with a handle of 0 the config call is skipped without any error.
                synchronized (NativeSilentEngine.class) {
                    long handle = configEngine.handle;
                    if (handle != 0L) {
                        configEngine.api.nativeSilentSetConfig(handle, blurThreshold, pitchThreshold, yawThreshold, rollThreshold, brightnessMin, brightnessMax, occlusionThreshold, integrityThreshold, eyeCloseThreshold, mouthOpenThreshold, faceMinRatio, faceMaxRatio, centerThreshold, minFrameCount, maxFrameCount, checkEyes, stableThreshold);
                    }
                }
                // The phase preference defaults to 0 when unset; the value is cast to Integer, so
                // a stored value of another type throws ClassCastException and reaches the catch
                // below.
                this.presenter.getModel().setBadImageTypesForMode(((Integer) Prefs.getPreference(this.presenter.getView().getContext(), "bad_image_phase", 0)).intValue(), SdkUtils.getBadImageTypes(this.presenter.getView().getContext()));
                this.presenter.getModel().getClass();
                NativeSilentEngine startEngine = DetectEngine.getInstance().engine;
                synchronized (NativeSilentEngine.class) {
                    long handle = startEngine.handle;
                    if (handle != 0L) {
                        // Detection starts only after the thresholds above have been pushed, so
                        // the native detector begins with them.
                        startEngine.api.nativeStartSilentLiveDetect(handle);
                    }
                }
                // Warm up the detector with a blank 640x480 NV21 frame
                this.presenter.getModel().detectSilentLiveness(new byte[460800], 640, 480, 90);
                // Both branches enable white balance: directly on the model when the device
                // supports it, otherwise through the presenter's static helper.
                if (SdkUtils.isWhiteBalanceSupported(this.presenter.getView().getContext())) {
                    this.presenter.getModel().setWhiteBalance(true);
                } else {
                    DetectPresenter.setWhiteBalance(this.presenter, true);
                }
                // Reached only when every step above succeeds.
                this.presenter.getView().onInitSuccess();
            }
        } catch (Throwable th) {
            // Catching Throwable also covers errors such as UnsatisfiedLinkError from native code,
            // so any failure still reaches the view.
            this.presenter.getView().initFailed(ResultCode.FACE_INIT_FAIL);
            th.printStackTrace();
        }
    }
}
