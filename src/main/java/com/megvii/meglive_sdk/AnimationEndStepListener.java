/*
 * Makes one call into the held activity whenever an attached animation ends; it keeps no count, so
 * every end, first or later, runs the same step.
 */
package com.megvii.meglive_sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

final class AnimationEndStepListener extends AnimatorListenerAdapter {

    final FmpColorfulActivity activity;

    AnimationEndStepListener(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FmpColorfulActivity.access$11100(this.activity);
    }
}
