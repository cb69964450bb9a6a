/*
 * Checks that UsageCounter keeps a running total in the default shared preferences in a form that
 * does not show the plain number. The total is tied to the android_id secure setting: a count
 * written under one id reads as 0 under another. Subtraction stops at zero, and the counter leaves
 * the SharedPrefs name that a caller set in place.
 */
package com.garretra.camera.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.garretra.middletier.utility.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsageCounterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the android_id secure setting the counter is bound to; changing it between calls
     * makes the earlier total unreadable.
     */
    private void setDeviceId(String id) {
        Settings.Secure.putString(context.getContentResolver(), "android_id", id);
    }

    @Test
    public void countsRoundTripEncryptedInDefaultPrefsAndKeepCallersPrefsName() {
        setDeviceId("3f2a9c71d04be856");
        // A non-default prefs name is set first, to show the counter's use of the default
        // preferences does not overwrite it.
        SharedPrefs.setSharedPrefsName("burst");
        assertEquals(15, UsageCounter.addCount(context, 15));
        // addCount returns the new total: 15 plus 4 gives 19.
        assertEquals(19, UsageCounter.addCount(context, 4));
        assertEquals(19, UsageCounter.readCount(context));
        assertEquals("burst", SharedPrefs.getSharedPrefsName());
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("ghdt57bTgdhs4a", null);
        assertNotNull(stored);
        // The stored string must not contain the plain total 19.
        assertFalse(stored.contains("19"));
        // Restores the prefs name so later tests see the default again.
        SharedPrefs.resetSharedPrefsName();
    }

    @Test
    public void countStoredUnderAnotherDeviceReadsZero() {
        setDeviceId("3f2a9c71d04be856");
        UsageCounter.addCount(context, 30);
        setDeviceId("b7e01d5a6c9f4432");
        assertEquals(0, UsageCounter.readCount(context));
    }

    @Test
    public void subtractingMoreThanStoredLeavesZero() {
        setDeviceId("3f2a9c71d04be856");
        UsageCounter.addCount(context, 3);
        // Subtracting 10 from 3 clamps at zero, and the next add starts from 0, giving 2.
        assertEquals(0, UsageCounter.subtractCount(context, 10));
        assertEquals(0, UsageCounter.readCount(context));
        assertEquals(2, UsageCounter.addCount(context, 2));
    }
}
