/*
 * Holds one shared monitor that tracks the USB connection state from USB_STATE broadcasts. The
 * inner receiver keeps usbConnected up to date. When a connection arrives while pendingStart is
 * set, it clears the flag and posts a ReceiverCleanupTask for this monitor to the handler. Code
 * that sets pendingStart must also set handler first, since the receiver posts to it without a
 * null check.
 */
package com.renlarel.org.face_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.megvii.meglive_sdk.ReceiverCleanupTask;

public class UsbStateMonitor {
    public static UsbStateMonitor instance;
    public UsbStateReceiver receiver;
    public HandlerThread thread;
    public Handler handler;
    public boolean pendingStart = false;
    public boolean usbConnected = false;
    public Context context;

    public UsbStateMonitor(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static UsbStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new UsbStateMonitor(context);
        }
        return instance;
    }

    public class UsbStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("android.hardware.usb.action.USB_STATE")) {
                // The "connected" extra defaults to false, so a USB_STATE intent without it counts
                // as a disconnect.
                if (intent.getExtras().getBoolean("connected", false)) {
                    usbConnected = true;
                    // The check and the clear of pendingStart happen together under the monitor's
                    // lock, so one set of pendingStart leads to at most one posted task, even if
                    // connect broadcasts repeat.
                    synchronized (UsbStateMonitor.this) {
                        if (pendingStart) {
                            pendingStart = false;
                            handler.post(new ReceiverCleanupTask(UsbStateMonitor.this));
                        }
                    }
                } else {
                    usbConnected = false;
                }
            }
        }
    }
}
