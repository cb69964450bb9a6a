package com.garretra.timestampcamera;

import android.app.Application;

/**
 * The app's start-up: every screen can be entered first, so the shared state is set up here once.
 */
public class TimestampCameraApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
