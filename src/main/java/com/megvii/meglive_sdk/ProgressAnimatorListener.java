/*
 * On each animation frame it maps the animator's value onto an angle between startAngle and 360
 * degrees. It stores that angle on the activity and redraws the activity's progress view in its
 * progressMode.
 */
package com.megvii.meglive_sdk;

import android.animation.ValueAnimator;

import com.renlarel.org.face_sdk.detect.fmp.FmpLivenessActivity;

public class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final float startAngle;

    public final FmpLivenessActivity activity;

    public ProgressAnimatorListener(FmpLivenessActivity activity, float startAngle) {
        this.activity = activity;
        this.startAngle = startAngle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, or this cast throws.
        float fraction = (Float) animator.getAnimatedValue();
        // The map is linear: 0 gives startAngle and 1 gives 360, so with startAngle 90 and a value
        // of 0.5, 0.5 × 270 + 90 = 225.
        activity.currentAngle = (fraction * (360.0f - startAngle)) + startAngle;
        activity.progressView.setProgress(activity.currentAngle, activity.progressMode);
    }
}
