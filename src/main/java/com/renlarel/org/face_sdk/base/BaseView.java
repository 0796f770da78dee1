/*
 * Contract the face SDK calls on its view: it supplies a context and activity, takes init failures
 * as result codes, and receives blur data and blur animation start and stop.
 */
package com.renlarel.org.face_sdk.base;

import android.app.Activity;
import android.content.Context;

import com.megvii.meglive_sdk.ResultCode;

public interface BaseView {
    Context getContext();

    Activity getActivity();

    void initFailed(ResultCode resultCode);

    void setBlurData(byte[] data, int index, int size);

    void stopBlurAnimation();

    void startBlurAnimation();
}
