/*
 * Keeps one process-wide accelerometer listener. getInstance builds it lazily from the application
 * context, and bind registers it with the system sensor service. Every event then copies up to
 * three values into the shared motion array, under that array's lock, until unbind removes the
 * listener.
 */
package com.geetest.sdk.Bind;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while bound and keeps its latest reading (the device's motion
 * during a verification run).
 */
public class BindManager implements SensorEventListener {
    /**
     * volatile lets the double-checked creation in getInstance hand a fully built object to other
     * threads.
     */
    private static volatile BindManager instance;
    private final SensorManager sensorManager;
    private final float[] motion = new float[3];

    private BindManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static BindManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BindManager.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so the singleton
                    // does not keep an activity alive.
                    instance = new BindManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void bind() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unbind() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (motion) {
            System.arraycopy(event.values, 0, motion, 0, Math.min(motion.length, event.values.length));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
