/*
 * Wraps the native silent-liveness detector held in field a of the s1 singleton, with the native
 * handle in b and the native caller in a. Per-frame detection, delta info, bad-image types and
 * white balance all lock on x.class and return early when the handle is 0, giving null, an empty
 * string or nothing. Starting native camera detection does neither. detectSilentLiveness runs one
 * frame and then reads results that depend on the current step, while getSilentDeltaInfo asks the
 * same native caller for a delta string built from the frame results and NV21 buffers the caller
 * passes in.
 */
package com.renlarel.org.face_sdk.detect.fmp;

import com.renlarel.org.action.fmp.liveness.lib.callback.IDetectStatusCallback;
import com.renlarel.org.face_sdk.base.BaseModel;
import com.megvii.meglive_sdk.l2;
import com.megvii.meglive_sdk.s1;
import com.megvii.meglive_sdk.x;

public class FmpDetectModelImpl extends BaseModel {

    @Override
    public void startNativeCameraDetect(long cameraDetectRetHandle, IDetectStatusCallback callback) {
        s1 manager = s1.a();
        x fmpDetectNative = manager.a;
        // The fixed argument 1 is passed along with the handle from b, which is read here without
        // the lock or a zero check.
        fmpDetectNative.a.nativeStartFMPLiveDetectWithNDKCamera(fmpDetectNative.b,1,cameraDetectRetHandle, callback);
    }
    /**
     * 静默活体检测
     */
    public l2 detectSilentLiveness(byte[] imageData, int rotation,
                                                     int width, int height) {
        x fmpDetectNative = s1.a().a;
        // The lock keeps the detect call and the getters after it on the same frame, so another
        // thread cannot run a detect call between them.
        synchronized (x.class) {
            l2 result = new l2();
            long detectHandle = fmpDetectNative.b;
            if (detectHandle == 0) {
                return null;
            }
            // Argument order is rotation, width, height here, the reverse of the action detector's
            // width, height, rotation.
            fmpDetectNative.a.nativeSilentLiveDetect(detectHandle, imageData,
                    rotation, width, height);
            int step = fmpDetectNative.a.getSilentCurrentStep(fmpDetectNative.b);
            result.a = step;
            float[] faceRectValues = fmpDetectNative.a.nativeGetCurFaceRect(
                    fmpDetectNative.b);
            result.f = faceRectValues;
            // The failed value is read at every step and stored in g.
            String failScore = fmpDetectNative.a.getFailedValue(
                    fmpDetectNative.b);
            result.g = failScore;
            if (step == 0) {
                int qualityResult = fmpDetectNative.a
                        .getSilentQualityErrorType(fmpDetectNative.b);
                result.b = qualityResult;
                // At step 0, a quality result of 1 stores an empty string in e; any other result
                // stores a second read of the failed value in e.
                if (qualityResult != 1) {
                    failScore = fmpDetectNative.a.getFailedValue(
                            fmpDetectNative.b);
                } else {
                    failScore = "";
                }
                result.e = failScore;

            } else if (step == 1) {
                int progress = fmpDetectNative.a.getProgress(
                        fmpDetectNative.b);
                result.d = progress;

            } else if (step == 2){
                int result_state = fmpDetectNative.a
                        .getSilentDetectFailedType(fmpDetectNative.b);
                result.c = result_state;

            }
            return result;
        }
    }

    /**
     * 获取静默检测的 delta 信息，空的图像数据以空字节数组代替
     */
    public String getSilentDeltaInfo(String isFinish, boolean onlyInitColorful,
                                     boolean finalFrameResult,
                                     String frameResultInfo, String colorful, byte[] nv21,
                                     byte[] nv21Front, byte[] nv21Back, int rotation, int deviceType) {
        x fmpDetectNative = s1.a().a;
        synchronized (x.class) {
            long detectHandle = fmpDetectNative.b;
            if (detectHandle == 0) {
                // A zero handle returns an empty string rather than null, unlike
                // detectSilentLiveness.
                return "";
            }
            // Only nv21 and nv21Front are replaced when null; nv21Back is passed to native code
            // unchanged, even if it is null.
            byte[] nv21Bytes = nv21 == null ? "".getBytes():nv21;
            byte[] nv21FrontBytes = nv21Front == null ? "".getBytes():nv21Front;
            return fmpDetectNative.a.getSilentDeltaInfo(
                    detectHandle, isFinish, onlyInitColorful,
                    finalFrameResult, frameResultInfo, colorful,
                    nv21Bytes, nv21FrontBytes, nv21Back, rotation, deviceType);
        }
    }

    public void setBadImageTypesForMode(int mode, int[] badImageTypes) {
        s1 manager = s1.a();
        // A null or empty array returns before the lock is taken and never reaches native code.
        if (badImageTypes == null || badImageTypes.length <= 0) {
            return;
        }
        x fmpDetectNative = manager.a;
        synchronized (x.class) {
            long handle = fmpDetectNative.b;
            if (handle == 0) {
                return;
            }
            // The mode is passed through with the types, so each mode can have its own list.
            fmpDetectNative.a.nativeSetBadImageTypes(handle,mode,badImageTypes);
        }
    }

    public void setWhiteBalance(boolean enable) {
        x fmpDetectNative = s1.a().a;
        synchronized (x.class) {
            long handle = fmpDetectNative.b;
            if (handle == 0) {
                return;
            }
            fmpDetectNative.a.nativeEnableWhiteBalance(handle,
                    enable);
        }
    }
}
