/*
 * Whenever an animation it listens to ends, it sets the given colorful activity's animationState
 * to 0, after the adapter's default end handling has run.
 */
package com.megvii.meglive_sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

public class AnimationEndResetListener extends AnimatorListenerAdapter {

    public final FmpColorfulActivity activity;

    public AnimationEndResetListener(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        activity.animationState = 0;
    }
}
