/*
 * Handles one camera frame for the colorful activity, and does nothing unless the activity is
 * capturing. In photo mode it creates a FrameProcessor on the first frame, then rotates and
 * processes every frame, reporting success each time. In video mode it sets up the flash video
 * recorder and encoder once, before the activity counts as started, and later frames pass through
 * untouched.
 */
package com.megvii.meglive_sdk;

import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

public class FrameTask implements Runnable {
    public final byte[] frameData;
    public final FmpColorfulActivity activity;

    public FrameTask(FmpColorfulActivity activity, byte[] frameData) {
        this.activity = activity;
        this.frameData = frameData;
    }

    @Override
    public void run() {
        if (this.activity.isCapturing) {
            if (!this.activity.isVideoMode()) {
                if (!this.activity.isStarted) {
                    this.activity.frameProcessor = new FrameProcessor(this.activity);
                    // The processor is given a fixed 480×640 frame size regardless of the
                    // configured preview size.
                    this.activity.frameProcessor.setFrameSize(480, 640);
                }
                // The NV21 frame is rotated by 360 minus the camera rotation, e.g. rotation 90
                // gives 270.
                this.activity.frameProcessor.processFrame(SdkUtils.rotateNv21(this.frameData, this.activity.cameraInfo.previewWidth, this.activity.cameraInfo.previewHeight, 360 - this.activity.cameraInfo.rotation));
                FmpColorfulActivity.onCaptureStarted(this.activity, true);
            } else if (!this.activity.isStarted) {
                boolean success = true;

                try {
                    this.activity.videoRecorder = new FlashVideoRecorder(this.activity, "renlarel_flash_vedio");
                    if (this.activity.flashDetectEnabled) {
                        // The detector instance is not kept in a field.
                        new FlashDetector(this.activity.videoRecorder, this.activity.flashCallback, this.activity.colorConfig.frameWidth, this.activity.colorConfig.frameHeight);
                    }

                    if (this.activity.videoRecorder.encoder != null) {
                        // prepare runs before startRecording, and each call is skipped while the
                        // recorder has no encoder.
                        this.activity.videoRecorder.encoder.prepare();
                    }

                    if (this.activity.videoRecorder.encoder != null) {
                        this.activity.videoRecorder.encoder.startRecording();
                    }
                } catch (Exception e) {
                    // Any exception during recorder setup is reported to the activity as a failed
                    // start.
                    success = false;
                }

                FmpColorfulActivity.onCaptureStarted(this.activity, success);
            }
        }

    }
}
