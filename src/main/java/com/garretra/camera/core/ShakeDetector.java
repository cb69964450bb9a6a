/*
 * Watches the accelerometer through the SensorListener callback and reports motion or stillness to
 * one ShakeListener. The constructor registers the detector, stop unregisters it for good, and
 * pause and resume only gate processing. Samples are taken at most once every 200 ms and compared
 * with the previous sample. A change larger than the threshold calls onMotion. Six quiet samples
 * in a row call onStill, once, until motion is seen again.
 */
package com.garretra.camera.core;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorListener {
    /**
     * Starting at -1 lets the very first event pass the 200 ms gate.
     */
    private long lastTime = -1;
    private float x, y, z;
    private float lastX;
    private float lastY;
    private float lastZ;
    private double threshold = 1.0f;
    private int stillCount = 0;
    private ShakeListener listener;
    private SensorManager sensorManager;
    private boolean paused = false;
    private Context context;
    private boolean stillNotified = false;

    public ShakeDetector(Context context, double threshold) {
        this.context = context;
        this.threshold = threshold;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If registration fails, the detector is unregistered again and receives no events.
        if (!sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER,
                SensorManager.SENSOR_DELAY_NORMAL)) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            // Setting the manager to null makes any later stop do nothing.
            sensorManager = null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (paused) return;
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
        long now = System.currentTimeMillis();

        if ((now - lastTime) > 200) {
            lastTime = now;
            x = values[SensorManager.DATA_X];
            y = values[SensorManager.DATA_Y];
            z = values[SensorManager.DATA_Z];

            // This is the distance between the current and previous acceleration vectors. Before
            // any sample the previous values are 0, so the first sample is measured against the
            // zero vector.
            if (Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ)) > threshold) {
                if (listener != null) {
                    listener.onMotion();
                    stillCount = 0;
                    stillNotified = false;
                }
            } else {
                stillCount++;
                if (listener != null && stillCount > 5 && stillNotified == false) {
                    listener.onStill();
                    stillCount = 0;
                    stillNotified = true;
                }
            }

            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    public void setListener(ShakeListener l) {
        listener = l;
    }
}
