/*
 * Subclasses the imported library push receiver and adds no behavior of its own.
 */
package cn.com.selvodex.work.dygapp;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeiZuPushReceiver extends MeizuPushReceiver {
}
