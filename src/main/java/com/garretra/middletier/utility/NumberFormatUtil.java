/*
 * Formats a double as fixed-point text under Locale.US, so the decimal separator is a point on any
 * device.
 */
package com.garretra.middletier.utility;

import java.util.Locale;

public class NumberFormatUtil {

	/** The value rounded to the given number of decimals, with a point, e.g. (51.5074567, 5) gives "51.50746". */
	public static String formatDouble(double value, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", value);
	}
}
