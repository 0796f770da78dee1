/*
 * Samples the gyroscope and accelerometer into text records for one shared collector. Each
 * listener throttles events to minIntervalNs and, while collecting is true, queues a copy of the
 * values. collectTask runs on the collector's own thread while running is true, pairing one sample
 * from each enabled queue and appending a record with the sequence, faceRect and elapsed time to
 * records. The flags, faceRect and records are shared between callers, the listeners and that
 * worker.
 */
package com.megvii.meglive_sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;

public class SensorCollector {
    public Sensor accelSensor;
    public LinkedBlockingDeque<float[]> accelQueue,gyroQueue;
    public Sensor gyroSensor;

    public HandlerThread collectThread;

    public Handler collectHandler;

    public int sampleRate;
    /**
     * Minimum gap between accepted events, in nanoseconds; it stays 0 until setSampleRate is
     * called, so every event passes until then.
     */
    public long minIntervalNs;
    public boolean running;
    /**
     * collecting only gates the listeners' queueing, while running keeps collectTask looping; the
     * two flags are set separately.
     */
    public boolean collecting = false;
    public static SensorCollector instance;
    public SensorManager sensorManager;
    public long startTime=0;

    /**
     * While this is 0, collectTask still takes samples but discards them without writing records.
     */
    public int sequence;

    public boolean gyroEnabled;

    public boolean accelEnabled;
    public List<String> records=new ArrayList<>();
    public int[] faceRect = new int[4];

    public long lastGyroTimestamp = 0;
    public final SensorEventListener gyroListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long eventTime = event.timestamp;
            // event.timestamp is in nanoseconds. The last timestamp advances even when not
            // collecting, so the throttle keeps running between sessions; at 50 Hz, events
            // arriving under 20,000,000 ns after the last accepted one are dropped.
            if (eventTime - lastGyroTimestamp >= minIntervalNs) {
                lastGyroTimestamp = eventTime;
                try {
                    if (collecting) {
                        // offer never blocks; when the 10-slot queue is full, the new sample is
                        // dropped.
                        // The framework reuses the event's array, so a copy is queued.
                        gyroQueue.offer(event.values.clone());
                    }
                } catch (Exception ignored) {}
            }
        }
        @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    public long lastAccelTimestamp = 0;
    public final SensorEventListener accelListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long eventTime = event.timestamp;
            if (eventTime - lastAccelTimestamp >= minIntervalNs) {
                lastAccelTimestamp = eventTime;
                try {
                    if (collecting) {
                        accelQueue.offer(event.values.clone());
                    }
                } catch (Exception ignored) {}
            }
        }
        @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    /**
     * Starts the background thread at once and binds collectHandler to its looper;
     * getDefaultSensor returns null on a device that lacks that sensor.
     */
    public SensorCollector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        collectThread = new HandlerThread("SensorCollectThread");
        collectThread.start();
        collectHandler = new Handler(collectThread.getLooper());
        accelQueue=new LinkedBlockingDeque<>(10);
        gyroQueue=new LinkedBlockingDeque<>(10);
    }

    /**
     * The first caller's context builds the single instance; contexts passed later are ignored.
     */
    public static SensorCollector getInstance(Context context) {
        if (instance == null) {
            instance = new SensorCollector(context);
        }
        return instance;
    }

    /**
     * Rate is in events per second, so 50 gives 1e9 / 50 = 20,000,000 ns. A rate of 0 yields
     * infinity, which the cast turns into Long.MAX_VALUE, so no later event passes the throttle.
     */
    public final void setSampleRate(int rate) {
        minIntervalNs = (long)(1e9 / rate);
    }


    public final Runnable collectTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Any exception, including an interrupt while blocked in take, ends the task.
            try {
                while (running) {
                    float[] gyroData = null;
                    float[] accelData =null;
                    // With both sensors enabled, the loop waits for an accelerometer sample, then
                    // a gyroscope sample, pairing them in arrival order. Because take blocks,
                    // clearing running ends the loop only after the pending take returns.
                    if (accelEnabled){
                        accelData = accelQueue.take();
                    }
                    if (gyroEnabled){
                        gyroData = gyroQueue.take();
                    }
                    if (sequence == 0||(accelData == null && gyroData == null)) {
                        continue;
                    }
                    long currentTime = System.currentTimeMillis();
                    // startTime is fixed at the first record, so that record's time is 0 and later
                    // records count milliseconds from it.
                    if (startTime==0){
                        startTime = currentTime;
                    }
                    currentTime=currentTime-startTime;
                    String dataRecord=formatRecord(SensorCollector.this,sequence,gyroData,accelData,faceRect,currentTime);

                    records.add(dataRecord);
                }
            } catch (Exception ignored) {}
        }
    };
    /**
     * Builds sequence#gyro#accel#faceRect#elapsed with three decimals per axis and "0,0,0" for a
     * disabled sensor; Locale.US keeps '.' as the decimal mark. For example, sequence 2, gyro off,
     * accel {0.1, 9.81, 0.25}, faceRect {10, 20, 110, 140} and 40 ms give
     * 2#0,0,0#0.100,9.810,0.250#10,20,110,140#40.
     */
    public static String formatRecord(SensorCollector collector, int sequence, float[] gyroData, float[] accelData,
                                               int[] faceRect, long currentTime) {
        String gyroStr = collector.gyroEnabled ?
                String.format(Locale.US, "%.3f,%.3f,%.3f", gyroData[0], gyroData[1], gyroData[2]) : "0,0,0";
        String accelStr = collector.accelEnabled ?
                String.format(Locale.US, "%.3f,%.3f,%.3f", accelData[0], accelData[1], accelData[2]) : "0,0,0";
        return String.format(
                Locale.US,
                "%d#%s#%s#%d,%d,%d,%d#%d",
                sequence, gyroStr, accelStr,
                faceRect[0], faceRect[1],faceRect[2], faceRect[3],
                currentTime
        );
    }
}
