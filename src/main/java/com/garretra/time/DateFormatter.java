/*
 * Renders a parsed instant as text from a letter pattern. format builds one CalendarDate in the
 * target zone, collects each run of a repeated letter and hands it to appendField, which chooses
 * the output from the letter and the run length. Quoted text is copied as written. Locale names
 * come from DateFormatSymbols cached per locale, and the week fields build a second CalendarDate
 * shifted by whole days.
 */
package com.garretra.time;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateFormatter {

	/**
	 * Shared across threads through a synchronized map; a locale's symbols are built on first use
	 * and then reused.
	 */
	private static Map<Locale, DateFormatSymbols> symbolsCache = Collections.synchronizedMap(new HashMap<Locale, DateFormatSymbols>());

	public static String format(String pattern, DateParser fd, TimeZone tz, Locale loc) {
		StringBuilder sb = new StringBuilder();
		StringBuilder tmp = new StringBuilder();
		CalendarDate date = new CalendarDate(fd, tz);
		char ch[] = pattern.toCharArray();
		char lastCh;
		boolean inLiteral;
		// The pattern must be non-empty, since ch[0] is read before any check. A leading quote
		// opens literal mode; otherwise the first letter starts the first run in tmp.
		if (ch[0] == '\'') {
			lastCh = '\'';
			inLiteral = true;
		} else {
			lastCh = ch[0];
			inLiteral = false;
			tmp.append(ch[0]);
		}
		if (!symbolsCache.containsKey(loc)) {
			symbolsCache.put(loc, new DateFormatSymbols(loc));
		}
		DateFormatSymbols symbols = symbolsCache.get(loc);
		
		// An era letter anywhere in the pattern, quoted or not, turns off the negative-year
		// prefix, because the era already marks the sign.
		String negYrPrefix = pattern.indexOf('g') >= 0 || pattern.indexOf('G') >= 0 ? ""
				: fd.getContext().getNegativeYearPrefix();

		for (int i = 1; i < ch.length; ++i) {
			// A quote flushes the current run and flips literal mode. Two quotes in a row emit one
			// quote, inside or outside a literal, so 'o''clock' gives o'clock.
			if (ch[i] == '\'') {
				if (lastCh == '\'') {
					sb.append('\'');
				} else {
					appendField(sb, tmp, date, fd, tz, loc, symbols, negYrPrefix);
				}
				tmp.setLength(0);
				lastCh = lastCh == '\'' ? ' ' : '\'';
				inLiteral = !inLiteral;
			} else if (inLiteral) {
				sb.append(ch[i]);
				lastCh = ch[i];
			} else {
				// Outside quotes, a repeated letter lengthens the run, and any other character
				// flushes the run and starts a new one.
				if (ch[i] == lastCh) {
					tmp.append(lastCh);
				} else {
					appendField(sb, tmp, date, fd, tz, loc, symbols, negYrPrefix);
					lastCh = ch[i];
					tmp.setLength(0);
					tmp.append(lastCh);
				}
			}
		}
		// Flush the last run, which the loop never closes.
		appendField(sb, tmp, date, fd, tz, loc, symbols, negYrPrefix);
		return sb.toString();
	}

	private static void appendField(StringBuilder sb, final StringBuilder tmp, CalendarDate date, DateParser fd,
			TimeZone tz, Locale loc, DateFormatSymbols symbols, String negYrPrefix) {
		// Empty runs come from quote boundaries and produce no output.
		if (tmp.length() == 0)
			return;
		char ch = tmp.charAt(0);
		int len = tmp.length();
		switch (ch) {
		// padNumber drops the sign, so a negative year shows as the prefix plus digits: -44 with
		// yyyy gives the prefix then 0044. One or two y letters give the last two digits.
		case 'y':
			if (date.getYear() < 0) {
				sb.append(negYrPrefix);
			}
			if (len < 3) {
				sb.append(padNumber(date.getYear() % 100, 2));
			} else if (len == 3) {
				sb.append(padNumber(date.getYear() % 1000, 3));
			} else
				sb.append(padNumber(date.getYear(), len));
			break;
		case 'g':
			if (date.getYear() < 0)
				sb.append("BCE");
			else
				sb.append("CE");
			break;
		case 'G':
			if (date.getYear() < 0)
				sb.append("BC");
			else
				sb.append("AD");
			break;
		case 'a':
			sb.append(symbols.getAmPmStrings()[date.getHour() > 11 ? 1 : 0]);
			break;
		case 'E':
			// getWeekdays is indexed directly by the stored weekday, so the weekday must be 1 to
			// 7.
			if (len > 3)
				sb.append(symbols.getWeekdays()[date.getWeekday()]);
			else
				sb.append(symbols.getShortWeekdays()[date.getWeekday()]);
			break;
		case 'M':
			// Four or more letters give the full name, three the short name, two a padded number
			// and one the plain number.
			if (len > 3) {
				sb.append(symbols.getMonths()[date.getMonth() - 1]);
			} else if (len == 3)
				sb.append(symbols.getShortMonths()[date.getMonth() - 1]);
			else if (len == 2)
				sb.append(padNumber(date.getMonth(), 2));
			else
				sb.append(date.getMonth());
			break;
		case 'z':
			if (len > 3)
				sb.append(tz.getDisplayName(tz.inDaylightTime(fd.toDate()), TimeZone.LONG, loc));
			else
				sb.append(tz.getDisplayName(tz.inDaylightTime(fd.toDate()), TimeZone.SHORT, loc));
			break;
		case 'Z':
			// Offset in minutes at this instant. A single Z gives +hhmm and two or more give
			// +hh:mm; for example, -18000000 ms gives -0500.
			int offset = tz.getOffset(fd.getMillis()) / 60000 /*
												 * millis per minute
												 */;
			if (offset < 0) {
				sb.append('-');
				offset = -offset;
			} else
				sb.append('+');
			int hourOffset = offset / 60;
			int minuteOffset = offset - hourOffset * 60;
			if (hourOffset < 10)
				sb.append('0');
			sb.append(hourOffset);
			if (len > 1)
				sb.append(':');
			if (minuteOffset < 10)

				sb.append('0');
			sb.append(minuteOffset);
			break;
		case 'S':
			// The stored value is padded to nine digits and cut to the run length, so the run can
			// be at most nine letters. For example, 123000000 with SSS gives 123.
			sb.append(padNumber(date.getMillis(), 9).substring(0, len));
			break;
		case 'F':
			// Counts 7-day blocks from the 1st, so day 15 gives 3.
			sb.append(padNumber((date.getDay() - 1) / 7 + 1, len));
			break;

		case 'W': {
			// Moves to the weekday-5 day of a week that runs from weekday 2 through weekday 1:
			// weekday 1 steps back 3 and weekday 7 back 2. It then counts that day's week of
			// month, so the week belongs to the month that holds that day.
			int delta = date.getWeekday() != 1 ? 5 - date.getWeekday() : -3;
			CalendarDate firstWeekday = new CalendarDate(fd.plus(CalendarUnit.DAY, delta));
			sb.append(padNumber((firstWeekday.getDay() - 1) / 7 + 1, len));
		}
			break;
		case 'w': {
			// Uses the same anchor day, numbered by its day of year.
			int delta = date.getWeekday() != 1 ? 5 - date.getWeekday() : -3;
			CalendarDate firstWeekday = new CalendarDate(fd.plus(CalendarUnit.DAY, delta));
			sb.append(padNumber(
					(firstWeekday.getDay() + daysBeforeMonth[firstWeekday.getMonth() - 1] + leapDay(firstWeekday) - 1)
							/ 7 + 1,
					len));
		}
			break;

		case 'h': {
			// Hours 0 and 12 both show as 12.
			int hr = (date.getHour()%12);
			if (hr == 0)
				hr = 12;
			if (len > 1)
				sb.append(padNumber(hr, len));
			else
				sb.append(hr);
		}
			break;
		case 'H':
			if (len > 1) {
				sb.append(padNumber(date.getHour(), len));
			} else
				sb.append(date.getHour());
			break;
		case 'k':
			// k runs 1 to 24 with midnight shown as 24; K below runs 0 to 11.
			int hr24 = date.getHour() == 0 ? 24 : date.getHour();
			if (len > 1) {
				sb.append(padNumber(hr24, len));
			} else
				sb.append(hr24);
			break;
		case 'K': {
			int hr = (date.getHour()%12);
			if (len > 1)
				sb.append(padNumber(hr, len));
			else
				sb.append(hr);
		}
			break;
		case 'm':
			if (len > 1) {
				sb.append(padNumber(date.getMinute(), len));
			} else
				sb.append(date.getMinute());
			break;
		case 's':
			if (len > 1) {
				sb.append(padNumber(date.getSecond(), len));
			} else
				sb.append(date.getSecond());
			break;
		case 'd':
			if (len > 1) {
				sb.append(padNumber(date.getDay(), len));
			} else
				sb.append(date.getDay());
			break;
		case 'D':
			if (len > 1) {
				// Day of year: 1 March 2024 gives 59 + 1 + 1 = 61.
				sb.append(padNumber(daysBeforeMonth[date.getMonth() - 1] + date.getDay() + leapDay(date), len));
			} else
				sb.append(daysBeforeMonth[date.getMonth() - 1] + date.getDay() + leapDay(date));
			break;
		default:
			// Unknown letters and runs of punctuation are copied as written.
			sb.append(tmp);
		}
	}

	/*
	 * Create a String of the argument i right adjusted with leading zeros.
	 */
	private static String padNumber(int i, int digits) {
		// Numbers longer than digits come back whole. Shorter ones get zeros from a buffer that
		// doubles until it is long enough, and the last digits characters are kept, so
		// padNumber(7, 3) gives 007.
		String s = Integer.toString(i < 0 ? i * -1 : i);
		StringBuilder zeros = new StringBuilder("000000000000");

		if (s.length() > digits) {
			return s;
		}

		while (zeros.length() + s.length() < digits) {
			zeros.append(zeros.toString());
		}
		zeros.append(s);
		return zeros.substring(zeros.length() - Math.min(zeros.length(), digits));

	}

	/**
	 * Days before each month in a common year; leapDay adds 29 February.
	 */
	private static final int[] daysBeforeMonth = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

	/**
	 * Returns 1 from March onward in a Gregorian leap year, meaning a year divisible by 4 and not
	 * by 100 unless also by 400.
	 */
	private static int leapDay(CalendarDate date) {
		int m = date.getMonth();
		if (m < 3)
			return 0;
		int yr = date.getYear();
		if (yr % 4 != 0)
			return 0;
		if (yr % 400 == 0)
			return 1;
		if (yr % 100 != 0)
			return 1;
		return 0;
	}
}
