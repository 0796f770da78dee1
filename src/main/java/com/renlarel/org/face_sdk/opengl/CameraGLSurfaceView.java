/*
 * GLSurfaceView that hosts a j5 renderer created by initRenderer, which sets the listener, an
 * OpenGL ES 2 context and on-demand rendering. The context must be an Activity, since both
 * constructors cast it. Pausing and detaching both call releaseRenderer, which queues c5 on the GL
 * thread and frees the SurfaceTexture.
 */
package com.renlarel.org.face_sdk.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.megvii.meglive_sdk.a;
import com.megvii.meglive_sdk.c5;
import com.megvii.meglive_sdk.j5;
import com.megvii.meglive_sdk.m;

public class CameraGLSurfaceView extends GLSurfaceView {
    public Context context;
    public m activityHelper;
    public j5 renderer;

    public interface CameraEventListener {
    }

    public CameraEventListener listener = new CameraEventListener() { };

    public CameraGLSurfaceView(Context context) {
        super(context);
        this.context = context;
        // A Context that is not an Activity throws ClassCastException here.
        activityHelper = new m((Activity) context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        activityHelper = new m((Activity) context);
    }


    /** 扔到opengl 异步线程中安全的释放句柄 */
    public final void releaseRenderer() {
        if (renderer != null) {
            // After queuing c5 on the GL thread, the calling thread zeroes h and i and releases
            // the SurfaceTexture in k.
            queueEvent(new c5(renderer));
            renderer.h = 0;
            renderer.i = 0;
            SurfaceTexture surfaceTexture = renderer.k;
            if (surfaceTexture != null) {
                surfaceTexture.release();
                // Nulling k makes a later call skip the release, because both pause and detach run
                // this method.
                renderer.k = null;
            }
        }
    }

    public void initRenderer(a cameraParams, j5.a faceConfig) {
        renderer = new j5(context, cameraParams, faceConfig);

        renderer.d = listener;

        // GLSurfaceView requires the client version to be set before setRenderer and the render
        // mode after it, so this order must be kept.
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // In this mode a frame is drawn only when requestRender is called or the surface is
        // recreated.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public j5 getCameraRender(){
        return renderer;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRenderer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseRenderer();
    }
}
