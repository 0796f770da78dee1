/*
 * Runnable that sets the given text on the activity's textView when run; because it touches a view
 * directly, it must be posted to the UI thread.
 */
package com.renlarel.org.face_sdk.detect.color;

public class TextUpdateTask implements Runnable {

    public final String text;
    public final FmpColorfulActivity activity;

    public TextUpdateTask(FmpColorfulActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.textView.setText(text);
    }
}
