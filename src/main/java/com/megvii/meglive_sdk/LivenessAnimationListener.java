/*
 * Forwards each ValueAnimator frame to the liveness activity's circular progress view, drawing
 * with the activity's current progress style.
 */
package com.megvii.meglive_sdk;

import android.animation.ValueAnimator;

import com.renlarel.org.face_sdk.detect.fmp.FmpLivenessActivity;

public class LivenessAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final FmpLivenessActivity activity;

    public LivenessAnimationListener(FmpLivenessActivity fmpLivenessActivity) {
        this.activity = fmpLivenessActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animated value is cast to Float, so the driving animator must produce floats; an int
        // animator would throw ClassCastException.
        this.activity.circleProgressView.updateProgress(((Float) valueAnimator.getAnimatedValue()).floatValue(), this.activity.progressStyle);
    }
}
