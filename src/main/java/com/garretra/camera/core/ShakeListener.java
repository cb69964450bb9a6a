/*
 * Callbacks that ShakeDetector uses for a jump in acceleration and for a quiet stretch.
 */
package com.garretra.camera.core;

public interface ShakeListener {
    public void onMotion();

    public void onStill();
}
