/*
 * Supplies the settings that date code reads: leniency, pattern and arguments, display names,
 * zones by id and fallback, locale, zone display and the negative-year prefix.
 */
package com.garretra.time;

import java.util.Locale;
import java.util.TimeZone;

public interface DateContext {

	public boolean isLenient();
	public String[] getDisplayNames(String format);
	public String getPattern();
	public TimeZone getZoneById(String id);
	public Object[] getArguments();
	public TimeZone getTimeZone();
	public TimeZone getFallbackTimeZone();
	public Locale getLocale();
	public boolean isShowZone();
	public String getNegativeYearPrefix();
}
