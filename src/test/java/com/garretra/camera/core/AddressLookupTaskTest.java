/*
 * Tests AddressLookupTask against a shadowed Geocoder that returns a list the test sets. The test
 * checks that only the enabled address parts form the city name. It also checks that an empty
 * answer gives the unavailable text, shown in the asserted colour.
 */
package com.garretra.camera.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.TextView;

import com.garretra.camera.settings.StampPrefs;
import com.garretra.timestampcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The Config installs AnsweringGeocoder in place of the platform Geocoder for this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressLookupTaskTest.AnsweringGeocoder.class)
public class AddressLookupTaskTest {
    /** The platform geocoder, answering what the test sets. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static and shared by all geocoder instances, so it is set before each lookup.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    @Test
    public void addressFromTheEnabledPartsOrUnavailableWithNoAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        // Options 1 and 5 select city and country. The thoroughfare set below must not appear.
        StampPrefs.setLocationOptions("1|5");
        Address address = new Address(Locale.US);
        address.setThoroughfare("Unter den Linden");
        address.setLocality("Berlin");
        address.setCountryName("Germany");
        AnsweringGeocoder.answer = Collections.singletonList(address);
        TextView view = new TextView(app);
        // The nulls leave the other constructor parameters unused by these calls.
        AddressLookupTask task = new AddressLookupTask(app, null, view, null);
        // The enabled parts are joined with ", ". The result is also kept for getCityName.
        assertEquals("Berlin, Germany", task.lookupCityName(new Location("gps")));
        assertEquals("Berlin, Germany", task.getCityName());

        // An empty list yields the unavailable string instead of an empty name.
        AnsweringGeocoder.answer = Collections.emptyList();
        String unavailable = app.getString(R.string.city_name_unavailable);
        assertEquals(unavailable, task.lookupCityName(new Location("gps")));
        // showResult writes the text into the view and sets the asserted colour.
        task.showResult(task.getCityName());
        assertEquals(unavailable, view.getText().toString());
        assertEquals(0xFFF4C82D, view.getCurrentTextColor());
    }
}
