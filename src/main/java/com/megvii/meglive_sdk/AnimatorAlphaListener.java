/*
 * Forwards each animation frame's value to the activity's circle view as the alpha of its two
 * circles; the animator must produce Integer values or the cast fails.
 */
package com.megvii.meglive_sdk;

import android.animation.ValueAnimator;

import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

public class AnimatorAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final FmpColorfulActivity activity;

    public AnimatorAlphaListener(FmpColorfulActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.activity.circleView.setTwoCircleAlpha((Integer) animator.getAnimatedValue());
    }
}
