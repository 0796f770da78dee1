/*
 * Starts listening to the default accelerometer at normal delay as soon as it is constructed,
 * using the sensor manager obtained from the given activity. Each event is checked for a sensor
 * and for the accelerometer type before its values are read.
 */
package com.megvii.meglive_sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerListener implements SensorEventListener {
    public SensorManager sensorManager;

    public AccelerometerListener(Activity activity) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float z;
        if (sensorEvent.sensor != null) {
            Sensor sensor = sensorEvent.sensor;
            // values[0], values[1] and values[2] are the x, y and z accelerations in m/s², gravity
            // included, as the Android sensor API defines them.
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = sensorEvent.values;
                float x = values[0];
                float y = values[1];
                z = values[2];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
