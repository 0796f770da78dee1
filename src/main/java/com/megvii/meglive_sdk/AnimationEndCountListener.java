/*
 * Listens for an animation's end, calls into the held activity, then bumps a counter kept on that
 * activity, so the count is shared state that persists across animations and listeners.
 */
package com.megvii.meglive_sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.i.d;
import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

final class AnimationEndCountListener extends AnimatorListenerAdapter {

    final FmpColorfulActivity activity;

    AnimationEndCountListener(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        FmpColorfulActivity.access$11200(this.activity);
        // Count finished animations; only the first and second trigger further steps.
        this.activity.aT++;
        if (this.activity.aT == 1) {
            FmpColorfulActivity.access$7400(this.activity, d.a(2));
        } else if (this.activity.aT == 2) {
            // On the second end, d.a gets 1 instead of 2, and one more activity call follows; any
            // later end runs only the unconditional call above.
            FmpColorfulActivity.access$7400(this.activity, d.a(1));
            FmpColorfulActivity.access$4200(this.activity);
        }

    }
}
