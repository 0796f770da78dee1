/*
 * Registers itself for accelerometer updates on construction, keeps the latest y-axis reading and
 * reports whether the device is held upright enough. Callers should call unregisterSensor when
 * done so the SensorManager drops the listener.
 */
package com.megvii.meglive_sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class TiltSensorMonitor implements SensorEventListener {
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Holds 0 until the first event arrives, so isTiltSafe returns false before any reading.
     */
    public float yAxisValue;

    public TiltSensorMonitor(Context context) {
        registerSensor(context);
    }

    /**
     * With a null context or no accelerometer the listener stays unregistered, and exceptions are
     * only logged.
     */
    public final void registerSensor(Context context) {
        try {
            if (context != null) {
                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                this.sensorManager = sensorManager;
                Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                this.sensor = defaultSensor;
                if (defaultSensor != null) {
                    // SENSOR_DELAY_NORMAL is the slowest of the standard delivery rates.
                    this.sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            if (sensorEvent != null) {
                float[] values = sensorEvent.values;
                // values[1] is the y-axis; requiring two entries avoids an index error, and
                // missing data resets the reading to 0, which fails the tilt check.
                if (values != null && values.length > 1) {
                    this.yAxisValue = values[1];
                    return;
                }
            }
            this.yAxisValue = 0.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterSensor() {
        try {
            // Skips unregistering when registration never found a sensor or manager.
            if (this.sensor == null || this.sensorManager == null) {
                return;
            }
            this.sensorManager.unregisterListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTiltSafe() {
        // Example: held upright in portrait, y reads about 9.8 and passes; tilted back 45 degrees
        // it reads about 9.8 × cos 45° ≈ 6.9 and fails.
        return this.yAxisValue >= 8.0f;
    }
}
