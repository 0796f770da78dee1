/*
 * Tears down a UsbStateMonitor. If a receiver is set, it unregisters it from the monitor's context
 * and clears the field, so a second run does not unregister it again. It then asks the monitor's
 * thread to quit safely, whether or not a receiver was set.
 */
package com.megvii.meglive_sdk;

import com.renlarel.org.face_sdk.UsbStateMonitor;

public class ReceiverCleanupTask implements Runnable {
    public final UsbStateMonitor owner;

    public ReceiverCleanupTask(UsbStateMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UsbStateMonitor watcher = this.owner;
        UsbStateMonitor.UsbStateReceiver receiver = watcher.receiver;
        if (receiver != null) {
            watcher.context.unregisterReceiver(receiver);
            this.owner.receiver = null;
        }
        this.owner.thread.quitSafely();
    }
}
