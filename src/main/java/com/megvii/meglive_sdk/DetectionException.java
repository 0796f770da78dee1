/*
 * Checked exception for detection failures that can carry the network response behind the failure.
 */
package com.megvii.meglive_sdk;

public class DetectionException extends Exception {
    /**
     * Set only by the NetworkResponse constructor and null otherwise, so readers must null-check
     * it.
     */
    public final NetworkResponse errorInfo;

    public DetectionException() {
        this.errorInfo = null;
    }

    public DetectionException(NetworkResponse networkResponse) {
        this.errorInfo = networkResponse;
    }

    public DetectionException(Throwable th) {
        super(th);
        this.errorInfo = null;
    }
}
