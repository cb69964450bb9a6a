/*
 * Feeds ShakeDetector accelerometer samples spaced more than 200 ms apart and counts the
 * listener's motion and still callbacks. The test checks when motion is reported and that
 * stillness is reported once. It also checks that samples are ignored while the detector is
 * paused.
 */
package com.garretra.camera.core;

import static org.junit.Assert.assertEquals;

import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private int motions, stills;

    private void sample(ShakeDetector detector, float x) throws InterruptedException {
        // The real-time sleep spaces the samples, so the test takes over two seconds.
        Thread.sleep(210);
        detector.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {x, 0, 9.8f});
    }

    @Test
    public void reportsMotionThenStillOnceFromAccelerometerSamples() throws Exception {
        // 1.0 is the threshold argument the samples below are measured against.
        ShakeDetector detector = new ShakeDetector(RuntimeEnvironment.getApplication(), 1.0);
        detector.setListener(new ShakeListener() {
            public void onMotion() { motions++; }
            public void onStill() { stills++; }
        });
        sample(detector, 0);          // against zeros: gravity counts as motion
        sample(detector, 3);          // a shake
        assertEquals(2, motions);
        // Seven equal samples in a row are a quiet period, and it must be reported only once.
        for (int i = 0; i < 7; i++) sample(detector, 3);
        assertEquals(1, stills);      // once per quiet period
        detector.pause();
        sample(detector, 20);         // ignored while paused
        assertEquals(2, motions);
        // Stopped so the detector does not outlive the test.
        detector.stop();
    }
}
