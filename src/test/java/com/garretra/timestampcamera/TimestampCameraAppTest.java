package com.garretra.timestampcamera;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.garretra.camera.core.DateUtility;
import com.garretra.camera.core.TimestampDbHelper;
import com.garretra.camera.settings.LabeledIndex;
import com.garretra.camera.settings.StampPrefs;
import com.garretra.middletier.util.StringResources;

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
        DateUtility.customFormats = null;

        app.onCreate();

        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5);
        assertEquals(new java.text.SimpleDateFormat("yyyy-'W'ww").format(c.getTime()),
                DateUtility.formatDate(c.getTime(), 1000));
        assertEquals(app.getString(android.R.string.ok), StringResources.getString(android.R.string.ok));
        StampPrefs.setTextColor(0xFF123456);
        assertEquals(0xFF123456, PreferenceManager.getDefaultSharedPreferences(app).getInt("textColor", 0));
    }
}
