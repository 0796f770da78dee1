/*
 * Drives a face liveness check. onPreviewFrame queues camera frames, and a worker thread (or the
 * camera's native path) runs the action detector on them. handleDetectResult then moves a state
 * machine through the mirror, white balance, action and finish states, recording video, saving
 * stills and sending track events as the state changes. Completion waits on two flags guarded by
 * the presenter's monitor: hdFrameReady (the video side is done) and liveCompleted (the HD frame
 * was captured, the action failed, or HD capture is off); whichever setter finds the other flag
 * already set calls finishDetect. buildDetectInfo later packs the collected video, image, sensor
 * and action data through the native detector into the result string. init runs before
 * startDetect, and detach releases the native handle and the temp files.
 */
package com.megvii.meglive_sdk;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.text.TextUtils;

import com.renlarel.org.action.fmp.liveness.lib.callback.IDetectStatusCallback;
import com.renlarel.org.face_sdk.base.DetectBasePresenter;
import com.renlarel.org.face_sdk.detect.action.ActionDetectModeImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessDetectPresenter extends DetectBasePresenter<DetectView, ActionDetectModeImpl> implements FrameDetector.Callback, CameraEngine.CameraEventListener, CameraEngine.FrameCallback, IDetectStatusCallback {
    /**
     * Window in milliseconds after startDetect during which mirror frames are tilt-checked when
     * lightMode is 0; with lightMode 1 the check has no window.
     */
    private static final int CHANGE_TIME = 2000;
    /**
     * Per-session settings copied from the view in init; its actionQueue is overwritten when an
     * action fails and read back by buildDetectInfo.
     */
    public DetectConfig detectConfig;
    /**
     * Worker that feeds queued frames to the detector; it stays null on the native camera path and
     * is cleared by stopDetect.
     */
    public FrameProcessThread frameThread;
    public int actionState = -1;//-1 initial; 0 mirror; 1 action; 2 action failed; 3 finished; 4 white balance
    /**
     * State from the previous frame; handleDetectResult does its transition work only when the new
     * actionState differs from this.
     */
    public int lastActionState = -1;
    /**
     * prevActionIndex and actionIndex hold the result's lastActionIndex and actionIndex from the
     * last index change. Both are reset to -1 on entering the mirror state, and a prevActionIndex
     * of -1 suppresses the pass event and the still for the next change.
     */
    public int prevActionIndex = -1;
    public int actionIndex = -1;
    /**
     * Last mirror error code that produced a fail_mirror event, so a run of the same code is
     * reported only once.
     */
    public int lastFailedAction = -1;
    public int maxTryTimes = 10;
    /**
     * 1 tilt-checks every mirror frame; 0 checks only the frames within CHANGE_TIME of
     * startDetect.
     */
    public int lightMode = 0;
    /**
     * Collects motion data and receives the face box and current step on each frame; it stays null
     * unless sensors are enabled in init.
     */
    public SensorCtrlBridge sensorCtrlBridge;
    public long lastActionTime = 0;
    /**
     * Set on entering the white balance state; once it is non-zero it also drives the overall
     * timeout check at the top of handleDetectResult for every later frame.
     */
    public long mirrorStartTime = 0;
    /**
     * Base file name for saved stills and the HD image: the biz token, or the current time in
     * milliseconds when the token is empty.
     */
    public String imageSuffix;
    public String projectName = "";
    public TiltSensorMonitor motionChecker;
    /**
     * When true, each recorder gets a BlurTask bound to a status listener, which lets the stop of
     * the action recorder complete the detection through mirrorCallback.
     */
    public boolean useDetectListener = true;
    public String videoPath = "";
    /**
     * Code from the latest state-changing result and passed to onFinish; finishDetect sets it to
     * 11 when the local video check fails.
     */
    public int resultCode = -1;
    public String tempDir = "";
    /**
     * 1 records video and saves stills, 2 records video only, 3 saves stills only; every mode also
     * needs a non-empty video path from the view.
     */
    public int detectMode = 0;
    public boolean uploadEnabled = false;
    public boolean hdImageEnabled = false;
    /**
     * hdFrameReady and liveCompleted form the completion pair; each is set under the presenter's
     * monitor, and whoever sets the second calls finishDetect.
     */
    public boolean hdFrameReady = false;
    public boolean liveCompleted = false;
    /**
     * HD image bytes filled by onFrame; it starts empty and is passed to the native call only when
     * imageSaveMode is 1.
     */
    public byte[] hdImageBytes = "".getBytes();
    /**
     * 1 embeds the HD image bytes in the native result and then deletes the HD file; 2 lists the
     * HD file in hdMediaFiles instead.
     */
    public int imageSaveMode = 1;
    public boolean checkLocalVideo = false;
    public boolean nativeCameraDetect = false;

    public Object lock = new Object();

    /**
     * Stills and the action video gathered for generateLocalFileInfo; hdMediaFiles gets the HD
     * image only in imageSaveMode 2.
     */
    public List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    public List<MediaFile> hdMediaFiles = new ArrayList<MediaFile>();
    public FrameRecorder videoRecorder;
    public String hdImagePath = null;
    /**
     * Counts white balance frames; each new count is passed to the camera's setRotation.
     */
    public int mirrorFrameCount = 0;
    /**
     * Built in finishDetect when either media list has entries; otherwise it stays null.
     */
    public LivenessResult localFileInfo = null;

    /**
     * Completes the success path once recording ends. When the action recorder's BlurTask reports
     * a stop while actionState is 3, it marks the video side ready and finishes if liveCompleted
     * is already set.
     */
    public final StatusEvent.Listener mirrorCallback = new StatusEvent.Listener() {
        @Override
        public void onStart(StatusEvent event) {
        }

        @Override
        public void onStop(StatusEvent event) {
            if (event instanceof BlurTask && actionState == 3) {
                synchronized (LivenessDetectPresenter.this) {
                    hdFrameReady = true;
                    if (liveCompleted) {
                        finishDetect();
                    }
                }
                // With actionState back at -1, a repeated stop event fails the state check and is
                // ignored unless a new result sets 3 again.
                actionState = -1;

            }
        }

        @Override
        public void onFail(StatusEvent event) {
        }
    };

    /**
     * Hands the outcome to the view. When there is a video path and recording is enabled, it can
     * validate the mp4 and then adds the video to mediaFiles. It builds localFileInfo when any
     * media exists and finally calls onFinish with resultCode. Every shown caller holds the
     * presenter's monitor. Any Throwable is printed and swallowed.
     */
    public final void finishDetect() {
        try {
            getView().updateStatus(actionState, -1, resultCode);
            getView().clearOverlay();
            if (!TextUtils.isEmpty(getView().getVideoPath())) {
                if (isDetectEnabled()) {
                    // An invalid local video ends the session with code 11 after a
                    // local_video_detect_fail event, skipping the video entry and localFileInfo.
                    if (checkLocalVideo && !SdkUtils.isValidMp4(videoPath)) {
                        resultCode = 11;
                        LogConfig.project = projectName;
                        DetectConfig dConfig = detectConfig;
                        String bizToken = dConfig.bizToken;
                        int livenessType = dConfig.livenessType;
                        JSONObject event;
                        try {
                            event = new JSONObject();
                            event.put("type", "track");
                            event.put("project", LogConfig.project);
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("time", System.currentTimeMillis());
                            event.put("event", "local_video_detect_fail");
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", livenessType);
                            properties.put("biz_token", bizToken);
                            properties.put("try_times", 0);
                            properties.put("index", ++LogConfig.eventIndex);
                            event.put("properties", properties);
                            LogConfig.lastEvent = "local_video_detect_fail";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                        ConfigUtils.reportEvent(event);
                        if (getView() != null) {
                            getView().onFinish(resultCode);
                        }
                        return;
                    }
                    // The action video is appended after any stills that saveFrameImage added
                    // during detection.
                    MediaFile videoFile = new MediaFile(videoPath, "video", "", false);
                    mediaFiles.add(videoFile);
                }
                // Both branches make the same call, so localFileInfo is built whenever either list
                // is non-empty.
                if (mediaFiles != null && mediaFiles.size() > 0) {
                    this.localFileInfo = generateLocalFileInfo(detectConfig.livenessType, uploadEnabled, mediaFiles, hdMediaFiles, getView().getVideoPath(), true);
                } else if (hdMediaFiles != null && hdMediaFiles.size() > 0) {
                    this.localFileInfo = generateLocalFileInfo(detectConfig.livenessType, uploadEnabled, mediaFiles, hdMediaFiles, getView().getVideoPath(), true);
                }
            }
            if (getView() != null) {
                getView().onFinish(resultCode);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Output path of the white balance recorder; it is set when the state leaves 4, and
     * buildDetectInfo reads the file and then deletes it.
     */
    public String balanceVideoPath = null;

    /**
     * Listener for the white balance recorder; it does nothing, so stopping that recorder starts
     * no completion step.
     */
    public final StatusEvent.Listener balanceCallback = new EmptyStatusCallback();

    /**
     * Applies one detector result to the presenter; FrameProcessThread calls it for each frame it
     * processes. When actionType differs from the previous frame's state, it first does the
     * transition work, then the per-frame work for the current state (recording, tips, index
     * tracking). Transitions drive recording: leaving 4 stops the white balance recorder, entering
     * 1 starts the action recorder, and the finish branch stops it.
     */
    public static void handleDetectResult(LivenessDetectPresenter presenter, DetectResult result, final byte[] imageData) {

        result.toString();
        int actionType;
        // The overall timeout is measured from entering white balance. Past the limit, onTimeout
        // is called on every frame and the frame is still processed.
        if (presenter.mirrorStartTime != 0) {
            if (System.currentTimeMillis() - presenter.mirrorStartTime > ConfigUtils.getTimeout(presenter.getView().getContext())) {
                presenter.getView().onTimeout();
            }
        }
        presenter.actionState = result.actionType;
        // The sensor bridge takes the face box as four values, so result.faceRect must hold at
        // least four.
        if (presenter.sensorCtrlBridge != null) {
            presenter.sensorCtrlBridge.setFaceRect(result.faceRect[0], result.faceRect[1], result.faceRect[2], result.faceRect[3]);
        }
        actionType = presenter.actionState;
        if (actionType != presenter.lastActionState) {
            if (presenter.sensorCtrlBridge != null) {
                // Any state value outside 0 to 4 falls back to the look-mirror step ordinal.
                DetectStep step = DetectStep.DetectStepLookMirror;
                switch (actionType) {
                    case 0:
                        step = DetectStep.DetectStepLookMirror;
                        break;
                    case 1:
                        step = DetectStep.DetectStepOnlyAction;
                        break;
                    case 2:
                        step = DetectStep.DetectStepActionFailure;
                        break;
                    case 3:
                        step = DetectStep.DetectStepFinish;
                        break;
                    case 4:
                        step = DetectStep.DetectStepWhiteBalance;
                        break;
                }
                presenter.sensorCtrlBridge.setCurStep(step.ordinal());
            }
            // resultCode is refreshed from the result only when the state changes.
            presenter.resultCode = result.resultCode;

            // Leaving white balance stops its recorder and keeps the output path for
            // buildDetectInfo. Clearing the field also ends the per-frame balance writes below.
            if (presenter.lastActionState == 4) {
                if (presenter.isSupportBalance()) {
                    try {
                        if (presenter.balanceRecorder != null) {
                            presenter.balanceRecorder.stop();
                            presenter.balanceVideoPath = presenter.balanceRecorder.outputPath;
                            presenter.balanceRecorder = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            switch (presenter.actionState) {
                // Entering mirror resets both action indices, so the first index change of the
                // next action saves no still and sends no pass event.
                case 0: {
                    presenter.actionIndex = -1;
                    presenter.prevActionIndex = -1;
                    presenter.getView().updateTip(0);
                    presenter.getView().updateStatus(presenter.actionState, -1, -1);
                    // Only a return from the action state reports enter_mirror here and discards
                    // the collected sensor data; FrameProcessThread reports the first entry.
                    if (presenter.lastActionState == 1) {
                        LogConfig.project = presenter.projectName;
                        DetectConfig dConfig = presenter.detectConfig;
                        String bizToken = dConfig.bizToken;
                        int livenessType = dConfig.livenessType;
                        JSONObject event;
                        try {
                            event = new JSONObject();
                            event.put("type", "track");
                            event.put("project", LogConfig.project);
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("time", System.currentTimeMillis());
                            event.put("event", "enter_mirror");
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", livenessType);
                            properties.put("biz_token", bizToken);
                            properties.put("try_times", 0);
                            properties.put("index", ++LogConfig.eventIndex);
                            event.put("properties", properties);
                            LogConfig.lastEvent = "enter_mirror";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                        ConfigUtils.reportEvent(event);
                        if (presenter.sensorCtrlBridge != null) {
                            presenter.sensorCtrlBridge.clearData();
                        }

                    }

                    break;
                }
                case 1: {
                    // When recording is enabled, entering the action state starts a new recorder
                    // named by the biz token. A failure is printed and detection carries on.
                    if (presenter.isDetectEnabled()) {
                        try {
                            presenter.videoRecorder = new FrameRecorder(presenter.getView().getContext(), presenter.detectConfig.bizToken);
                            if (presenter.useDetectListener) {
                                // constructed only for its effect on the recorder
                                new BlurTask(presenter.videoRecorder, presenter.mirrorCallback, presenter.mCameraManager.previewWidth, presenter.mCameraManager.previewHeight);
                            }
                            presenter.videoRecorder.prepare();
                            presenter.videoRecorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Passing the mirror and entering the action are reported as two separate
                    // stage events.
                    LogConfig.project = presenter.projectName;
                    LogConfig logger = LogConfig.Holder.instance;
                    DetectConfig dConfig = presenter.detectConfig;
                    ConfigUtils.reportEvent(logger.stageEvent("pass_mirror", dConfig.bizToken, dConfig.livenessType));
                    LogConfig.project = presenter.projectName;
                    dConfig = presenter.detectConfig;
                    ConfigUtils.reportEvent(logger.stageEvent("enter_action", dConfig.bizToken, dConfig.livenessType));
                    break;
                }
                // A failed action reports two events, then copies the native detector's current
                // action queue into detectConfig for buildDetectInfo. A released handle (0) stores
                // null.
                case 2: {
                    LogConfig.project = presenter.projectName;
                    LogConfig logger = LogConfig.Holder.instance;
                    ConfigUtils.reportEvent(logger.actionEvent("fail", presenter.prevActionIndex, presenter.actionIndex, presenter.detectConfig.bizToken));
                    LogConfig.project = presenter.projectName;
                    ConfigUtils.reportEvent(logger.failedActionEvent("failed_action", presenter.detectConfig.bizToken, presenter.resultCode));
                    DetectConfig dConfig = presenter.detectConfig;
                    ActionDetector detector = ActionDetectorManager.getInstance().detector;
                    int[] tempActionQueue;
                    // Every native call in this class runs under the ActionDetector class lock, so
                    // detach cannot release the handle in the middle of a call.
                    synchronized (ActionDetector.class) {
                        long handle = detector.handle;
                        tempActionQueue = handle == 0L ? null : detector.nativeApi.nativeGetCurActionQueue(handle);
                    }
                    dConfig.actionQueue = tempActionQueue;
                    presenter.getView().showFailure(presenter.resultCode);
                    break;
                }
                // Entering white balance starts the clock for both the overall timeout and the
                // white balance timeout.
                case 4:
                    presenter.mirrorStartTime = System.currentTimeMillis();
                    break;
                // Every other state, including 3, ends the action phase: it saves a still when
                // enabled, reports pass or fail, and stops the action recording.
                default: {
                    presenter.saveFrameImage(imageData, presenter.getCameraWidth(), presenter.getCameraHeight(), presenter.imageSuffix + presenter.actionIndex, presenter.prevActionIndex);
                    DetectConfig dConfig;
                    if ((presenter.resultCode = result.resultCode) == 0) {
                        LogConfig.project = presenter.projectName;
                        LogConfig logger = LogConfig.Holder.instance;
                        ConfigUtils.reportEvent(logger.actionEvent("pass", presenter.prevActionIndex, presenter.actionIndex, presenter.detectConfig.bizToken));
                        LogConfig.project = presenter.projectName;
                        dConfig = presenter.detectConfig;
                        ConfigUtils.reportEvent(logger.stageEvent("pass_action", dConfig.bizToken, dConfig.livenessType));
                        // With HD capture on, the presenter registers itself as the camera's frame
                        // callback before startBlur, so its onFrame handles the HD frame and sets
                        // liveCompleted.
                        if (presenter.hdImageEnabled) {
                            LogConfig.project = presenter.projectName;
                            dConfig = presenter.detectConfig;
                            ConfigUtils.reportEvent(logger.stageEvent("enter_hd_image", dConfig.bizToken, dConfig.livenessType));
                            presenter.mCameraManager.camera.setFrameCallback(presenter);
                            presenter.startBlur(imageData);
                        } else {
                            LogConfig.project = presenter.projectName;
                            dConfig = presenter.detectConfig;
                            ConfigUtils.reportEvent(logger.stageEvent("pass_liveness", dConfig.bizToken, dConfig.livenessType));
                        }
                    } else {
                        LogConfig.project = presenter.projectName;
                        LogConfig logger = LogConfig.Holder.instance;
                        ConfigUtils.reportEvent(logger.actionEvent("fail", presenter.prevActionIndex, presenter.actionIndex, presenter.detectConfig.bizToken));
                        LogConfig.project = presenter.projectName;
                        ConfigUtils.reportEvent(logger.failedActionEvent("failed_action", presenter.detectConfig.bizToken, presenter.resultCode));
                        LogConfig.project = presenter.projectName;
                        dConfig = presenter.detectConfig;
                        ConfigUtils.reportEvent(logger.stageEvent("fail_liveness:action_failed", dConfig.bizToken, dConfig.livenessType));
                        presenter.liveCompleted = true;
                    }
                    // true when the recording was stopped; its status callback then finishes the detection
                    boolean needExit = false;
                    if (presenter.isDetectEnabled()) {
                        try {
                            if (presenter.videoRecorder != null) {
                                presenter.videoRecorder.stop();
                                presenter.videoPath = presenter.videoRecorder.outputPath;
                                presenter.videoRecorder = null;
                                needExit = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no recorder stopped (recording disabled, never started, or stop threw),
                    // the video side is marked ready here instead of in mirrorCallback.
                    if (!needExit) {
                        synchronized (presenter) {
                            presenter.hdFrameReady = true;
                            if (presenter.liveCompleted) {
                                presenter.finishDetect();
                            }
                        }
                    }
                    break;
                }
            }
        }

        // lastActionState is updated after the transition work so the next frame compares against
        // this one.
        actionType = presenter.actionState;
        presenter.lastActionState = actionType;
        // Finished: frame processing is stopped and the finish tip is shown.
        if (actionType == 3) {
            presenter.stopDetect();
            presenter.getView().showTip(4, 0);
        }
        else if (actionType == 4) {

            // White balance frames are rotated back by the buffer angle before writing. For
            // example, a buffer angle of 90 gives (360 - 90) % 360 = 270, and 0 gives 0.
            if (presenter.balanceRecorder != null) {
                byte[] newData = SdkUtils.rotateNv21(imageData, presenter.getCameraWidth(), presenter.getCameraHeight(), (360 - presenter.mImageBufferAngle) % 360);
                presenter.balanceRecorder.writeFrame(newData);
            }
            presenter.mCameraManager.camera.setRotation((++presenter.mirrorFrameCount));

            // After getDetectTimeout has elapsed since entering white balance, white balance is
            // switched off in the model.
            if ((System.currentTimeMillis() - presenter.mirrorStartTime) > ConfigUtils.getDetectTimeout(presenter.getView().getContext())) {

                presenter.getModel().setWhiteBalance(false);
            }
        }
        else if (actionType == 1) {
            // Action frames are written only while a recorder exists and the view has a video
            // path, with the same rotation as white balance frames.
            if (presenter.videoRecorder != null && !TextUtils.isEmpty(presenter.getView().getVideoPath())) {
                byte[] newData = SdkUtils.rotateNv21(imageData, presenter.getCameraWidth(), presenter.getCameraHeight(), (360 - presenter.mImageBufferAngle) % 360);
                presenter.videoRecorder.writeFrame(newData);
            }
            int index = result.actionIndex;
            int lastActionIndex = result.lastActionIndex;
            // A new action index means the previous action passed. Its still is saved and a pass
            // event is sent, unless prevActionIndex is still -1. For example, with actionIndex 0
            // and prevActionIndex 2, the event name comes from LogConfig.eventName("pass", 2, 1).
            if (index != presenter.actionIndex) {
                if (presenter.prevActionIndex != -1) {
                    presenter.saveFrameImage(imageData, presenter.getCameraWidth(), presenter.getCameraHeight(), presenter.imageSuffix + presenter.actionIndex, presenter.prevActionIndex);
                    LogConfig.project = presenter.projectName;
                    int prevIndex = presenter.prevActionIndex;
                    int curIndex = presenter.actionIndex;
                    String bizToken = presenter.detectConfig.bizToken;
                    JSONObject event;
                    try {
                        event = new JSONObject();
                        event.put("event_id", UUID.randomUUID().toString());
                        event.put("type", "track");
                        event.put("project", LogConfig.project);
                        event.put("time", System.currentTimeMillis());
                        event.put("event", LogConfig.eventName("pass", prevIndex, curIndex + 1));
                        JSONObject properties = new JSONObject();
                        properties.put("biz_token", bizToken);
                        // liveness is fixed at 2 here, while the other events use
                        // detectConfig.livenessType.
                        properties.put("liveness", 2);
                        properties.put("try_times", 0);
                        properties.put("index", ++LogConfig.eventIndex);
                        event.put("properties", properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        event = null;
                    }
                    ConfigUtils.reportEvent(event);
                }
                presenter.getView().showFace(index, lastActionIndex);
                presenter.getView().updateStatus(presenter.actionState, index, -1);

                // The indices are stored after the event, so the next change reports and saves
                // this action.
                presenter.prevActionIndex = lastActionIndex;
                presenter.actionIndex = index;
            }
        }
        else if (actionType == 0) {
            int failNum = result.errorCode;
            // Codes 5 and 6 first try an exposure change, with exposureFlag 1 passed as true; the
            // tip is shown only when changeExposure returns false.
            if (failNum == 5 || failNum == 6) {
                if (!presenter.changeExposure(failNum, presenter.detectConfig.exposureFlag == 1)) {
                    presenter.getView().showTip(2, failNum);
                }
            } else {
                presenter.getView().showTip(2, failNum);
            }
            // Codes 1 to 12 and 15 are reported, each only when it differs from the last reported
            // code. For example, 3,3,3 gives one event, while 3,4,3 gives three.
            if ((failNum > 0 && failNum < 13) || failNum == 15) {
                if (presenter.lastFailedAction != failNum) {
                    presenter.lastFailedAction = failNum;
                    String eventId = UUID.randomUUID().toString();
                    LogConfig.project = presenter.projectName;
                    DetectConfig dConfig = presenter.detectConfig;
                    String bizToken = dConfig.bizToken;
                    int livenessType = dConfig.livenessType;
                    String qualityParam = result.qualityParam;
                    JSONObject event;
                    try {
                        event = new JSONObject();
                        event.put("type", "track");
                        event.put("project", LogConfig.project);
                        event.put("event_id", eventId);
                        event.put("time", System.currentTimeMillis());
                        // The code indexes LogConfig.mirrorFailReasons. A qualityParam that does
                        // not parse as JSON throws here and leaves the whole event null.
                        event.put("event", "fail_mirror:" + LogConfig.mirrorFailReasons[failNum]);
                        JSONObject properties = new JSONObject();
                        properties.put("biz_token", bizToken);
                        properties.put("liveness", livenessType);
                        properties.put("try_times", 0);
                        properties.put("index", ++LogConfig.eventIndex);
                        if (!TextUtils.isEmpty(qualityParam)) {
                            properties.put("image_quality_param", new JSONObject(qualityParam));
                        }
                        event.put("properties", properties);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        event = null;
                    }
                    ConfigUtils.reportEvent(event);
                }
            }

        }
    }

    /**
     * Builds the final result string. It waits up to about two seconds for the white balance
     * video, reads it and deletes it, flushes logs, stops sensor collection and reports the pass
     * or fail event. It then calls the native getActionDeltaInfo with the result JSON, device
     * info, video and image bytes and the preview size. A released native handle or any Throwable
     * yields an empty string.
     */
    public String buildDetectInfo(int info, ResultCode failCode) {
        String result = "";
        try {
            File balanceVideo = null;
            if (!TextUtils.isEmpty(balanceVideoPath)) {
                // A balance video that never becomes a valid mp4 is left out, and its file is not
                // deleted.
                if (waitForFile(balanceVideoPath)) {
                    balanceVideo = new File(balanceVideoPath);
                }
            }

            byte[] videoBytes = null;
            if (balanceVideo != null) {
                videoBytes = SdkUtils.readFileBytes(balanceVideo);
                balanceVideo.delete();
            }
            // Local code for the result JSON, separate from the resultCode field: 0 for info 0,
            // 3002 for info 3, and 3003 for anything else.
            int resultCode = 0;
            if (info == 0) {
                resultCode = 0;
            }
            else {
                resultCode = 3003;
                if (info == 3) {
                    resultCode = 3002;
                }
            }
            if (ConfigUtils.logEnabled) {
                ConfigUtils.flushLog(getView().getContext());
                if (ConfigUtils.isLogReady(getView().getContext())) {
                    ConfigUtils.reportEvent(ConfigUtils.pendingEvent);
                }
            }

            ArrayList<String> deltaData = new ArrayList<String>();
            if (sensorCtrlBridge != null) {
                // Sensor data is copied before collection stops; with no bridge, an empty list is
                // passed.
                deltaData.addAll(sensorCtrlBridge.getCollectedData());
                sensorCtrlBridge.stopCollecting();
            }


            String detectInfo = SdkUtils.buildResultJson(info, resultCode, detectConfig.actionQueue, getView().getScreenRotation(), deltaData);

            JSONObject event = null;
            // With skipPrompt, an empty JSON object replaces the device info in the native call.
            boolean skipPrompt = ConfigUtils.isSkipPrompt(getView().getContext());
            LogConfig.project = projectName;
            String eventName;
            if (info == 0) {
                eventName = "pass_detect";
            }
            else if (info == 11) {
                eventName = "failed_detect:local_video_detect_fail";
            }
            else {
                eventName = "failed_detect:" + failCode.message;
            }
            String bizToken = detectConfig.bizToken;
            int livenessType = detectConfig.livenessType;
            try {
                JSONObject trackEvent = new JSONObject();
                trackEvent.put("type", "track");
                trackEvent.put("project", LogConfig.project);
                trackEvent.put("event_id", UUID.randomUUID().toString());
                trackEvent.put("time", System.currentTimeMillis());
                trackEvent.put("event", eventName);
                JSONObject properties = new JSONObject();
                properties.put("liveness", livenessType);
                properties.put("biz_token", bizToken);
                properties.put("try_times", 0);
                properties.put("index", ++LogConfig.eventIndex);
                trackEvent.put("properties", properties);
                LogConfig.lastEvent = eventName;
                event = trackEvent;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ConfigUtils.reportEvent(event);
            String metaInfo = ConfigUtils.getDeviceInfo();

            ConfigUtils.clearLog();


            int screenWidth = 0;
            int screenHeight = 0;

            // size[1] is used as the width and size[0] as the height; a missing size, or one whose
            // length is not 2, leaves both at 0.
            int[] size = ConfigUtils.getFaceConfig(getView().getContext()).previewSize;

            if (size != null && size.length == 2) {
                screenWidth = size[1];
                screenHeight = size[0];

            }


            byte[] imageBytes;
            // Only imageSaveMode 1 passes the HD bytes; they are empty if onFrame never ran.
            if (imageSaveMode == 1) {
                imageBytes = hdImageBytes;
            }
            else {
                imageBytes = "".getBytes();
            }
            ActionDetector detector = ActionDetectorManager.getInstance().detector;
            synchronized (ActionDetector.class) {
                if (detector.handle == 0L) {
                    result = "";
                } else {
                    byte[] videoData = videoBytes == null ? "".getBytes() : videoBytes;
                    result = detector.nativeApi.getActionDeltaInfo(detector.handle, detectInfo, info == 0, skipPrompt ? "{}" : metaInfo, "", videoData, imageBytes, screenWidth, screenHeight);
                }
            }


            // In imageSaveMode 1 the HD file is deleted after the native call; in mode 2 it stays
            // listed in hdMediaFiles.
            if (imageSaveMode == 1 && !TextUtils.isEmpty(hdImagePath)) {
                File hiFile = new File(hdImagePath);
                if (hiFile.exists()) {
                    hiFile.delete();
                }
            }
        } catch (Throwable ex) {

            result = "";
        }
        return result;
    }


    /**
     * Writes one NV21 frame as a quality-100 JPEG under tempDir and adds it to mediaFiles with a
     * tag: 1 blink, 2 open_mouth, 3 shake, 4 nod, otherwise empty. Callers pass prevActionIndex as
     * actionIndex. It runs only in detectMode 1 or 3 with a video path.
     */
    public final void saveFrameImage(byte[] imageData, int imageWidth, int imageHeight, String suffix, int actionIndex) {
        boolean saveImage = (detectMode == 1 || detectMode == 3) && !TextUtils.isEmpty(getView().getVideoPath());
        if (!saveImage) {
            return;
        }
        String savePath = tempDir + "/" + suffix;
        String tag = "";
        if (actionIndex == 1) {
            tag = "blink";
        }
        else if (actionIndex == 2) {
            tag = "open_mouth";
        }
        else if (actionIndex == 3) {
            tag = "shake";
        }
        else if (actionIndex == 4) {
            tag = "nod";
        }
        int angle = (360 - mImageBufferAngle) % 360;
        byte[] data = SdkUtils.rotateNv21(imageData, getCameraWidth(), getCameraHeight(), angle);
        // A quarter-turn swaps the sides. For example, a 640x480 camera frame at buffer angle 90
        // is rotated by 270 and saved as 480x640; at 0 or 180 the passed size is kept.
        if (angle == 90 || angle == 270) {
            imageWidth = getCameraHeight();
            imageHeight = getCameraWidth();
        }
        YuvImage image = new YuvImage(data, ImageFormat.NV21, imageWidth, imageHeight, null);
        try {

            // A failed write is printed, and the image is left out of mediaFiles.
            FileOutputStream out = new FileOutputStream(savePath);
            image.compressToJpeg(new Rect(0, 0, imageWidth, imageHeight), 100, out);
            out.close();
            MediaFile file = new MediaFile(savePath, "image", tag, false);
            mediaFiles.add(file);

        } catch (IOException e) {
            e.printStackTrace();

        }

    }

    /**
     * The camera lifecycle callbacks only toggle the view's progress indicator: hidden on start
     * and on error, shown on stop.
     */
    @Override
    public void onStarted() {
        if (getView() != null) {
            getView().setProgressVisible(false);
        }

    }

    @Override
    public void onPreviewSizes(ArrayList<Camera.Size> previewSizes) {

    }

    @Override
    public void onStopped() {
        if (getView() != null) {
            getView().setProgressVisible(true);
        }

    }

    @Override
    public void onError() {
        if (getView() != null) {
            getView().setProgressVisible(false);
        }

    }

    /**
     * Handles the HD frame after a passed action. It reports pass_hd_image and pass_liveness,
     * writes the processed image under tempDir and keeps its bytes, and lists the file in
     * hdMediaFiles in mode 2. It then sets liveCompleted and finishes if the video side is already
     * ready.
     */
    @Override
    public void onFrame(byte[] imageData) {
        LogConfig.project = projectName;
        LogConfig logger = LogConfig.Holder.instance;
        ConfigUtils.reportEvent(logger.stageEvent("pass_hd_image", detectConfig.bizToken, detectConfig.livenessType));
        LogConfig.project = projectName;
        ConfigUtils.reportEvent(logger.stageEvent("pass_liveness", detectConfig.bizToken, detectConfig.livenessType));
        hdImagePath = tempDir + "/" + imageSuffix + "hd";
        hdImageBytes = SdkUtils.processImage(getView().getContext(), imageData, hdImagePath, mCameraManager.isFrontCamera());
        if (imageSaveMode == 2) {
            MediaFile file = new MediaFile(hdImagePath, "image", "", true);
            hdMediaFiles.add(file);
        }
        synchronized (this) {
            liveCompleted = true;
            if (hdFrameReady) {
                finishDetect();
            }
        }
    }

    /**
     * Checks up to 40 times and sleeps 50 ms after each failed check, so it gives up after about
     * two seconds. A check that throws uses up an attempt without sleeping. Returns true as soon
     * as the path is a valid mp4.
     */
    public final boolean waitForFile(String path) {
        int times = 40;
        boolean result = false;
        while (times > 0) {
            try {
                result = SdkUtils.isValidMp4(path);
                if (result) {
                    break;
                }
                Thread.sleep(50);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            times--;
        }
        return result;
    }


    /**
     * Recording gate: detectMode 1 or 2 with a non-empty video path. saveFrameImage uses modes 1
     * or 3 instead.
     */
    public final boolean isDetectEnabled() {
        return (detectMode == 1 || detectMode == 2) && !TextUtils.isEmpty(getView().getVideoPath());
    }

    /**
     * Tears down in this order: sensors, log flush, temp directory, native handle, camera, then
     * the base class. The handle is released and zeroed under the class lock, so later native
     * checks see 0. A Throwable from any step skips every step after it.
     */
    @Override
    public void detach() {
        try {
            if (motionChecker != null) {
                motionChecker.unregisterSensor();
            }
            if (sensorCtrlBridge != null) {
                sensorCtrlBridge.stopCollecting();
            }
            if (ConfigUtils.logEnabled) {
                ConfigUtils.flushLog(getView().getContext());
            }
            File tempRoot = new File(tempDir);
            if (tempRoot.exists()) {
                SdkUtils.deleteRecursively(tempRoot);
            }
            if (getModel() != null) {
                ActionDetector detector = ActionDetectorManager.getInstance().detector;
                synchronized (ActionDetector.class) {
                    long handle = detector.handle;
                    if (handle != 0L) {
                        detector.nativeApi.nativeActionRelease(handle);
                        detector.handle = 0L;
                    }
                }
            }
            closeCamera();
            super.detach();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the white balance phase; startBalanceRecord sets it, and it is cleared when the
     * state leaves 4.
     */
    public FrameRecorder balanceRecorder;

    /**
     * Fixes the buffer angle used by every frame rotation and starts the white balance recording.
     * It then either hands detection to the camera's native path (A_CAMERA) or starts native live
     * detection plus a FrameProcessThread. lastActionTime marks the start of the CHANGE_TIME tilt
     * window. Any exception reports FACE_INIT_FAIL to the view.
     */
    public void startDetect() {

        try {
            mImageBufferAngle = calculateImageBufferAngle();

            // Recording starts before detection, so white balance frames already have a recorder
            // when state 4 writes them.
            startBalanceRecord();
            if (mCameraManager.camera.getCameraType() == CameraEngine.CameraType.A_CAMERA) {
                nativeCameraDetect = true;
                getModel().startNativeCameraDetect(mCameraManager.camera.getDetectParams(), this);
            }
            else {
                frameThread = new FrameProcessThread();
                lastActionTime = System.currentTimeMillis();

                ActionDetector detector = ActionDetectorManager.getInstance().detector;
                synchronized (ActionDetector.class) {
                    detector.nativeApi.nativeStartActionLiveDetect(detector.handle);
                }

                if (frameThread != null) {
                    frameThread.running = true;
                    frameThread.start();
                }
            }

        } catch (Exception ex) {
            getView().initFailed(ResultCode.FACE_INIT_FAIL);
            ex.printStackTrace();
        }
    }

    /**
     * Runs only when isSupportBalance allows it. The output is named by the biz token plus "wb"
     * and uses the do-nothing listener. A failure is printed.
     */
    public final void startBalanceRecord() {
        if (!isSupportBalance()) {
            return;
        }
        try {
            balanceRecorder = new FrameRecorder(getView().getContext(), detectConfig.bizToken + "wb");
            if (useDetectListener) {
                // constructed only for its effect on the recorder
                new BlurTask(balanceRecorder, balanceCallback, mCameraManager.previewWidth, mCameraManager.previewHeight);
            }
            balanceRecorder.prepare();
            balanceRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears running and interrupts the thread, so a blocked take() throws and the loop exits. On
     * the native camera path, nativeCameraDetect makes the native stop happen once.
     */
    public void stopDetect() {
        try {
            if (frameThread != null) {
                frameThread.running = false;
                frameThread.interrupt();
                frameThread = null;
            }
            if (mCameraManager.camera.getCameraType() == CameraEngine.CameraType.A_CAMERA) {
                if (nativeCameraDetect) {
                    nativeCameraDetect = false;
                    ActionDetector detector = ActionDetectorManager.getInstance().detector;
                    synchronized (ActionDetector.class) {
                        detector.nativeApi.nativeStopActionLiveDetect(detector.handle);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares a session before startDetect. It wires camera events, recreates an empty .tempfiles
     * directory in app storage, and copies settings from the view's DetectConfig and the face
     * config. It starts sensor collection when enabled and runs InitTask on a new thread.
     */
    @Override
    public void init() {
        super.init();
        mCameraManager.eventListener = this;
        getView().bindCamera(mCameraManager, this);
        File file = getView().getContext().getFilesDir();
        File tmp = new File(file, ".tempfiles");
        if (tmp.exists()) {
            SdkUtils.deleteRecursively(tmp);
        }
        tmp.mkdirs();
        tempDir = tmp.getAbsolutePath();
        detectConfig = getView().getDetectConfig();


        imageSuffix = detectConfig.bizToken;
        if (TextUtils.isEmpty(imageSuffix)) {
            imageSuffix = "" + System.currentTimeMillis();
        }
        detectMode = detectConfig.detectMode;
        uploadEnabled = ConfigUtils.isUploadEnabled(getView().getContext());
        maxTryTimes = detectConfig.maxTryTimes;
        // Used as LogConfig.project for the track events this class sends.
        projectName = detectConfig.sdkType == 1 ? "liveness-sdk" : "RenlaRelZFAC";
        hdImageEnabled = ConfigUtils.getFaceConfig(getView().getContext()).hdImageEnabled;
        // Without HD capture there is no HD step, so liveCompleted starts done and finishing waits
        // only on the video side.
        if (!hdImageEnabled) {
            liveCompleted = true;
        }
        checkLocalVideo = ConfigUtils.getFaceConfig(getView().getContext()).checkLocalVideo;
        lightMode = detectConfig.lightMode;
        motionChecker = new TiltSensorMonitor(getView().getContext());
        imageSaveMode = ConfigUtils.getFaceConfig(getView().getContext()).imageSaveMode;
        boolean enableFrontSensor = ConfigUtils.getFaceConfig(getView().getContext()).enableFrontSensor;
        boolean enableBackSensor = ConfigUtils.getFaceConfig(getView().getContext()).enableBackSensor;
        boolean sensorEnabled = ConfigUtils.getFaceConfig(getView().getContext()).sensorEnabled;
        // Sensors run only when they are enabled overall and for at least one camera side.
        if (sensorEnabled && (enableFrontSensor || enableBackSensor)) {
            int sensorFrequency = ConfigUtils.getFaceConfig(getView().getContext()).sensorDelay;
            sensorCtrlBridge = new SensorCtrlBridge(getView().getContext());
            sensorCtrlBridge.init(enableBackSensor, enableFrontSensor, sensorFrequency);
            sensorCtrlBridge.startCollecting();
        }
        if (ConfigUtils.logEnabled) {
            ConfigUtils.initLog(getView().getContext());
        }
        Thread thread = new Thread(new InitTask(LivenessDetectPresenter.this));
        thread.start();
    }

    /**
     * Producer on the camera callback: the first frame is also kept in cameraData, and every frame
     * is queued for FrameProcessThread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraData == null) {
            cameraData = data;
        }
        mFrameDataQueue.offer(data);
    }

    /**
     * Consumer loop that blocks on the frame queue. It skips mirror frames that fail the tilt
     * check and reports enter_mirror while no state is set, then runs detection and
     * handleDetectResult. Any exception, including the interrupt from stopDetect, ends the loop.
     */
    public class FrameProcessThread extends Thread {
        public boolean running = false;

        @Override
        public void run() {
            while (running) {
                try {

                    final byte[] frameData = mFrameDataQueue.take();
                    boolean bMotionValid = true;
                    // Tilt is checked only in the mirror state: always with lightMode 1, and with
                    // lightMode 0 only within CHANGE_TIME of startDetect. For example, a frame
                    // 1500 ms after start is checked, while one at 2500 ms is not.
                    if (actionState == 0) {
                        if (lightMode == 1 ||
                                (lightMode == 0 && (System.currentTimeMillis() - lastActionTime) <= CHANGE_TIME)) {
                            bMotionValid = motionChecker.isTiltSafe();
                        }
                    }
                    if (!bMotionValid) {
                        getView().showTip(1, 0);
                        continue;
                    }
                    // Sent when no result has set a state yet, or after mirrorCallback reset the
                    // state to -1.
                    if (actionState == -1) {
                        LogConfig.project = projectName;
                        DetectConfig config = detectConfig;
                        String bizToken = config.bizToken;
                        int livenessType = config.livenessType;
                        JSONObject event;
                        try {
                            event = new JSONObject();
                            event.put("type", "track");
                            event.put("project", LogConfig.project);
                            event.put("event_id", UUID.randomUUID().toString());
                            event.put("time", System.currentTimeMillis());
                            event.put("event", "enter_mirror");
                            JSONObject properties = new JSONObject();
                            properties.put("liveness", livenessType);
                            properties.put("biz_token", bizToken);
                            properties.put("try_times", 0);
                            properties.put("index", ++LogConfig.eventIndex);
                            event.put("properties", properties);
                            LogConfig.lastEvent = "enter_mirror";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            event = null;
                        }
                        ConfigUtils.reportEvent(event);
                    }
                    // Detection uses the global preview size from ConfigUtils and the buffer angle
                    // fixed in startDetect.
                    final DetectResult result = getModel().detectAction(frameData, ConfigUtils.previewWidth, ConfigUtils.previewHeight, mImageBufferAngle);

                    handleDetectResult(LivenessDetectPresenter.this, result, frameData);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        }
    }

}
