/*
 * Small string checks: an emptiness test, a split on a literal separator, and a test of whether a
 * text is accepted as a SimpleDateFormat pattern.
 */
package com.garretra.middletier.utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateFormatValidator {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits at each occurrence of the literal separator. With keepEmpty, empty parts are kept
	 * (e.g. "a\n\nb" gives "a", "", "b"); without it they are dropped. A null string gives null.
	 */
	public static String[] split(String s, String separator, boolean keepEmpty) {
		if (s == null) {
			return null;
		}
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		// The separator is matched as plain text through indexOf, not as a regular expression as
		// String.split would.
		while ((index = s.indexOf(separator, start)) >= 0) {
			String part = s.substring(start, index);
			if (keepEmpty || part.length() > 0) {
				parts.add(part);
			}
			start = index + separator.length();
		}
		// The text after the last separator is always considered, so "a\n" gives "a" and, with
		// keepEmpty, also a trailing "".
		String last = s.substring(start);
		if (keepEmpty || last.length() > 0) {
			parts.add(last);
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** True when the pattern is not a usable SimpleDateFormat pattern. */
	public static boolean isInvalid(String pattern) {
		try {
			// Formatting the current date exercises the pattern. The constructor throws for
			// unknown pattern letters such as "q", and null also ends in the catch.
			new SimpleDateFormat(pattern).format(new Date());
			return false;
		} catch (Exception e) {
			return true;
		}
	}
}
