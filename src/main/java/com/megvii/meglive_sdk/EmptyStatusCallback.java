/*
 * StatusEvent listener that ignores start, stop and fail; the presenter uses it for its white
 * balance recorder.
 */
package com.megvii.meglive_sdk;

public class EmptyStatusCallback implements StatusEvent.Listener {
    @Override
    public void onStart(StatusEvent event) {

    }

    @Override
    public void onStop(StatusEvent event) {

    }

    @Override
    public void onFail(StatusEvent event) {

    }
}
