/*
 * Abstract base for models that start camera detection on a native handle and report status
 * through a callback.
 */
package com.renlarel.org.face_sdk.base;

import com.renlarel.org.action.fmp.liveness.lib.callback.IDetectStatusCallback;

public abstract class BaseModel {
    public abstract void startNativeCameraDetect(long handle, IDetectStatusCallback callback);
}
