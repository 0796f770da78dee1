/*
 * Keeps the latest y-axis sensor reading in a singleton. The nested Holder class delays
 * construction until INSTANCE is first read, and JVM class initialization makes that creation
 * thread-safe. The sensorManager and sensor fields are never assigned here.
 */
package com.megvii.meglive_sdk;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SharedTiltListener implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Starts at 8.0, the lowest value TiltSensorMonitor.isTiltSafe accepts, so a fresh instance
     * reads as upright.
     */
    public float yAxisValue = 8.0f;

    public static final class Holder {
        public static final SharedTiltListener INSTANCE = new SharedTiltListener();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            if (sensorEvent != null) {
                float[] values = sensorEvent.values;
                if (values != null && values.length > 1) {
                    this.yAxisValue = values[1];
                    return;
                }
            }
            // A null event, or a values array with fewer than two entries, resets the reading to
            // 0.
            this.yAxisValue = 0.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
