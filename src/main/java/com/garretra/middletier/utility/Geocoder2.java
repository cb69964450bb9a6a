/*
 * Reverse-geocodes a coordinate with the platform Geocoder, and falls back to WebGeocoder when
 * that throws, returns null or finds nothing.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

/**
 * Addresses for a location: the platform Geocoder first, then the web geocoder.
 */
public class Geocoder2 {

	/** The addresses found (at most max), or an empty list. */
	public List<Address> getFromLocation(Context context, double latitude, double longitude, int max) {
		List<Address> addresses = null;
		try {
			// max limits the platform result count, and the same max goes to the web fallback.
			addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, max);
		} catch (Exception e) {
			AppLog.logError("Geocoder2", e.getMessage());
		}
		if (addresses == null || addresses.isEmpty()) {
			// Also reached after an exception, since addresses is still null then; the result is
			// then whatever WebGeocoder returns.
			addresses = WebGeocoder.getFromLocation(latitude, longitude, max);
		}
		return addresses;
	}
}
