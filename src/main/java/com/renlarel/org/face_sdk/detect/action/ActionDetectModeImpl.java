/*
 * Wraps a native action-liveness detector reached through the shared w0 singleton, whose field a
 * holds an h object carrying the native handle in b and the native caller in a. Every method
 * except startNativeCameraDetect locks on h.class, reads the handle inside the lock, returns early
 * when it is 0 and otherwise forwards to the native caller. Because they share that lock, frame
 * detection and the three setters never run at the same time. startNativeCameraDetect instead
 * passes the camera handle and callback straight to w0.a() with no lock and no handle check.
 */
package com.renlarel.org.face_sdk.detect.action;

import com.renlarel.org.action.fmp.liveness.lib.callback.IDetectStatusCallback;
import com.renlarel.org.face_sdk.base.BaseModel;
import com.megvii.meglive_sdk.g2;
import com.megvii.meglive_sdk.h;
import com.megvii.meglive_sdk.o0;
import com.megvii.meglive_sdk.w0;

public class ActionDetectModeImpl extends BaseModel {

    /**
     * Unlike the other methods here, this takes no lock on h.class and does not check for a zero
     * handle first.
     */
    @Override
    public void startNativeCameraDetect(long cameraSurfaceHandle, IDetectStatusCallback callback) {
        w0.a().a(cameraSurfaceHandle, callback);
    }
    /**
     * 根据图像数据检测人脸行为动作
     */
    public g2 detectAction(byte[] imageData, int rotation,
                                           int width, int height) {
        h actionDetectNative = w0.a().a;
        // Holding h.class across the detect call and every getter keeps all the values read below
        // tied to this frame, so another thread's detect call cannot run between them.
        synchronized (h.class) {
            g2 result = new g2();
            long detectHandle = actionDetectNative.b;
            // A zero handle returns null instead of a result, so callers must check for null
            // before using the result.
            if (detectHandle == 0) {
                return null;
            }
            // The native call takes width and height before rotation, which is not the order of
            // this method's parameters.
            actionDetectNative.a.nativeActionLiveDetect(detectHandle, imageData,
                    width, height, rotation);
            int step = actionDetectNative.a.getActionCurrentStep(actionDetectNative.b);
            result.a = step;
            result.h = actionDetectNative.a.getActionDetectFailedType(actionDetectNative.b);
            float[] faceRectValues = actionDetectNative.a.nativeGetCurFaceRect(
                    actionDetectNative.b);
            result.i = faceRectValues;
            result.j =
                    actionDetectNative.a.getFailedValue(actionDetectNative.b);
            // The step read above decides what else is filled in: step 0 adds the quality error
            // type in b, step 1 adds the index, selected action, timeout, detect time and count in
            // c to g, and any other step leaves those fields as constructed.
            if (step == 0) {
                result.b = actionDetectNative.a.getActionQualityErrorType(
                        actionDetectNative.b);
            } else if (step == 1) {
                result.c = actionDetectNative.a.getCurrentActionIndex(
                        actionDetectNative.b);
                result.d = actionDetectNative.a.getSelectedAction(actionDetectNative.b);
                result.e = actionDetectNative.a.getActionTimeout(actionDetectNative.b);
                result.g = actionDetectNative.a.getDetectTime(actionDetectNative.b);
                result.f = actionDetectNative.a.getActionCount(actionDetectNative.b);
            }
            return result;
        }
    }

    public void setImageConfig(o0 actionImageConfig) {
        h actionDetectNative = w0.a().a;
        synchronized (h.class) {
            long handle = actionDetectNative.b;
            if (handle == 0) {
                return;
            }
            // The six config fields a to f are passed in order; a null config throws
            // NullPointerException here, after the handle check.
            actionDetectNative.a.nativeSetImageConfig(handle, actionImageConfig.a,actionImageConfig.b,actionImageConfig.c,actionImageConfig.d,actionImageConfig.e,actionImageConfig.f);
        }
    }

    public void setWhiteBalance(boolean enable) {
        h actionDetectNative = w0.a().a;
        synchronized (h.class) {
            long handle = actionDetectNative.b;
            if (handle == 0) {
                return;
            }
            actionDetectNative.a.nativeEnableWhiteBalance(handle,
                    enable);
        }
    }

    public void setBadImageTypes(int[] badImageTypes) {
        w0 manager = w0.a();
        // A null or empty array returns before the lock is taken, so it never reaches native code.
        if (badImageTypes == null || badImageTypes.length <= 0) {
            return;
        }
        h actionDetectNative = manager.a;
        synchronized (h.class) {
            long handle = actionDetectNative.b;
            if (handle == 0) {
                return;
            }
            actionDetectNative.a.nativeSetBadImageTypes(handle,
                    badImageTypes);
        }
    }
}
