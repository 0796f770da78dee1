/*
 * A key-value source that can also hand out a Detector.
 */
package com.megvii.meglive_sdk;

public interface DetectorProvider extends KeyValueSource {
    Detector getDetector();
}
