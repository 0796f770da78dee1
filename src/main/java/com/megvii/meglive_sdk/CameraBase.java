/*
 * Base for camera back ends that keeps shared preview settings, a white balance schedule keyed by
 * frame index, and a worker thread. initCamera reads the schedule from preferences, starts a
 * HandlerThread and posts message 1 to it, where CameraMessageHandler handles it on that thread.
 * Later work also goes through sendMessage. release empties both handlers' queues and quits the
 * thread, and after that sendMessage reports false until initCamera runs again. Subclasses supply
 * preview, exposure, focus and capture.
 */
package com.megvii.meglive_sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CameraBase {
    /**
     * Keys match the white balance names used by android.hardware.Camera parameters, and the
     * values are the codes 0 to 8.
     */
    public static final Map<String, Integer> WHITE_BALANCE_MODES;

    static {
        WHITE_BALANCE_MODES = new HashMap<String, Integer>() {
            {
                this.put("off", 0);
                this.put("auto", 1);
                this.put("incandescent", 2);
                this.put("fluorescent", 3);
                this.put("warm-fluorescent", 4);
                this.put("daylight", 5);
                this.put("cloudy-daylight", 6);
                this.put("twilight", 7);
                this.put("shade", 8);
            }
        };
    }

    public String threadName;
    public StateListener listener;
    public HandlerThread workThread;
    public Handler mainHandler;
    public Handler workHandler;
    public int previewWidth;
    public int previewHeight;
    public int rotation;
    public Map<Integer, Integer> frameIndexMap = new HashMap();
    public File cacheFile;
    public int frameRate;
    public int exposureMode;
    public int lastError = -1000;
    /**
     * Frame index to white balance name, filled by initCamera; it is empty when no usable
     * preference is stored.
     */
    public Map<Integer, String> whiteBalanceNames = new HashMap();
    public boolean whiteBalanceEnabled = false;

    /**
     * Preview size, rotation, frame rate and exposure are copied from ConfigUtils at construction.
     * threadName comes from the runtime class, so the worker thread is named after the concrete
     * subclass.
     */
    public CameraBase() {
        this.previewWidth = ConfigUtils.previewWidth;
        this.previewHeight = ConfigUtils.previewHeight;
        this.rotation = ConfigUtils.rotation;
        this.frameRate = ConfigUtils.frameRate;
        this.exposureMode = ConfigUtils.exposureMode;
        this.threadName = this.getClass().getSimpleName();
    }

    public abstract void openCamera();

    public abstract CameraBase.CameraType getCameraType();

    public abstract void setDataListener(CameraBase.DataListener dataListener);

    public abstract void setPreviewCallback(CameraBase.PreviewCallback callback);

    public abstract void setStateListener(CameraBase.StateListener stateListener);

    public abstract void setPreviewTexture(SurfaceTexture texture);

    public abstract void startPreview();

    public abstract void stopPreview();

    public void initCamera(boolean frontCamera, Context context, final CameraBase.CameraEventListener eventListener) {
        // Frame index to white balance mode, as stored in the preferences
        Map<Integer, String> whiteBalance = new HashMap<>();
        // The stored JSON pairs two arrays by position, e.g.
        // {"sequence_frame":[3,7],"sequence":["daylight","shade"]} gives 3→daylight and 7→shade.
        String info = (String) SdkUtils.getPreference(context, "white_balance_info", (Object) "");
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject json = new JSONObject(info);
                JSONArray frames = json.getJSONArray("sequence_frame");
                JSONArray modes = json.getJSONArray("sequence");
                // Empty arrays or arrays of different lengths leave the map empty rather than
                // pairing them partially.
                if (frames.length() > 0 && modes.length() > 0 && frames.length() == modes.length()) {
                    for (int i = 0; i < frames.length(); ++i) {
                        whiteBalance.put(frames.optInt(i), modes.optString(i));
                    }
                }
            } catch (Throwable e) {
                // Malformed JSON or a missing array throws before the loop, so the map stays empty
                // and setup continues.
                e.printStackTrace();
            }
        }

        this.whiteBalanceNames = whiteBalance;
        this.whiteBalanceEnabled = ConfigUtils.isWhiteBalanceEnabled(context);
        this.workThread = new HandlerThread(this.threadName);
        this.workThread.start();
        // Messages sent to workHandler are handled on the worker thread by CameraMessageHandler.
        this.workHandler = new Handler(this.workThread.getLooper(), new CameraMessageHandler(this));
        this.mainHandler = new Handler(context.getMainLooper());
        // Message 1 is posted only after both handlers exist, so its handling can use mainHandler.
        this.sendMessage(1);

    }

    /**
     * Returns false when no worker handler exists, which is the case before initCamera and after
     * release.
     */
    public boolean sendMessage(int what) {
        Handler handler = this.workHandler;
        if (handler != null) {
            Message.obtain(handler, what).sendToTarget();
            return true;
        } else {
            return false;
        }
    }

    public void release() {
        if (this.isNonNull(this.mainHandler)) {
            this.mainHandler.removeCallbacksAndMessages(null);
        }

        if (this.isNonNull(this.workHandler)) {
            this.workHandler.removeCallbacksAndMessages(null);
        }

        if (this.isNonNull(this.workThread)) {
            this.workThread.quit();
        }

        // Nulling the fields makes later sendMessage calls return false, and a second release call
        // skips every step.
        this.workThread = null;
        this.workHandler = null;
        this.mainHandler = null;
    }

    public void reset() {
    }

    public abstract void switchCamera();

    public abstract void setExposure(int value);

    public abstract void lockExposure();

    public abstract void takePicture();

    public abstract void setRotation(int value);

    public boolean isNonNull(Object object) {
        return object != null;
    }

    public abstract void focus();

    public abstract void cancelFocus();

    /**
     * The default reports one camera.
     */
    public int getCameraCount(Context context) {
        return 1;
    }

    public abstract long getFrameInterval();

    public abstract int[] getFpsRange();

    public enum CameraType {
        Camera1,
        Camera2,
        A_CAMERA
    }

    public interface PreviewCallback {
        void onFrame(byte[] data);
    }

    public interface StateListener {
    }

    public interface CameraEventListener {
        void onStarted();

        void onPreviewSizes(ArrayList<Camera.Size> sizes);

        void onStopped();

        void onError();
    }

    public interface DataListener {
    }
}
