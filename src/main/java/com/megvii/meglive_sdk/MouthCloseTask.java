/*
 * Stops the view's running animation and shows the mouth-close drawable as the target's
 * background, loading it once through the view's loader and caching it on the view.
 */
package com.megvii.meglive_sdk;

import android.view.View;

import com.renlarel.org.face_sdk.R;

public class MouthCloseTask implements Runnable {
    public final MouthCloseView view;

    public MouthCloseTask(MouthCloseView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (this.view.animation != null) {
            this.view.animation.stop();
        }
        if (this.view.cachedDrawable == null) {
            this.view.cachedDrawable = this.view.loader.loadDrawable(this.view.context.getResources().getString(R.string.key_mouth_close));
        }
        // A hidden target or a failed load leaves the background as it is, and a failed load is
        // retried on the next run.
        if (this.view.target.getVisibility() == View.VISIBLE && this.view.cachedDrawable != null) {
            this.view.target.setBackgroundDrawable(this.view.cachedDrawable);
        }
    }
}
