/*
 * Starts the activity's detection thread when run; Thread.start throws if that thread was already
 * started, so this must run once per thread object.
 */
package com.megvii.meglive_sdk;

import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

public class StartThreadTask implements Runnable {
    public final FmpColorfulActivity activity;

    public StartThreadTask(FmpColorfulActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.detectThread.start();
    }
}
