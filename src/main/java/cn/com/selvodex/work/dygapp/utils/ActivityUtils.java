/*
 * Tracks open screens in one static stack shared app-wide. The last one pushed counts as current,
 * and the finish methods pop each entry before finishing it.
 */
package cn.com.selvodex.work.dygapp.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈：BaseActivity 在 onCreate 时入栈，关闭界面时出栈。
 */
public class ActivityUtils {
    private static Stack<Activity> activityStack = new Stack<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 当前（最后入栈的）界面，栈空时为 null
     */
    public static Activity currentActivity() {
        // Looks at the top entry without removing it.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 关闭当前（最后入栈的）界面
     */
    public static void finishActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    public static void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            // Finishes from the top down, newest first, until the stack is empty.
            activityStack.pop().finish();
        }
    }
}
