/*
 * Handles the two buttons of the liveness retry dialog. The left button dismisses the dialog,
 * resets shared state, counts a retry, reopens GrantActivity with the same config, mode, extras
 * and language, and finishes this activity with a slide animation. The right button dismisses the
 * dialog and, unless the activity is already finishing, finishes it and reports the stored index
 * and message with an empty third argument.
 */
package com.megvii.meglive_sdk;

import android.app.AlertDialog;
import android.view.View;

import com.renlarel.org.face_sdk.R;
import com.renlarel.org.face_sdk.detect.fmp.FmpLivenessActivity;
import com.renlarel.org.face_sdk.detect.guide.GrantActivity;

public class RetryDialogClickListener implements View.OnClickListener {
    public final FmpLivenessActivity activity;
    public final int index;
    public final String message;

    public RetryDialogClickListener(FmpLivenessActivity activity, int index, String message) {
        this.activity = activity;
        this.index = index;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_renlarel_retry_dialog_left) {
            AlertDialog alertDialog = this.activity.alertDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            ConfigUtils.resetState(this.activity);
            // The counter is a static field, so it accumulates across activity instances.
            ++ConfigUtils.retryCount;
            GrantActivity.launch(this.activity, true, this.activity.detectConfig, this.activity.detectMode, this.activity.extras, this.activity.language);
            this.activity.overridePendingTransition(R.anim.renlarel_slide_in_right, R.anim.renlarel_slide_out_right);
            this.activity.finish();
        } else if (view.getId() == R.id.tv_renlarel_retry_dialog_right) {
            AlertDialog alertDialog = this.activity.alertDialog;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            // Checking isFinishing means a repeated click after finishing does not report the
            // result a second time.
            if (!this.activity.isFinishing()) {
                this.activity.finish();
                this.activity.mManagerImpl.onResult(this.index, this.message, "");
            }
        }

    }
}
