/*
 * Application.onCreate runs before any activity starts. It sets the string context and loads the
 * stamp, video and camera settings into their static holders. It then copies the stored custom
 * date formats into DateUtility.
 */
package com.garretra.timestampcamera;

import android.app.Application;

import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.settings.CameraSettings2;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier.util.StringResources;
import com.garretra.videocamera.settings.VideoSettings;

/**
 * The app's start-up: every screen can be entered first, so the shared state is set up here once.
 */
public class TimestampCameraApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StringResources.setContext(this);
        StampPrefs.load(this);
        VideoSettings.load(this);
        CameraSettings2.load(this);
        // The custom date formats are read from the database once per process, into a static
        // field.
        DateUtility.customFormats = new TimestampDbHelper(this).getDateFormats();
    }
}
