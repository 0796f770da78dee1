/*
 * Animator listener that applies each animated value as the single-circle alpha on the colorful
 * activity's circle view.
 */
package com.megvii.meglive_sdk;

import android.animation.ValueAnimator;

import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

public class OneCircleAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    public final FmpColorfulActivity activity;

    public OneCircleAlphaListener(FmpColorfulActivity fmpColorfulActivity) {
        this.activity = fmpColorfulActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The value is cast to Integer, so the driving animator must produce ints; a float
        // animator would throw ClassCastException.
        this.activity.circleView.setOneCircleAlpha(((Integer) valueAnimator.getAnimatedValue()).intValue());
    }
}
