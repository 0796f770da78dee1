/*
 * A DetectionException subtype that adds no fields or methods of its own.
 */
package com.megvii.meglive_sdk;

public class DefaultSensorCollector extends DetectionException {
}
