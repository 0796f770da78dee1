/*
 * Java bindings to a native action-liveness detector, with no Java logic of its own. Only
 * nativeCreateActionHandle takes no handle; it returns a long, and every other method takes a long
 * handle as its first argument. The other methods configure that handle (models, action queue,
 * image, mirror and bad-image settings, white balance), feed it camera frames, query detection
 * state and results such as best images and failure details, and reset, stop or release it.
 */
package com.renlarel.org.action.fmp.liveness.lib.jni;

import com.renlarel.org.action.fmp.liveness.lib.callback.IDetectStatusCallback;

public class RenlaRelActionLiveDetector {
    public native int getActionDetectFailedType(long handle);

    public native long getActionTimeout(long handle);

    public native int getActionCount(long handle);

    public native int getActionCurrentStep(long handle);

    public native int getSelectedAction(long handle);

    public native String getFailedValue(long handle);

    public native int getActionQualityErrorType(long handle);

    public native int getCurrentActionIndex(long handle);

    /**
     * The int array gives the action sequence to run; nativeGetCurActionQueue reads the current
     * queue back in the same int form.
     */
    public native void nativeResetActionQueue(long handle, int[] actionQueue);

    public native int[] nativeGetCurActionQueue(long handle);

    public native int[] nativeGetCurFaceRect(long handle);

    /**
     * Takes three model buffers as raw bytes and reports success as a boolean, so a caller can
     * check the result before detecting.
     */
    public native boolean nativeLoadActionModel(long handle, byte[] firstModel, byte[] secondModel, byte[] thirdModel);

    public native void nativeSetBadImageTypes(long handle, int[] badImageTypes);

    public native void nativeEnableWhiteBalance(long handle, boolean enable);

    public native void nativeSetImageConfig(long handle, int setting1, int setting2, int setting3, int setting4, int setting5, int setting6);

    public native void nativeSetActionConfig(long handle, int mode, boolean option1, boolean option2, boolean option3, boolean option4, boolean option5, boolean option6, boolean option7, boolean option8);

    public native void nativeSetMirrorConfig(long handle, float value1, float value2, float value3, float value4, float value5, float value6, float value7, float value8, float value9, float value10, float value11, float value12, float value13, int count1, int count2, boolean enabled, float scale);

    /**
     * Given the name, do not use the handle again after this call.
     */
    public native void nativeActionRelease(long handle);

    public native byte[] nativeActionGetImageBest(long handle);

    public native byte[] nativeActionGetMirrorImageBest(long handle);

    public native void nativeActionDetectReset(long handle);

    /**
     * One call per frame: the raw bytes come with the width, height and rotation needed to read
     * them, and the method returns nothing, so results are read afterwards through the getter
     * methods.
     */
    public native void nativeActionLiveDetect(long handle, byte[] frame, int width, int height, int rotation);

    /**
     * The two flags, the two ints, the config and extra strings and the initial action array are
     * all fixed when the handle is made.
     */
    public native long nativeCreateActionHandle(boolean firstFlag, boolean secondFlag, int firstValue, int secondValue, String config, int[] actions, String extra);

    public native void nativeStartActionLiveDetect(long handle);

    public native void nativeStopActionLiveDetect(long handle);

    /**
     * Combines the handle's state with the given strings, flag, video and image bytes and image
     * size into one string.
     */
    public native String getActionDeltaInfo(long handle, String info, boolean flag, String firstExtra, String secondExtra, byte[] videoData, byte[] imageData, int width, int height);

    public native long getDetectTime(long handle);

    /**
     * Unlike nativeActionLiveDetect, frames come from the camera named by cameraId, and status
     * goes to the given callback; the boolean reports whether the start succeeded.
     */
    public final native boolean nativeStartActionLiveDetectWithNDKCamera(long handle, int cameraId, long timeout, IDetectStatusCallback callback);

}
