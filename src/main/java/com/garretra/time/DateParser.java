/*
 * Parses an EXIF date-time string once, at construction. getDate then returns the stored Date.
 */
package com.garretra.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a date-time in the EXIF form yyyy:MM:dd HH:mm:ss in the default time zone. A text that
 * does not parse gives the current time, so getDate never returns null.
 */
public class DateParser {
	private Date date;

	public DateParser(String text) {
		try {
			// A new formatter for every parse, so no formatter state is shared between instances.
			date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(text);
		} catch (Exception e) {
			// The fallback is the time of construction, not the time getDate is called.
			date = new Date();
		}
	}

	public Date getDate() {
		return date;
	}
}
