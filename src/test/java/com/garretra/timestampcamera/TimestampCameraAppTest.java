/*
 * Checks that the application's onCreate loads everything the app reads at start: custom date
 * formats from the database, string resources, stamp preferences from the default shared
 * preferences and video settings from the separate VideoPreference file. The test writes each
 * source first, then calls onCreate by hand on the application Robolectric already created, so the
 * values must be read again from storage. It then checks each value through the static accessors
 * the rest of the app uses.
 */
package com.garretra.timestampcamera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.settings.CameraSettings2;
import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier.util.StringResources;
import com.garretra.videocamera.settings.VideoSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimestampCameraAppTest {

    @Test
    public void startUpLoadsSettingsStringsAndStoredDateFormats() {
        TimestampCameraApp app = (TimestampCameraApp) RuntimeEnvironment.getApplication();
        LabeledIndex format = new LabeledIndex();
        format.setId(1000);
        format.setPattern("yyyy-'W'ww");
        new TimestampDbHelper(app).insertDateFormat(format);
        // Drops the cached format list so that the list loaded when the application first started,
        // before row 1000 existed, is not reused.
        DateUtility.customFormats = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("textColor", 0xFF123456)
                .putInt("burstMaxFrames", 9).commit();
        // The same key holds a different colour here, so the two checks below can show that stamp
        // and video settings read separate stores.
        app.getSharedPreferences("VideoPreference", Context.MODE_PRIVATE).edit().putInt("textColor", 0xFF654321).commit();

        app.onCreate();

        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5);
        // The expected text comes from SimpleDateFormat with the same pattern, so the week number
        // follows the default locale on both sides.
        assertEquals(new java.text.SimpleDateFormat("yyyy-'W'ww").format(c.getTime()),
                DateUtility.formatDate(c.getTime(), 1000));
        assertEquals(app.getString(android.R.string.ok), StringResources.getString(android.R.string.ok));
        assertEquals(0xFF123456, StampPrefs.getTextColor());
        assertEquals(9, CameraSettings2.getBurstMaxFrames());
        assertEquals(0xFF654321, VideoSettings.getTextColor());
    }
}
