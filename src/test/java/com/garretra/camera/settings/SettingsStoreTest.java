/*
 * Checks two settings stores. StampPrefs turns a basic location choice into a list of option codes
 * and back, and on load converts an old single-int value once. CameraSettings keeps every field
 * through toJson and fromJson, and falls back to defaults for missing keys.
 */
package com.garretra.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    @Test
    public void basicLocationChoiceReachesTheOptionListAndLoadMigratesTheOldValueOnce() {
        Application app = RuntimeEnvironment.getApplication();
        StampPrefs.load(app);
        StampPrefs.setLocationOption(4); // city and country
        // Basic choice 4 is stored as the option list "1|5", and getLocationOption maps that list
        // back to 4.
        assertEquals("1|5", StampPrefs.getLocationOptions());
        assertEquals(4, StampPrefs.getLocationOption());
        StampPrefs.setLocationOption(3);
        // Choice 3 replaces the list, so option 1 from choice 4 is gone.
        assertTrue(StampPrefs.isLocationOption(3) && !StampPrefs.isLocationOption(1));
        assertEquals(3, StampPrefs.getLocationOption());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Writes an int option with an empty list, the form that load converts into a list.
        prefs.edit().putInt("locationOption", 4).putString("locationOptions", "").commit();
        StampPrefs.load(app);
        assertEquals(4, StampPrefs.getLocationOption());
        // After converting, load writes -1 over the int, so the next load does not convert it
        // again and overwrite option 2 set below.
        assertEquals(-1, prefs.getInt("locationOption", 0));
        StampPrefs.setLocationOption(2);
        StampPrefs.load(app);
        assertEquals("2", StampPrefs.getLocationOptions());
        // Order does not matter in the comparison, but membership does.
        assertTrue(StampPrefs.sameLocationOptions("1|5", "5|1"));
        assertFalse(StampPrefs.sameLocationOptions("0|3", "1"));
    }

    @Test
    public void cameraSettingsRoundTripThroughJson() {
        CameraSettings settings = new CameraSettings();
        settings.setCameraId(0);
        settings.setPictureSize(new Size(640, 480));
        settings.setCropRect(new Rect(1, 2, 3, 4));
        settings.setJpegQuality(90);
        settings.setZoom(3);
        settings.setFocusMode(2);
        settings.setPreviewScale(1.5f);
        settings.setRotation(90);
        settings.setAutoFocus(true);
        CameraSettings back = CameraSettings.fromJson(settings.toJson());
        assertEquals(0, back.getCameraId());
        assertEquals(new Size(640, 480), back.getPictureSize());
        assertEquals(new Rect(1, 2, 3, 4), back.getCropRect());
        assertEquals(90, back.getJpegQuality());
        assertEquals(3, back.getZoom());
        assertEquals(2, back.getFocusMode());
        assertEquals(1.5f, back.getPreviewScale(), 0);
        assertEquals(90, back.getRotation());
        assertTrue(back.isAutoFocus());
        // An empty JSON object yields camera id 1, the default fromJson falls back to.
        assertEquals(1, CameraSettings.fromJson("{}").getCameraId());
    }
}
