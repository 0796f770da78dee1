/*
 * Runnable that swaps the colorful-detection activity's flash indicator to the closed white icon.
 * Because it changes a view, it has to run on the activity's UI thread.
 */
package com.megvii.meglive_sdk;

import android.graphics.drawable.Drawable;

import com.renlarel.org.face_sdk.R;
import com.renlarel.org.face_sdk.detect.color.FmpColorfulActivity;

public class FlashIconTask implements Runnable {
    public final FmpColorfulActivity activity;

    public FlashIconTask(FmpColorfulActivity fmpColorfulActivity) {
        this.activity = fmpColorfulActivity;
    }

    @Override
    public void run() {
        Drawable drawable = this.activity.getResources().getDrawable(R.mipmap.icon_flash_close_white);
        this.activity.flashImageView.setImageDrawable(drawable);
    }
}
