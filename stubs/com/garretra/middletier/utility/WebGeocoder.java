package com.garretra.middletier.utility;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for a web reverse-geocoding service (a remote server that cannot be reached here).
 * Geocoder2 asks it after the platform Geocoder; it finds no address.
 */
public class WebGeocoder {

	public static List<Address> getFromLocation(double latitude, double longitude, int max) {
		return new ArrayList<Address>();
	}
}
