/*
 * Holds one shared static flag for the camera program.
 */
package com.garretra.camera.common;

/**
 * Flags of the camera program; the debug launcher sets debug before the camera starts.
 */
public class CameraConfig {
    public static boolean debug = false;
}
